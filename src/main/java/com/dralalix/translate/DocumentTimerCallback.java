/*
 * Mirrors a DocumentCountDownTimer's percent onto the document screen, setting the bar and a text
 * such as "42%". Because it touches views, calls must arrive on the UI thread.
 */
package com.dralalix.translate;

import com.dralalix.translate.sgxmodule.sgxdoc.DocumentCountDownTimer;
import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentActivity;

/**
 * Shows the timer's progress on the document screen's bar and text.
 */
public class DocumentTimerCallback implements DocumentCountDownTimer.Callback {
    private final SgxDocumentActivity activity;

    public DocumentTimerCallback(SgxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent) {
        activity.progressBar.setProgress(percent);
        activity.progressText.setText(percent + "%");
    }
}
