/*
 * Builds four 500 ms slide animations that move a view by its own height: two slide it out and two
 * slide it back into place. Each call returns a new TranslateAnimation, so callers can run them on
 * different views at once. None of them sets fillAfter, so hiding the view after an out-slide is
 * left to the caller.
 */
package com.torranor.banktl.util;

import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /*
     * 动画
     */
    public static TranslateAnimation moveToViewBottom() {
        // All four values are RELATIVE_TO_SELF fractions, so 1.0 means one full view height. Here
        // Y runs from 0 to +1.0, which pushes the view down out of its own bounds.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, +1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    public static TranslateAnimation moveToViewLocation() {
        // Reverse of moveToViewBottom: the view starts one height below and ends at its laid-out
        // position.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, +1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    public static TranslateAnimation moveupToViewLocation() {
        // Starts one height above (-1.0) and slides down into place, the counterpart of
        // moveToViewup.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    public static TranslateAnimation moveToViewup() {
        // Y runs from 0 to -1.0, which lifts the view up by its full height.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, +0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
}
