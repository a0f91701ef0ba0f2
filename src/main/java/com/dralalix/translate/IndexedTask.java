/*
 * Runs one of two jobs chosen by index. With 5 it reads the preview screen's photo, translates its
 * text and draws the translation over a copy; any other value hands the document screen and the
 * digest in path to DocumentTranslateTask.translateUploaded. The photo job submits to the OCR
 * service and polls until the read ends. It then makes one translator call for all lines, draws,
 * and only afterwards posts the outcome to the screen. Every network call blocks.
 */
package com.dralalix.translate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.dralalix.translate.sgxcamera.SgxMicroSoftCameraPreviewActivity;
import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentActivity;
import com.dralalix.translate.sgxtranslation.sgxocr.RLine;
import com.dralalix.translate.sgxtranslation.sgxocr.ROCRResult;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.dralalix.translate.sgxutils.sgxnetwork.SgxNetworkKt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.timepreface.translate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Background work of the screens: 5 reads the preview's photo and makes its translated image at
 * the given path; 6 translates the document screen's uploaded file for the given device digest.
 */
public class IndexedTask implements Runnable {
    /**
     * Poll interval, also used by DocumentTranslateTask's progress loop.
     */
    public static final long POLL_MS = 1000L;
    public final int index;
    private final Activity activity;
    /**
     * The output image path for index 5; the device digest otherwise.
     */
    private final String path;

    public IndexedTask(int index, Activity activity, String path) {
        this.index = index;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        if (index == 5) {
            // The cast throws ClassCastException if index and the activity type do not match.
            readPhoto((SgxMicroSoftCameraPreviewActivity) activity);
        } else {
            DocumentTranslateTask.translateUploaded((SgxDocumentActivity) activity, path);
        }
    }

    private void readPhoto(SgxMicroSoftCameraPreviewActivity preview) {
        OcrResultHolder<ROCRResult> holder;
        try {
            ROCRResult result = readText(new File(preview.photoPath));
            // Only the first entry of readResults is used; an empty list throws and counts as a
            // failure.
            List<RLine> lines = result.getAnalyzeResult().getReadResults().get(0).getLines();
            drawTranslation(preview.photoPath, lines, translate(lines, preview.targetCode));
            // Success is recorded only after the image is written, so a translate or drawing error
            // also shows as an OCR failure.
            holder = new OcrResultHolder<>(true, result);
        } catch (IOException | RuntimeException e) {
            holder = new OcrResultHolder<>(false, null);
        }
        // Copied into an effectively final local so the lambda can capture it.
        OcrResultHolder<ROCRResult> done = holder;
        preview.runOnUiThread(() -> {
            preview.ocrResult = done;
            // The scan animation stops and the controls return in both outcomes; the toast appears
            // only on failure.
            preview.scanView.clearAnimation();
            ViewUtils.hide(preview.scanView);
            ViewUtils.show(preview.bottomControl);
            if (!done.success) {
                SgxToastUtilKt.showToastShort(preview, preview.getString(R.string.app_ocr_failed));
            }
        });
    }

    /** Submits the photo to the Read API, then polls its Operation-Location until the read ends. */
    private ROCRResult readText(File photo) throws IOException {
        Request submit = new Request.Builder().url(SgxNetworkKt.getOcrUrl())
                .header("Ocp-Apim-Subscription-Key", SgxNetworkKt.getOcrKey())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), photo)).build();
        String location;
        try (Response response = SgxNetworkKt.getOkHttpClient().newCall(submit).execute()) {
            // A 202 answer's Operation-Location header is the address to poll for the result.
            location = response.header("Operation-Location");
            if (response.code() != 202 || location == null) {
                throw new IOException(response.body().string());
            }
        }
        Request poll = new Request.Builder().url(location).header("Ocp-Apim-Subscription-Key", SgxNetworkKt.getOcrKey()).build();
        // Any status other than succeeded or failed, such as running, sleeps POLL_MS and polls
        // again.
        while (true) {
            try (Response response = SgxNetworkKt.getOkHttpClient().newCall(poll).execute()) {
                ROCRResult result = SgxNetworkKt.getGson().fromJson(response.body().string(), ROCRResult.class);
                if ("succeeded".equals(result.getStatus())) {
                    return result;
                } else if ("failed".equals(result.getStatus())) {
                    throw new IOException("read failed");
                }
            }
            SystemClock.sleep(POLL_MS);
        }
    }

    /** Translates the text of each line into the target language with one translate call. */
    private List<String> translate(List<RLine> lines, String to) throws IOException {
        // Empty input returns at once, with no request.
        if (lines.isEmpty()) {
            return Collections.emptyList();
        }
        // A JSON array of {"Text": ...} objects, one per line, in line order.
        JsonArray body = new JsonArray();
        for (RLine line : lines) {
            JsonObject text = new JsonObject();
            text.addProperty("Text", line.getText());
            body.add(text);
        }
        Request request = new Request.Builder().url(SgxNetworkKt.getTranslatorUrl() + "&to=" + to)
                .header("Ocp-Apim-Subscription-Key", SgxNetworkKt.getTranslatorKey())
                .header("Ocp-Apim-Subscription-Region", SgxNetworkKt.getTranslatorRegion())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = SgxNetworkKt.getOkHttpClient().newCall(request).execute()) {
            if (response.code() != 200) {
                throw new IOException(response.body().string());
            }
            List<String> translated = new ArrayList<>();
            // drawTranslation pairs translated.get(i) with lines.get(i), relying on the answer
            // array following the request order; only the first translation of each item is kept.
            for (JsonElement item : JsonParser.parseString(response.body().string()).getAsJsonArray()) {
                translated.add(item.getAsJsonObject().getAsJsonArray("translations").get(0).getAsJsonObject().get("text").getAsString());
            }
            return translated;
        }
    }

    /** Covers each line's box on a copy of the photo with its translation, and saves it at path. */
    private void drawTranslation(String photoPath, List<RLine> lines, List<String> translated) throws IOException {
        // copy(..., true) gives the mutable bitmap a Canvas needs, and the photo file stays
        // untouched.
        Bitmap image = BitmapFactory.decodeFile(photoPath).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        Paint cover = new Paint();
        cover.setColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        for (int i = 0; i < lines.size(); i++) {
            // Indexes 0,1 are taken as the top-left and 4,5 as the bottom-right corner, so
            // [10,20,110,20,110,50,10,50] gives the rectangle from 10,20 to 110,50.
            List<Double> box = lines.get(i).getBoundingBox();
            float left = box.get(0).floatValue(), top = box.get(1).floatValue();
            float right = box.get(4).floatValue(), bottom = box.get(5).floatValue();
            canvas.drawRect(left, top, right, bottom, cover);
            // Text size is 80% of the box height and the baseline sits 20% above the bottom; for
            // the 30-pixel box above, that is size 24 and baseline y 44.
            text.setTextSize((bottom - top) * 0.8f);
            canvas.drawText(translated.get(i), left, bottom - (bottom - top) * 0.2f, text);
        }
        // Written to path, not photoPath, as a JPEG at quality 90, overwriting any file already
        // there.
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
