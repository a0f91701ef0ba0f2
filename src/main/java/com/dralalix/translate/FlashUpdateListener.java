/*
 * Feeds each animated value into the pay flash view as flashX, marks it animating and invalidates
 * it. The animator must produce Integer values, since the unboxing cast throws ClassCastException
 * otherwise.
 */
package com.dralalix.translate;

import android.animation.ValueAnimator;

import com.dralalix.translate.sgxui.SgxPayFlashView;

/**
 * Moves the pay banner's shine to each animated x and redraws.
 */
public class FlashUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int index;
    private final SgxPayFlashView view;

    public FlashUpdateListener(int index, SgxPayFlashView view) {
        this.index = index;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.flashX = (int) animation.getAnimatedValue();
        view.animating = true;
        view.invalidate();
    }
}
