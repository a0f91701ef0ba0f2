package com.dralalix.translate.app;

import android.app.Application;

public class SgxApp extends Application {
    /** The running application, set in onCreate. */
    public static SgxApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
