// Stand-in for the SwipeRevealLayout library's row (not served by any registry): its first child
// is the actions laid under, its last child the row on top. A horizontal swipe slides the top
// aside to show the actions (opens) and back (closes); ViewBinderHelper keeps the state by id.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    ViewBinderHelper helper;
    String key;
    private boolean opened;
    private boolean dragging;
    private float downX, downY, startTranslation;
    private final int touchSlop;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View top() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far the top slides to open: to the left when the actions lie on the right. */
    private float openOffset() {
        View under = getChildAt(0);
        // The direction comes from where the first child sits; the library instead reads it from
        // its dragEdge attribute, and this stub never reads attrs.
        return under.getLeft() + under.getWidth() / 2 > getWidth() / 2 ? -under.getWidth() : under.getWidth();
    }

    /** Opens or closes the row. */
    void setOpened(boolean open, boolean animate) {
        opened = open;
        if (getChildCount() < 2) {
            return;
        }
        float target = open ? openOffset() : 0;
        top().animate().cancel();
        if (animate && isAttachedToWindow()) {
            top().animate().translationX(target).setDuration(200);
        } else {
            top().setTranslationX(target);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1 && !dragging) {
            top().setTranslationX(opened ? openOffset() : 0);
        }
    }

    /** Starts a drag once the finger moved sideways further than the touch slop. */
    private boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && getChildCount() > 1 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void down(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        if (getChildCount() > 1) {
            startTranslation = top().getTranslationX();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startsDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event)) {
                    float offset = openOffset();
                    float x = startTranslation + event.getX() - downX;
                    top().setTranslationX(Math.max(Math.min(0, offset), Math.min(Math.max(0, offset), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only the distance decides here: past half the open offset, the row opens.
                    // The library also opens or closes on a fast enough fling.
                    boolean open = Math.abs(top().getTranslationX()) > Math.abs(openOffset()) / 2;
                    if (helper != null) {
                        helper.set(key, open);
                    } else {
                        setOpened(open, true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
