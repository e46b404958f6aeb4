package com.torranor.banktl.view.dialog.animatorSet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * A dialog's enter or exit animation: the subclass fills {@link #animatorSet} for a view, and
 * {@link #playOn(View)} runs it for {@link #duration} ms, reporting to the listener.
 */
public abstract class BaseAnimatorSet {
    /**
     * Milliseconds; a subclass may change it before playOn.
     */
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();
    private AnimatorListener listener;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet listener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Puts the view back to its plain state and plays the animation on it. Each play builds a
     * fresh set, so repeated plays do not pile up animators or listeners.
     */
    public void playOn(View view) {
        // Undoes fades and scales left by earlier plays, so each play starts from the full-size,
        // opaque view.
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        animatorSet = new AnimatorSet();
        // setAnimation must fill the field after this reset, not a set it kept from earlier.
        setAnimation(view);
        animatorSet.setDuration(duration);
        // Taken now, so a later listener() call does not change this play's listener.
        final AnimatorListener l = listener;
        if (l != null) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    l.onAnimationStart(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    l.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    l.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    l.onAnimationRepeat(animator);
                }
            });
        }
        animatorSet.start();
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator animator);

        void onAnimationEnd(Animator animator);

        void onAnimationCancel(Animator animator);

        void onAnimationRepeat(Animator animator);
    }
}
