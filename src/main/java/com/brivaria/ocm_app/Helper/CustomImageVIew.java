/*
 * Shows a bitmap that the user can pinch-zoom between 1x and 4x and drag to pan, through one image
 * matrix edited by both the touch listener and the nested scale listener. onMeasure fits the
 * bitmap inside the view, centres it and resets zoom to 1, deriving the fitted size, side margins
 * and scroll limits the gesture code relies on. It needs the bitmap size recorded by
 * setImageBitmap. Each touch event goes to the ScaleGestureDetector first, is then handled as a
 * drag or tap, and the matrix is reapplied and the view redrawn. touchMode is shared by both
 * listeners: 0 idle, 1 one-finger drag, 2 pinch.
 */
package com.brivaria.ocm_app.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class CustomImageVIew extends ImageView {
    Matrix imageMatrix = new Matrix();
    /**
     * 0 when no finger is down, 1 for a one-finger drag, 2 once a second finger or a scale gesture
     * starts.
     */
    int touchMode = 0;
    /**
     * Where the previous pan step ended; each move is measured from here.
     */
    PointF lastTouch = new PointF();
    /**
     * Where the gesture started, used to tell a tap from a drag on release.
     */
    PointF downTouch = new PointF();
    /**
     * Margin on each side of the fitted image at zoom 1; the fit makes one of the two zero, up to
     * float rounding.
     */
    float offsetX;
    float offsetY;
    float viewWidth;
    float viewHeight;
    /**
     * How far the image's left or top edge may move past the view's edge: the scaled image size
     * minus the view size, so the translation is kept between -maxScroll and 0.
     */
    float maxScrollX;
    float maxScrollY;
    /**
     * Size of the fitted image at zoom 1.
     */
    float displayWidth;
    float displayHeight;
    float bitmapWidth;
    float bitmapHeight;
    float minScale = 1.0f;
    float maxScale = 4.0f;
    /**
     * Zoom relative to the fitted size, not to the bitmap's pixel size.
     */
    float currentScale = 1.0f;
    ScaleGestureDetector scaleDetector;
    /**
     * Scratch array reused to read the nine matrix entries.
     */
    float[] matrixValues;

    Context context;

    //CREATE CONSTRUCTOR
    public CustomImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX makes ImageView draw through imageMatrix instead of its own fitting, so the
        // setImageMatrix calls take effect.
        setScaleType(ScaleType.MATRIX);

        //SETTING ON TOUCH LISTENER FOR THIS VIEW
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Fed every event first, so onScaleBegin can switch touchMode to 2 before the
                // switch below runs.
                scaleDetector.onTouchEvent(event);
                // MTRANS_X and MTRANS_Y are the image's current left and top offsets in view
                // pixels.
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF touch = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    }
                    // A second finger enters pinch mode and resets the reference point, so the
                    // next move doesn't jump.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        // Measured from the press point, not the last pan point, so a drag that
                        // returns to where it started still ends as a tap.
                        int xDiff = (int) Math.abs(touch.x - downTouch.x);
                        int yDiff = (int) Math.abs(touch.y - downTouch.y);
                        // A release close to the press point counts as a click
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Lifting one finger of a pinch ends panning too; the remaining finger
                        // does nothing until a new press.
                        touchMode = 0;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // && binds tighter than ||, so a pinch always pans while a single finger
                        // pans only when zoomed in past minScale.
                        if (touchMode == 2 || touchMode == 1 && currentScale > minScale) {
                            float trnsX = touch.x - lastTouch.x;
                            float trnsY = touch.y - lastTouch.y;

                            // Rounded as in onScale, so both use the same test for an image
                            // narrower than the view.
                            float newWidth = Math.round(displayWidth * currentScale);
                            float newHeight = Math.round(displayHeight * currentScale);

                            // An image narrower than the view is locked horizontally and only
                            // moves vertically inside the limits; with y = -50 and a drag of +80,
                            // y + trnsY = 30 > 0, so trnsY becomes 50 and the top edge stops at 0.
                            if (newWidth < viewWidth) {
                                trnsX = 0;
                                if ((y + trnsY) > 0) {
                                    trnsY = -y;
                                } else if ((y + trnsY) < -maxScrollY) {
                                    trnsY = -(y + maxScrollY);
                                }
                            } else if (newHeight < viewHeight) {
                                // Likewise, an image shorter than the view is locked vertically
                                // and clamped only horizontally.
                                trnsY = 0;
                                if ((x + trnsX) > 0) {
                                    trnsX = -x;
                                } else if ((x + trnsX) < -maxScrollX) {
                                    trnsX = -(x + maxScrollX);
                                }
                            } else {
                                // Larger than the view both ways: each axis is clamped so its edge
                                // stays between -maxScroll and 0.
                                if ((x + trnsX) > 0) {
                                    trnsX = -x;
                                } else if ((x + trnsX) < -maxScrollX) {
                                    trnsX = -(x + maxScrollX);
                                }
                                if ((y + trnsY) > 0) {
                                    trnsY = -y;
                                } else if ((y + trnsY) < -maxScrollY) {
                                    trnsY = -(y + maxScrollY);
                                }
                            }

                            //PANNING AND FIXING BOUNDS CORNERS
                            imageMatrix.postTranslate(trnsX, trnsY);
                            // Updated only when a step is applied, so the next step is measured
                            // from the position just used.
                            lastTouch.set(touch.x, touch.y);
                        }
                        break;
                    }
                }
                //APPLYING TRANSFORMS ON VIEW
                setImageMatrix(imageMatrix);
                invalidate();
                // Consumes every event, which is why taps are turned into performClick calls
                // above.
                return true;
            }
        });
    }

    //CUSTOM ZOOM LISTENER
    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks a pinch so the touch listener pans along with it.
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentScale;
            // At 3.5 with a factor of 1.5 the product 5.25 exceeds maxScale, so currentScale
            // becomes 4 and scaleFactor 4 / 3.5 ≈ 1.14, landing the matrix exactly on the limit.
            currentScale *= scaleFactor;

            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / origScale;
            }

            // Equal to displayWidth * currentScale - viewWidth; a 1000 px view with 100 px margins
            // at zoom 2 gives 2000 - 1000 - 400 = 600. Recomputed before the matrix changes, so
            // the clamps below use the new zoom.
            maxScrollX = viewWidth * currentScale - viewWidth - 2 * offsetX * currentScale;
            maxScrollY = viewHeight * currentScale - viewHeight - 2 * offsetY * currentScale;

            // Both sides wider than the view: zoom about the fingers' focus point.
            if (displayWidth * currentScale > viewWidth && displayHeight * currentScale > viewHeight) {
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                //ADJUSTING X & Y SPLASHES
                if (scaleFactor < 1) {
                    if (x < -maxScrollX) {
                        imageMatrix.postTranslate(-(x + maxScrollX), 0);
                    } else if (x > 0) {
                        imageMatrix.postTranslate(-x, 0);
                    }
                    if (y < -maxScrollY) {
                        imageMatrix.postTranslate(0, -(y + maxScrollY));
                    } else if (y > 0) {
                        imageMatrix.postTranslate(0, -y);
                    }
                }

            } else {
                // At least one side fits inside the view, so zoom about the view centre instead of
                // the focus point.
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                if (scaleFactor < 1) {
                    imageMatrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        // When the scaled width fits, only the vertical position is clamped;
                        // otherwise only the horizontal one.
                        if (Math.round(displayWidth * currentScale) < viewWidth) {
                            if (y < -maxScrollY) {
                                imageMatrix.postTranslate(0, -(y + maxScrollY));
                            } else if (y > 0) {
                                imageMatrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -maxScrollX) {
                                imageMatrix.postTranslate(-(x + maxScrollX), 0);
                            } else if (x > 0) {
                                imageMatrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        //CALLING SUPER'S METHOD
        super.setImageBitmap(bm);

        //SETTING BITMAP INFO ONTO OBJECT
        this.bitmapWidth = bm.getWidth();
        // onMeasure derives the fit scale from these sizes; they change only through this method.
        this.bitmapHeight = bm.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //CALLING PARENT'S METHOD
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //RETRIEVING SIZE
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Sizes come from the measure specs, not from the measured dimensions.
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //GET SCALE MATCHING SCREEN
        float newScale = Math.min((viewWidth / bitmapWidth), (viewHeight / bitmapHeight));

        //SETTING SCALE IN MATRIX TO FIT SCREEN
        imageMatrix.setScale(newScale, newScale);
        setImageMatrix(imageMatrix);
        // Every measure pass rebuilds the matrix and resets zoom to 1, dropping any pan or zoom.
        currentScale = 1.0f;

        //POST SCALE MATCHING SCREEN
        offsetY = viewHeight - (newScale * bitmapHeight);
        // A 1000x1600 view and a 500x500 bitmap give newScale = min(2, 3.2) = 2, so offsetX = 0
        // and offsetY = (1600 - 1000) / 2 = 300 after halving.
        offsetX = viewWidth - (newScale * bitmapWidth);
        offsetY /= 2;
        offsetX /= 2;
        // Applied after the scale, so it moves the image in view pixels and centres it.
        imageMatrix.postTranslate(offsetX, offsetY);

        //CALCULATE VIEW SPACES ON ALL CORNERS
        displayWidth = viewWidth - (2 * offsetX);
        // Fitted image size; in that example both sides are 1000.
        displayHeight = viewHeight - (2 * offsetY);

        //ADJUSTING VIEW ACCORDINGLY TO ZOOM LEVEL
        maxScrollX = viewWidth * currentScale - viewWidth - 2 * offsetX * currentScale;
        // At zoom 1 these equal fitted size minus view size, which is zero or negative while the
        // image fits.
        maxScrollY = viewHeight * currentScale - viewHeight - 2 * offsetY * currentScale;

        //APPLYING NEWLY CALCULATED MATRIX
        setImageMatrix(imageMatrix);
    }


}
