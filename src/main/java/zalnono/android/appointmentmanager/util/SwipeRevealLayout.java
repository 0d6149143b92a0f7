package zalnono.android.appointmentmanager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row whose front view (the last child) slides left to reveal the actions laid out behind
 * it (the first child). A swipe to the left opens it, a swipe to the right or close() shuts it.
 */
public class SwipeRevealLayout extends FrameLayout {

    private float mDownX;
    private boolean mIsOpen;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void close(boolean animation) {
        slide(false, animation);
    }

    private void slide(boolean open, boolean animation) {
        mIsOpen = open;
        if (getChildCount() < 2) {
            return;
        }
        View front = getChildAt(getChildCount() - 1);
        float x = open ? -getChildAt(0).getWidth() : 0;
        if (animation) {
            front.animate().translationX(x).start();
        } else {
            front.setTranslationX(x);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.abs(event.getX() - mDownX) > 24 * getResources().getDisplayMetrics().density;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > 24 * getResources().getDisplayMetrics().density) {
                slide(dx < 0, true);
            }
        }
        return true;
    }
}
