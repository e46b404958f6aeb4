package com.torranor.banktl.activity;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/** A person's finger on a view: a tap at its middle, a pull down from its top, a tap on a list row or on a text. */
final class Finger {

    private Finger() {
    }

    /**
     * Down and up at the middle of the view, 50 ms apart in event time. The clock itself is not
     * moved.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, v.getHeight() / 2f, 0);
        touch(v, t, MotionEvent.ACTION_UP, v.getHeight() / 2f, 50);
    }

    /** Drags from near the top of v down by most of its height, then lets go. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts at 1/20 of the height and makes 12 moves of 1/16 each, 16 ms apart, ending 3/4 of
        // the height lower. For 800 px that is from 40 to 640.
        float y = v.getHeight() / 20f;
        touch(v, t, MotionEvent.ACTION_DOWN, y, 0);
        for (int i = 1; i <= 12; i++) {
            touch(v, t, MotionEvent.ACTION_MOVE, y + i * v.getHeight() / 16f, i * 16);
        }
        // Lets go 220 ms after the start, at the last move's place.
        touch(v, t, MotionEvent.ACTION_UP, y + 12 * v.getHeight() / 16f, 220);
    }

    /** Scrolls the row into view and taps it. */
    static void tapRow(RecyclerView rv, int position) {
        row(rv, position).performClick();
    }

    /** Scrolls the list's row into view and taps it. */
    static void tapItem(AbsListView lv, int position) {
        lv.setSelection(position);
        // Measuring and laying out at once lets the children reflect the new first visible
        // position before the click.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        // A child's index is the position less the first visible position.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
    }

    /** Scrolls the row into view and gives its view. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Without this layout pass the view holder for a row just scrolled to would be null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view in root's tree showing exactly this text, or null. */
    static View withText(View root, String text) {
        // Only an exact match of the whole text counts. The tree is searched depth first, in child
        // order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static void touch(View v, long t, int action, float y, long after) {
        // Down time t, event time t + after, at the horizontal middle, with no meta state.
        MotionEvent e = MotionEvent.obtain(t, t + after, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool and must not be used after this.
        e.recycle();
    }
}
