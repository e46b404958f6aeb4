/*
 * Enter animation that fades a view in while it grows from half size, overshoots and settles at
 * full size.
 */
package com.torranor.banktl.view.dialog.animatorSet;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 淡入并弹性缩放进入
 */
public class BounceEnter extends BaseAnimatorSet {

    public BounceEnter() {
        duration = 700;
    }

    @Override
    public void setAnimation(View view) {
        // The keyframes are evenly spaced: scale goes 0.5, 1.05, 0.95, 1.0, and alpha reaches 1
        // after the first third.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f, 1.0f,1.0f),
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.05f, 0.95f,1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.05f,  0.95f,1.0f)

        );
    }
}
