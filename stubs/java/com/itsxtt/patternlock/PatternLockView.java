// Stand-in for the PatternLock library's view (not served by any registry): a 3x3 grid of dots;
// a drag joins each dot it crosses once, and on lifting the finger the ids of the joined dots
// (0 to 8, row by row), in order, go to the listener the callers set with setOnPatternListener.
package com.itsxtt.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PatternLockView extends View {
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private float fingerX, fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    /** Sets the listener told of each finished pattern. */
    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float centerX(int id) {
        return (id % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int id) {
        return (id / 3 + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 12f;
    }

    /** Joins the dot under (x, y), if any and not yet joined. */
    private void touch(float x, float y) {
        // The grid is fixed at 3x3 here; the library takes its row and column counts from
        // attributes.
        for (int id = 0; id < 9; id++) {
            if (!ids.contains(id) && Math.hypot(x - centerX(id), y - centerY(id)) < 2 * radius()) {
                ids.add(id);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ids.clear();
                // falls through: the touch point may be on a dot
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touch(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touch(event.getX(), event.getY());
                fingerX = event.getX();
                fingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touch(event.getX(), event.getY());
                if (!ids.isEmpty() && listener != null) {
                    listener.onComplete(new ArrayList<>(ids));
                }
                // falls through: the pattern is cleared for the next try
            case MotionEvent.ACTION_CANCEL:
                // Cleared at once here; the library keeps the finished pattern shown in its right
                // or wrong colours for a while before resetting.
                ids.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(0, 82, 159));
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            float toX = i + 1 < ids.size() ? centerX(ids.get(i + 1)) : fingerX;
            float toY = i + 1 < ids.size() ? centerY(ids.get(i + 1)) : fingerY;
            canvas.drawLine(centerX(id), centerY(id), toX, toY, paint);
        }
        for (int id = 0; id < 9; id++) {
            paint.setColor(ids.contains(id) ? Color.rgb(0, 82, 159) : Color.GRAY);
            canvas.drawCircle(centerX(id), centerY(id), radius(), paint);
        }
    }

    /** Told of a finished pattern: the ids of its dots in order (the result, whether it was right, is not shown). */
    public interface OnPatternListener {
        boolean onComplete(ArrayList<Integer> ids);
    }
}
