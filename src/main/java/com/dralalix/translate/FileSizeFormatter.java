package com.dralalix.translate;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * The size formats of the document screen, and the photo files of the camera screens.
 */
public class FileSizeFormatter {
    public static final DecimalFormat largeFractionFormat = new DecimalFormat("0.0");
    public static final DecimalFormat fractionFormat = new DecimalFormat("0.00");
    public static final DecimalFormat integerFormat = new DecimalFormat("0");

    /**
     * The unit that SgxDocumentActivity.updateViewsForStatus shows beside its number for a size in
     * bytes.
     */
    public static String unitOf(long size) {
        long sizeInMb = size / 1048576L;
        if (sizeInMb > 999L) {
            return "GB";
        } else if (sizeInMb > 1L || size > 1024000L) {
            return "MB";
        } else if (size > 1000L) {
            return "KB";
        }
        return "B";
    }

    /**
     * A new empty file in the cache dir, or null when none can be made.
     */
    public static File createOutputFile(Context context) {
        try {
            return File.createTempFile("photo_", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }
}
