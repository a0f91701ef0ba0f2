/*
 * Drives a simulated progress value while a document translation runs. Each tick converts the
 * elapsed time into a percentage and passes it to the callback.
 */
package com.dralalix.translate.sgxmodule.sgxdoc;

import android.os.CountDownTimer;

/**
 * Moves the translation progress from 0 to 99 percent over DURATION_MS while the backend works.
 */
public class DocumentCountDownTimer extends CountDownTimer {
    public static final long DURATION_MS = 60000L;
    public static final long INTERVAL_MS = 500L;

    public interface Callback {
        void onProgress(int percent);
    }

    private final Callback callback;

    public DocumentCountDownTimer(Callback callback) {
        super(DURATION_MS, INTERVAL_MS);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Multiplying before dividing in long arithmetic keeps precision: with 30000 ms left,
        // 30000 * 99 / 60000 = 49.
        callback.onProgress((int) ((DURATION_MS - millisUntilFinished) * 99 / DURATION_MS));
    }

    @Override
    public void onFinish() {
        callback.onProgress(99);
    }
}
