/*
 * Exit animation that shrinks a view to nothing while fading it out.
 */
package com.torranor.banktl.view.dialog.animatorSet;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 缩小并淡出退出
 */
public class ZoomOutExit extends BaseAnimatorSet {
    @Override
    public void setAnimation(View view) {
        // Alpha is 0 from halfway on, while the scale keeps shrinking through 0.3 to 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0, 0f),
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.3f, 0.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.3f, 0.0f)
        );
    }
}
