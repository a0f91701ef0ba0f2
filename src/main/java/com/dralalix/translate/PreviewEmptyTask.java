/*
 * Reports on the preview screen that no photo was found, then closes that screen. It is a
 * Runnable, so a background executor can run it once it finds there is no image.
 */
package com.dralalix.translate;

import com.dralalix.translate.sgxcamera.SgxMicroSoftCameraPreviewActivity;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.timepreface.translate.R;

/**
 * The preview got no photo: tells the user and closes the screen.
 */
public class PreviewEmptyTask implements Runnable {
    public final int index;
    private final SgxMicroSoftCameraPreviewActivity activity;

    public PreviewEmptyTask(int index, SgxMicroSoftCameraPreviewActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Showing a toast and finishing an activity must happen on the main thread, so both are
        // posted there and run in that order.
        activity.runOnUiThread(() -> {
            SgxToastUtilKt.showToastShort(activity, activity.getString(R.string.app_photo_not_found));
            activity.finish();
        });
    }
}
