/*
 * Draws a banner bitmap centred in the view, and while animating sweeps a flash bitmap across it
 * in an offscreen layer, so the flash shows only where the banner is opaque. startFlash builds an
 * endlessly repeating ValueAnimator and gives it listeners that receive this view. onDraw reads
 * flashX and animating on each frame. stopFlash tears the animator down and redraws the plain
 * banner. bannerX comes from onSizeChanged, so startFlash should run after layout.
 */
package com.dralalix.translate.sgxui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dralalix.translate.FlashAnimatorListener;
import com.dralalix.translate.FlashUpdateListener;
import com.dralalix.translate.app.SgxApp;
import com.timepreface.translate.R;

@SuppressLint("UseCompatLoadingForDrawables")
public class SgxPayFlashView extends View {
    public static final int DEFAULT_VALUE = 0;
    public boolean animating;
    public ValueAnimator flashAnimator;
    public int flashX;

    public final Bitmap flashBitmap;
    /**
     * SRC_ATOP keeps the destination's alpha, so flash pixels land only where the banner already
     * has pixels.
     */
    public final Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int screenWidth;
    public Bitmap commitBitmap;
    public int bannerX;
    public int bannerY;

    public SgxPayFlashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Paint bannerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        this.commitBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon_subs_commit)).getBitmap();
        // The width is the screen width plus dp_8, so the banner is slightly wider than the
        // screen; getDimension returns pixels as a float, which the int cast truncates.
        this.commitBitmap = Bitmap.createScaledBitmap(commitBitmap, screenWidth + (int) SgxApp.instance.getResources().getDimension(R.dimen.dp_8), (int) SgxApp.instance.getResources().getDimension(R.dimen.dp_85), true);
        this.flashBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon_subs_flash)).getBitmap();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        bannerPaint.setColor(Color.WHITE);
        bannerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Stops any running animator first, so only one sweep and one set of listeners is live. The
     * range runs from two flash widths left of the banner to two flash widths past its right edge,
     * so each pass starts and ends off the banner: with bannerX 0, a banner 1104 px wide and a
     * flash 100 px wide, it runs from -200 to 1304.
     */
    public final void startFlash() {
        stopFlash();
        this.flashAnimator = ValueAnimator.ofInt(
                this.bannerX - this.flashBitmap.getWidth() * 2,
                this.bannerX + this.commitBitmap.getWidth() + this.flashBitmap.getWidth() * 2
        );
        this.flashAnimator.addUpdateListener(new FlashUpdateListener(2, this));
        this.flashAnimator.addListener(new FlashAnimatorListener(this));
        this.flashAnimator.setDuration(2000L);
        this.flashAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.flashAnimator.start();
    }

    /**
     * Listeners are removed before end(), so ending the animator does not call back into them;
     * this method also works when no animator exists.
     */
    public final void stopFlash() {
        ValueAnimator animator = this.flashAnimator;
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.end();
            this.flashAnimator = null;
        }
        this.animating = false;
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            // The layer isolates compositing, so SRC_ATOP blends the flash against the banner
            // alone rather than against what lies behind this view.
            int saveCount = canvas.saveLayer(0.0F, 0.0F, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(commitBitmap, bannerX, bannerY, null);
            canvas.drawBitmap(flashBitmap, flashX, (getHeight() - flashBitmap.getHeight()) >> 1, xferPaint);
            canvas.restoreToCount(saveCount);
        } else {
            canvas.drawBitmap(commitBitmap, bannerX, bannerY, null);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(this.commitBitmap.getWidth(), this.getMeasuredHeight());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bannerX = (this.getWidth() - this.commitBitmap.getWidth()) / 2;
        this.bannerY = (this.getHeight() - this.commitBitmap.getHeight()) / 2;
        int bannerCenterHeight = h / 2;
        // The pivot is the horizontal centre and, vertically, the bottom edge of the centred
        // banner: with h 300 and a 255 px banner, bannerY is 22 and the pivot y is 150 + 127 = 277
        // = 22 + 255.
        this.setPivotX(w >> 1);
        this.setPivotY(bannerCenterHeight + (this.commitBitmap.getHeight() >> 1));
    }
}
