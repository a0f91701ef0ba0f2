/*
 * Copies the language pair from the switch widget into the camera preview's public fields each
 * time the user swaps languages. It is registered as the widget's switch listener, so the
 * preview's codes and names follow the widget.
 */
package com.dralalix.translate;

import com.dralalix.translate.sgxcamera.SgxMicroSoftCameraPreviewActivity;
import com.dralalix.translate.sgxui.sgxswitchlanguage.SgxSwitchLanguageWidget;

/**
 * Keeps the preview's languages equal to the switch's after a swap.
 */
public class LanguageSwitchListener implements SgxSwitchLanguageWidget.OnLanguageSwitchListener {
    private final SgxMicroSoftCameraPreviewActivity activity;

    public LanguageSwitchListener(SgxMicroSoftCameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitch(SgxSwitchLanguageWidget widget) {
        // The preview reads these fields later, so after the swap its next use sees the new pair;
        // codes and display names are copied together so they stay in step.
        activity.sourceCode = widget.getCodeFrom();
        activity.targetCode = widget.getCodeTo();
        activity.sourceName = widget.codeFromName;
        activity.targetName = widget.codeToName;
    }
}
