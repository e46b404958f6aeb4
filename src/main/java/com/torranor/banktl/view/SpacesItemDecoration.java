package com.torranor.banktl.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds item spacing in a RecyclerView. Every item gets a fixed 30 px top and bottom, and a left or
 * right margin of space set by its place in a repeating cycle of eight positions.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions repeat every 8: remainders 0 and 1 get the left margin, 6 and 7 the right
        // margin, and 2 to 5 get none. For example, position 9 gives 1, so left = space, and
        // position 14 gives 6, so right = space.
        if (parent.getChildPosition(view) % 8 == 0 || parent.getChildPosition(view) % 8 == 1) {
            outRect.left = space;
            outRect.right = 0;
            outRect.top = 30;
            outRect.bottom = 30;
        } else if (parent.getChildPosition(view) % 8 == 6 || parent.getChildPosition(view) % 8 == 7) {
            outRect.left = 0;
            outRect.right = space;
            outRect.top = 30;
            outRect.bottom = 30;
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 30;
            outRect.bottom = 30;
        }
    }
}
