/*
 * Clears the flash view's animating flag when the animation ends and requests a redraw;
 * FlashUpdateListener sets the flag true again on each frame.
 */
package com.dralalix.translate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dralalix.translate.sgxui.SgxPayFlashView;

/**
 * Ends the shine when its animation ends.
 */
public class FlashAnimatorListener extends AnimatorListenerAdapter {
    private final SgxPayFlashView view;

    public FlashAnimatorListener(SgxPayFlashView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animating = false;
        view.invalidate();
    }
}
