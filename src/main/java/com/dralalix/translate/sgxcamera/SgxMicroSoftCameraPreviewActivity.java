/*
 * Shows a just-taken photo and lets the user send its recognised text on to translation. When a
 * photo path is present, onCreate loads it and calls startScanAnimation, which hides the bottom
 * controls, runs a looping scan line and starts a background IndexedTask with the cache file path.
 * Once ocrResult is set, a touch on the screen flips the shown image between the photo and the
 * image at cachePath. The translate button copies the OCR text and the language fields into a bean
 * for SgxCameraResultActivity. Both the photo file and the cache file are deleted when the
 * activity is destroyed.
 */
package com.dralalix.translate.sgxcamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.dralalix.translate.BaseActivity;
import com.dralalix.translate.AsyncTaskRunner;
import com.dralalix.translate.IndexedTask;
import com.dralalix.translate.OcrResultHolder;
import com.dralalix.translate.sgxmodule.sgxmain.SgxCameraResultActivity;
import com.dralalix.translate.sgxtranslation.sgxlanguage.SgxSpeechTranslationBean;
import com.dralalix.translate.sgxtranslation.sgxocr.RLine;
import com.dralalix.translate.sgxtranslation.sgxocr.ROCRResult;
import com.dralalix.translate.sgxtranslation.sgxocr.RReadResult;
import com.dralalix.translate.sgxtranslation.sgxocr.RWord;
import com.dralalix.translate.sgxui.sgxswitchlanguage.SgxSwitchEnum;
import com.dralalix.translate.sgxui.sgxswitchlanguage.SgxSwitchLanguageWidget;
import com.dralalix.translate.sgxutils.SgxViewExtensionsKt;
import com.dralalix.translate.FileSizeFormatter;
import com.dralalix.translate.PreviewBackListener;
import com.dralalix.translate.LanguageSwitchListener;
import com.dralalix.translate.PreviewEmptyTask;
import com.dralalix.translate.ViewUtils;
import com.timepreface.translate.R;

import java.io.File;

public class SgxMicroSoftCameraPreviewActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatImageView photoView, scanView;
    public String photoPath;
    public LinearLayout bottomControl;
    public Uri photoUri;
    public String cachePath;
    public String sourceCode, targetCode, sourceName, targetName;
    public FrameLayout translationButton, backButton;
    public SgxSwitchLanguageWidget languageSwitch;

    /**
     * Nothing in this class assigns it; while it stays null, touches are ignored and the translate
     * button sends empty text.
     */
    public OcrResultHolder<ROCRResult> ocrResult;
    /**
     * Starts true because onCreate first loads the photo at photoPath into photoView.
     */
    public boolean showingOriginal = true;

    /**
     * Called from onCreate with cachePath, so the background task gets the cache file's path, not
     * the photo's. The bottom controls stay hidden unless other code shows them again.
     */
    public final void startScanAnimation(String path) {

        ViewUtils.show(scanView);
        ViewUtils.hide(bottomControl);
        // Moves the scan line from its own position down by the screen height in pixels, keeping x
        // fixed; with RESTART it jumps back to the top every 2000 ms.
        Animation animation = new TranslateAnimation(0, 0, 0, ViewUtils.screenHeight);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanView.startAnimation(animation);
        AsyncTaskRunner.execute(new IndexedTask(5, this, path));

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishing here destroys this screen, so onDestroy deletes the photo and cache files
            // once the camera screen has been opened again.
            case R.id.fl_back_bottom:
                Intent intent = new Intent(this, SgxCameraActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.fl_translation: {
                Bundle bundle = new Bundle();
                String sourceCodeFrom = sourceCode;
                String sourceNameFrom = targetName;
                StringBuilder originalBuilder = new StringBuilder();
                // The OCR text comes only from the first read result. Words are set apart as the
                // line's own text sets them (by a space, or by nothing as in Chinese), and each line
                // ends with a newline. With no result, or a failed one, the text passed on is empty.
                if (ocrResult != null && ocrResult.success) {
                    RReadResult readResult = ocrResult.data.getAnalyzeResult().getReadResults().get(0);
                    for (RLine rLine: readResult.getLines()) {
                        String separator = "";
                        for (RWord rWord: rLine.getWords()) {
                            originalBuilder.append(separator).append(rWord.getText());
                            // The separator is set only after a word is added, so no line starts
                            // with one. For example, line text "hello world" with words hello and
                            // world gives "hello world\n".
                            separator = rLine.getText().contains(" ") ? " " : "";
                        }
                        originalBuilder.append("\n");
                    }
                }
                String originalCameraText = originalBuilder.toString();
                String targetCameraText = "";
                String originalCameraCode = targetCode;
                String targetCameraCode = sourceName;
                // The first argument is always 0, and the constructor takes the codes and names by
                // position, so their order must match the bean's parameter list.
                SgxSpeechTranslationBean bean = new SgxSpeechTranslationBean(
                        0,
                        sourceCodeFrom,
                        sourceNameFrom,
                        originalCameraText,
                        originalCameraCode,
                        targetCameraCode,
                        targetCameraText
                );
                bundle.putParcelable("bean_key", bean);
                Intent translationIntent = new Intent(this, SgxCameraResultActivity.class);
                // The bean is nested two levels deep, so the result screen must read "bundle_key"
                // first and then "bean_key".
                translationIntent.putExtra("bundle_key", bundle);
                startActivity(translationIntent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("photo_bundle");
        photoPath = bundle.getString("photo_file_path");
        // API 33 adds the typed getParcelable overload; older releases only have the untyped one,
        // which is deprecated from 33 on.
        if (Build.VERSION.SDK_INT >= 33) {
            photoUri = bundle.getParcelable("photo_uri", Uri.class);
        } else {
            photoUri = bundle.getParcelable("photo_uri");
        }

        File cacheFile = FileSizeFormatter.createOutputFile(this);
        if (cacheFile == null) {
            // finish() does not leave onCreate, so the steps below still run, with cachePath left
            // null.
            finish();
        }
        if (cacheFile != null) {
            cachePath = cacheFile.getAbsolutePath();
        }

        setContentView(R.layout.sgx_activity_camera_preview);
        photoView = findViewById(R.id.iv_photo);
        scanView = findViewById(R.id.photo_scan);
        bottomControl = findViewById(R.id.ll_bottom_control);
        languageSwitch = findViewById(R.id.preview_bar);
        languageSwitch.setSwitchType(SgxSwitchEnum.PHOTO);
        backButton = findViewById(R.id.fl_back_bottom);
        translationButton = findViewById(R.id.fl_translation);
        languageSwitch.setListener(new LanguageSwitchListener(this));
        // The language codes and names are read once here, so the values sent by the translate
        // button are the ones captured at creation.
        sourceCode = languageSwitch.getCodeFrom();
        targetCode = languageSwitch.getCodeTo();
        sourceName = languageSwitch.codeFromName;
        targetName = languageSwitch.codeToName;

        if (TextUtils.isEmpty(photoPath)) {
            // With no photo path, the preview task runs instead of the image load and the scan
            // animation.
            AsyncTaskRunner.execute(new PreviewEmptyTask(3, this));
        } else {
            Glide.with(photoView)
                    .load(new File(photoPath))
                    .into(photoView);
            startScanAnimation(cachePath);
        }

        translationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The top back button gets its own listener, separate from the bottom back button that
        // onClick handles.
        findViewById(R.id.fl_back).setOnClickListener(new PreviewBackListener(0, this));

        FrameLayout flBack = findViewById(R.id.fl_back);
        SgxViewExtensionsKt.addTouchChildTransparencyListener(flBack);
        SgxViewExtensionsKt.addTouchChildTransparencyListener(translationButton);
        SgxViewExtensionsKt.addTouchChildTransparencyListener(backButton);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the two local files are removed. The file.delete() result is ignored, so a file
        // that is already gone causes no error.
        if (photoPath != null) {
            File file = new File(photoPath);
            file.delete();
        }
        if (cachePath != null) {
            File file = new File(cachePath);
            file.delete();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared without masking, so only a first-finger ACTION_DOWN toggles the
        // image.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (ocrResult == null) {
                    // Returning false leaves the touch unconsumed until an OCR result exists.
                    return false;
                }
                showingOriginal = !showingOriginal;
                if (showingOriginal) {
                    // Each toggle reloads the file from disk through Glide rather than keeping
                    // both images in memory.
                    Glide.with(photoView)
                            .load(new File(photoPath))
                            .into(photoView);
                } else {
                    Glide.with(photoView)
                            .load(new File(cachePath))
                            .into(photoView);
                }

                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }
}
