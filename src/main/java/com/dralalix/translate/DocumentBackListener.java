/*
 * Finishes the given activity when its back view is tapped, returning to whatever screen lies
 * beneath it.
 */
package com.dralalix.translate;

import android.app.Activity;
import android.view.View;

/**
 * A screen's back button: closes the screen.
 */
public class DocumentBackListener implements View.OnClickListener {
    public final int index;
    private final Activity activity;

    public DocumentBackListener(int index, Activity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
