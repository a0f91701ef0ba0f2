package com.dralalix.translate;

import android.app.Activity;

/**
 * The photo preview's top back button: closes the screen, as DocumentBackListener does.
 */
public class PreviewBackListener extends DocumentBackListener {

    public PreviewBackListener(int index, Activity activity) {
        super(index, activity);
    }
}
