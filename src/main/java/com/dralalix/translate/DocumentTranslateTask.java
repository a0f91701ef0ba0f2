/*
 * Runs a document translation against the app's backend. run reads the picked file, uploads it
 * with the device digest behind a loading dialog and keeps the answer in uploadResult.
 * translateUploaded then starts the translation, polls progress until 100, saves the download in
 * the files dir and inserts a history row. IndexedTask calls translateUploaded directly, with no
 * upload. Both methods block and sleep; the screen's cancelled flag is checked between polls and
 * again before the row is written.
 */
package com.dralalix.translate;

import android.os.SystemClock;

import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentActivity;
import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxDocumentDbBean;
import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxUploadFileResultBean;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.dralalix.translate.sgxutils.sgxnetwork.SgxNetworkKt;
import com.google.gson.JsonObject;
import com.timepreface.translate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * Uploads the selected document to the app's backend, then has it translated: asks for the
 * translation, follows its progress until done unless cancelled, downloads the translated
 * document into the app's files and saves a history row.
 */
public class DocumentTranslateTask implements Runnable {
    private final SgxDocumentActivity activity;
    public final int index;

    public DocumentTranslateTask(SgxDocumentActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        String digest = DigestUtils.getDigest(activity);
        activity.runOnUiThread(activity.loadingDialog::show);
        try (InputStream in = activity.getContentResolver().openInputStream(activity.fileUri)) {
            // The whole file is read into memory before the multipart body is built.
            byte[] bytes = Okio.buffer(Okio.source(in)).readByteArray();
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("digest", digest)
                    .addFormDataPart("file", activity.fileName, RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                    .build();
            // call already throws on a non-200 HTTP status; this also checks the code field inside
            // the JSON answer.
            SgxUploadFileResultBean result = SgxNetworkKt.getGson().fromJson(call("document/upload", body), SgxUploadFileResultBean.class);
            if (result.getCode() != 200) {
                throw new IOException(result.getMsg());
            }
            // Kept on the screen, where translateUploaded, called here or from IndexedTask, reads
            // its fileDigest.
            activity.uploadResult = result;
        } catch (IOException | RuntimeException e) {
            // fail shows the error unless cancelled; the return skips the translation.
            fail(activity);
            return;
        } finally {
            // Runs on success and on failure alike, including after the early return.
            activity.runOnUiThread(activity.loadingDialog::dismiss);
        }
        translateUploaded(activity, digest);
    }

    /** The translation of a file already uploaded, from the translate request on. */
    public static void translateUploaded(SgxDocumentActivity activity, String digest) {
        String fileDigest = activity.uploadResult.getData().getFileDigest();
        // The codes are read once, so the request, the output name and the history row all agree.
        String from = activity.sourceCode;
        String to = activity.targetCode;
        try {
            // The answer body is ignored; only a non-200 status counts as failure.
            call("document/translate", new FormBody.Builder().add("digest", digest).add("fileDigest", fileDigest)
                    .add("from", from).add("to", to).build());
            int progress = 0;
            // Each pass sleeps POLL_MS (1000 ms) before asking, so even a finished job waits one
            // second; a progress above 100 also ends the loop.
            while (progress < 100) {
                // A cancel between polls returns silently, with no toast, no file and no row.
                if (activity.cancelled) {
                    return;
                }
                SystemClock.sleep(IndexedTask.POLL_MS);
                JsonObject answer = SgxNetworkKt.getGson().fromJson(call("document/progress?fileDigest=" + fileDigest, null), JsonObject.class);
                // A missing data or progress field throws, and the catch turns that into fail.
                progress = answer.getAsJsonObject("data").get("progress").getAsInt();
            }
            // Title, target code and lower-case type; for example, title report, target en and
            // type DOCX give report_en.docx, and a repeat translation overwrites it.
            File output = new File(activity.getFilesDir(), activity.fileTitle + "_" + to + "." + activity.fileType.name().toLowerCase(Locale.ROOT));
            try (Response response = SgxNetworkKt.getOkHttpClient().newCall(new Request.Builder()
                    .url(SgxNetworkKt.getAppServerUrl() + "document/download?fileDigest=" + fileDigest).build()).execute();
                 FileOutputStream out = new FileOutputStream(output)) {
                if (response.code() != 200) {
                    throw new IOException(response.body().string());
                }
                // bytes() buffers the whole body before it is written.
                out.write(response.body().bytes());
            }
            // Checked again after the download, so a cancelled job adds no history row and leaves
            // the screen's status as it is.
            if (activity.cancelled) {
                return;
            }
            activity.dbHelper.insert(new SgxDocumentDbBean(0L, activity.fileName, activity.fileType.name(), from, to,
                    output.getAbsolutePath(), System.currentTimeMillis()));
            activity.runOnUiThread(() -> {
                activity.status = SgxDocumentActivity.StatusEnum.STATE_TRANSLATE_FINISH;
                activity.updateViewsForStatus();
                // Called directly after the status change, so the screen's resume work runs again.
                activity.onResume();
            });
        } catch (IOException | RuntimeException e) {
            // Network, parse and null-member errors all end in fail.
            fail(activity);
        }
    }

    /** Posts to the backend (or gets, with no body) and answers the body of a 200 answer. */
    private static String call(String path, RequestBody body) throws IOException {
        // path is appended to the server URL as it is, so it may carry a query string, as the
        // progress call does.
        Request.Builder request = new Request.Builder().url(SgxNetworkKt.getAppServerUrl() + path);
        if (body != null) {
            request.post(body);
        }
        try (Response response = SgxNetworkKt.getOkHttpClient().newCall(request.build()).execute()) {
            if (response.code() != 200) {
                throw new IOException(response.body().string());
            }
            return response.body().string();
        }
    }

    /** A failed translation goes back to the selected file, unless it was cancelled meanwhile. */
    private static void fail(SgxDocumentActivity activity) {
        activity.runOnUiThread(() -> {
            // cancelled is read on the UI thread when the post runs, so a cancel made while the
            // post waits still suppresses the toast.
            if (!activity.cancelled) {
                SgxToastUtilKt.showToastShort(activity, activity.getString(R.string.app_translate_failed));
                activity.status = SgxDocumentActivity.StatusEnum.STATE_SELECTED;
                activity.updateViewsForStatus();
            }
        });
    }
}
