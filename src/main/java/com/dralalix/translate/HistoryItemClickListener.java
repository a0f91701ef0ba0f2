/*
 * Opens a history row's file in another app. The stored path is wrapped in a content URI from the
 * app's FileProvider, whose authority is the package name plus ".fileprovider". It is sent as
 * ACTION_VIEW with the row's MIME type, and a toast shows when no app can handle it.
 */
package com.dralalix.translate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxDocumentDbBean;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.timepreface.translate.R;

import java.io.File;

/**
 * A history row: opens its translated document in an app that views its type.
 */
public class HistoryItemClickListener implements View.OnClickListener {
    public final int index;
    private final Activity activity;
    private final SgxDocumentDbBean bean;

    public HistoryItemClickListener(int index, Activity activity, SgxDocumentDbBean bean) {
        this.index = index;
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        // getUriForFile throws IllegalArgumentException for a path outside the provider's
        // configured roots.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(bean.getFilePath()));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, bean.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SgxToastUtilKt.showToastShort(activity, activity.getString(R.string.app_no_viewer));
        }
    }
}
