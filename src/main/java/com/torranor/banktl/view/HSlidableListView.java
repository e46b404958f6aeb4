/*
 * Reports horizontal flings across a ListView to a listener while leaving the list's own scrolling
 * intact. Each touch event goes to a GestureDetector first and then on to the normal ListView
 * dispatch. The detector's onFling decides the direction and calls the listener.
 * setOnFlingListener can be called at any time, and null turns the reports off.
 */
package com.torranor.banktl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that reports horizontal flings (used to switch between two lists by swiping).
 */
public class HSlidableListView extends ListView {

    public interface OnFlingListener {
        /** The finger flung from right to left. */
        void onLeftFling();

        /** The finger flung from left to right. */
        void onRightFling();
    }

    private OnFlingListener mOnFlingListener;
    private final GestureDetector mDetector;

    public HSlidableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnFlingListener == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling counts only when its x travel exceeds its y travel. For example, dx -120
                // with dy 40 calls onLeftFling, while dx 50 with dy 80 is ignored.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx < 0) {
                    mOnFlingListener.onLeftFling();
                } else {
                    mOnFlingListener.onRightFling();
                }
                return true;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mOnFlingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so the list still scrolls and clicks as usual.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
