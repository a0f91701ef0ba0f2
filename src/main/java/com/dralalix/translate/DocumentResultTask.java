/*
 * Turns a picked document's content URI into the document screen's selection. run queries the
 * provider off the main thread and picks DOC, DOCX or PDF from the MIME type and the name. It then
 * copies every value onto the screen on the UI thread and moves it to STATE_SELECTED.
 */
package com.dralalix.translate;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentActivity;

/**
 * Reads the picked document's name, size and type, then shows it as selected. A different file
 * from the one before drops the earlier upload.
 */
public class DocumentResultTask implements Runnable {
    public final int index;
    private final SgxDocumentActivity activity;
    private final Intent data;

    public DocumentResultTask(int index, SgxDocumentActivity activity, Intent data) {
        this.index = index;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        Uri uri = data.getData();
        // Used as the name when the provider gives no row; it also feeds the type and title
        // checks.
        String name = uri.getLastPathSegment();
        long size = 0L;
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor or an empty result keeps the URI's last segment as the name and 0 as
            // the size.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            }
        }
        String mimeType = activity.getContentResolver().getType(uri);
        String lowerName = name.toLowerCase();
        // DOC wins on the Word MIME type or a .doc name; DOCX needs a .docx name or a
        // wordprocessingml MIME type; anything else is treated as PDF. For example, report.DOCX
        // with a null MIME type lowercases to report.docx, which does not end with .doc, so it is
        // DOCX.
        SgxDocumentActivity.FileTypeEnum type = "application/msword".equals(mimeType) || lowerName.endsWith(".doc")
                ? SgxDocumentActivity.FileTypeEnum.DOC
                : lowerName.endsWith(".docx") || (mimeType != null && mimeType.endsWith("wordprocessingml.document"))
                ? SgxDocumentActivity.FileTypeEnum.DOCX : SgxDocumentActivity.FileTypeEnum.PDF;
        int dot = name.lastIndexOf('.');
        String fileName = name;
        // Drops only the last extension, so "a.b.pdf" gives "a.b"; a name starting with its only
        // dot, such as ".pdf", is kept whole.
        String title = dot > 0 ? name.substring(0, dot) : name;
        long fileSize = size;
        activity.runOnUiThread(() -> {
            // Picking the same URI again keeps uploadResult; a different URI clears it, so
            // translateUploaded cannot reuse the old file's fileDigest.
            if (!uri.equals(activity.fileUri)) {
                activity.uploadResult = null;
            }
            activity.fileUri = uri;
            activity.fileName = fileName;
            activity.fileTitle = title;
            activity.fileSize = fileSize;
            activity.fileType = type;
            activity.status = SgxDocumentActivity.StatusEnum.STATE_SELECTED;
            activity.updateViewsForStatus();
        });
    }
}
