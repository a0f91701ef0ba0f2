/*
 * Document-translation screen that steps through four states held in status, with
 * updateViewsForStatus making the views match the current state. A single action button opens the
 * system file picker, starts translating or cancels, depending on the state. Picker results
 * (request 4096) go to DocumentResultTask. Starting a translation runs DocumentTranslateTask or
 * IndexedTask 6, depending on whether uploadResult has a file digest, and starts a countdown timer
 * kept in timerHolder. The cancelled flag is set on user cancel and on destroy and cleared when a
 * translation starts. The history list is rebuilt from SgxDocumentDbHelper on every resume. The
 * language pair starts at Chinese to English and can only be swapped in place.
 */
package com.dralalix.translate.sgxmodule.sgxdoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dralalix.translate.app.SgxApp;
import com.dralalix.translate.DocumentResultTask;
import com.dralalix.translate.DigestUtils;
import com.dralalix.translate.HistoryItemClickListener;
import com.dralalix.translate.DocumentBackListener;
import com.dralalix.translate.DocumentTranslateTask;
import com.dralalix.translate.BaseActivity;
import com.dralalix.translate.AsyncTaskRunner;
import com.dralalix.translate.IndexedTask;
import com.dralalix.translate.DocumentTimerCallback;
import com.dralalix.translate.sgxdb.SgxDocumentDbHelper;
import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxDocumentDbBean;
import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxUploadFileResultBean;
import com.dralalix.translate.sgxui.SgxProgressLoading;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.dralalix.translate.sgxutils.SgxViewExtensionsKt;
import com.dralalix.translate.FileSizeFormatter;
import com.dralalix.translate.ViewUtils;
import com.timepreface.translate.R;
import com.youdao.sdk.app.Language;

import java.util.Collections;
import java.util.List;

public class SgxDocumentActivity extends BaseActivity implements View.OnClickListener {

    public FrameLayout uploadButton, documentLayout;
    public TextView fileSizeText, fileNameText, actionText, progressText, formatTipText;
    public ImageView deleteButton, fileIcon;
    public ProgressBar translateProgress;
    public LinearLayoutCompat historyList, actionLayout, historyContainer;
    public TextView manageHistoryText;
    public ProgressBar progressBar;
    public SgxProgressLoading loadingDialog;
    public LinearLayoutCompat contentLayout;
    public FrameLayout switchButton;
    public TextView leftLanguageView, rightLanguageView;
    /**
     * Defaults come from the Youdao SDK Language constants; the swap button exchanges code and
     * name together so each pair stays matched.
     */
    public String sourceCode = Language.CHINESE.getCode();
    public String targetCode = Language.ENGLISH.getCode();
    public String sourceName = Language.CHINESE.getName();
    public String targetName = Language.ENGLISH.getName();
    /**
     * Holds at most one live timer; each state change cancels the held timer before another
     * starts, so two countdowns never run at once.
     */
    public TimerHolder timerHolder;

    /**
     * Not assigned in this class; when it is null, or its digest is empty, starting a translation
     * runs DocumentTranslateTask.
     */
    public SgxUploadFileResultBean uploadResult;

    /**
     * INIT and TRANSLATE_FINISH share one layout (upload prompt), SELECTED shows the chosen file,
     * and STAT_TRANSLATE keeps the file view while showing progress.
     */
    public enum StatusEnum {
        STATE_INIT,
        STATE_SELECTED,
        STATE_STAT_TRANSLATE,
        STATE_TRANSLATE_FINISH
    }

    public StatusEnum status = StatusEnum.STATE_INIT;
    /**
     * Set when the picker is launched, not when a file comes back, so it stays true even if the
     * user backs out of the picker.
     */
    public boolean hasPickedFile = false;

    public enum FileTypeEnum {
        DOC,
        DOCX,
        PDF
    }

    /**
     * Only chooses the icon shown in the SELECTED state; any type other than DOC and DOCX shows
     * the PDF icon.
     */
    public FileTypeEnum fileType = FileTypeEnum.PDF;
    public String fileName, fileTitle;
    public long fileSize; // byte 单位
    public Uri fileUri;
    public boolean cancelled = false;


    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sgx_activity_document);
        // Must come before updateViewsForStatus further down, which reads timerHolder.timer.
        timerHolder = new TimerHolder();
        // Created here because onResume, which runs right after onCreate, queries it.
        dbHelper = new SgxDocumentDbHelper(this);

        setStatusBarStyleAndFullScreen(true);

        uploadButton = findViewById(R.id.fl_upload_doc);
        documentLayout = findViewById(R.id.ll_document);
        fileSizeText = findViewById(R.id.tv_file_size);
        fileNameText = findViewById(R.id.tv_file_name);
        deleteButton = findViewById(R.id.iv_delete);
        fileIcon = findViewById(R.id.iv_file_icon);
        formatTipText = findViewById(R.id.tv_format_tip);
        actionLayout = findViewById(R.id.ll_translate_action);
        actionText = findViewById(R.id.tv_translate_action);
        translateProgress = findViewById(R.id.pb_translate);
        historyList = findViewById(R.id.ll_history_list);
        historyContainer = findViewById(R.id.ll_history_content);
        manageHistoryText = findViewById(R.id.tv_action_manage_history);
        progressText  =findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        loadingDialog = SgxProgressLoading.Companion.create(this, false);
        contentLayout = findViewById(R.id.lan_content);
        switchButton = findViewById(R.id.fl_middle_switch);
        leftLanguageView = findViewById(R.id.middle_left);
        rightLanguageView = findViewById(R.id.middle_right);

        findViewById(R.id.fl_back).setOnClickListener(new DocumentBackListener(0, this));

        FrameLayout flBack = findViewById(R.id.fl_back);
        SgxViewExtensionsKt.addTouchChildTransparencyListener(flBack);
        SgxViewExtensionsKt.addTouchChildTransparencyListener(switchButton);
        actionLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        manageHistoryText.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        SgxViewExtensionsKt.addTouchChildTransparencyListenerV(manageHistoryText, Collections.singletonList(manageHistoryText), 0.6f);
        SgxViewExtensionsKt.addTouchChildTransparencyListenerV(deleteButton, Collections.singletonList(deleteButton), 0.6f);

        rightLanguageView.setOnClickListener(this);
        leftLanguageView.setOnClickListener(this);

        // Forces the initial layout; fields such as fileName are still unset, which is fine
        // because INIT does not read them.
        status = StatusEnum.STATE_INIT;
        updateViewsForStatus();

        leftLanguageView.setText(sourceName);
        rightLanguageView.setText(targetName);

    }

    /**
     * Opened in onCreate and closed in onDestroy; onResume relies on it being open.
     */
    public SgxDocumentDbHelper dbHelper;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
        // Marks the work as cancelled, the same as a user cancel, so a translation still running
        // sees the screen as gone.
        cancelled = true;
        if (timerHolder.timer != null) {
            timerHolder.timer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        List<SgxDocumentDbBean> documentDbBeans = dbHelper.homeQueryTranslation();
        // When the query returns nothing, old rows are not removed but the whole container is
        // hidden.
        historyContainer.setVisibility(documentDbBeans.isEmpty() ? View.GONE : View.VISIBLE);
        if (!documentDbBeans.isEmpty()) {
            // Cleared before re-adding so repeated resumes do not duplicate rows.
            historyList.removeAllViews();
            for (SgxDocumentDbBean documentDbBean: documentDbBeans) {
                // Inflated with a null parent, so the item's root layout params are dropped and
                // addView supplies default ones.
                View historyView = LayoutInflater.from(this).inflate(R.layout.sgx_item_document_history, null);
                TextView textView = historyView.findViewById(R.id.tv_translate);
                String sourceLanguageName = documentDbBean.getNameFromCode(documentDbBean.getSrcLanguage());
                String targetLanguageName = documentDbBean.getNameFromCode(documentDbBean.getTargetLanguage());
                textView.setText(sourceLanguageName + " - " + targetLanguageName);
                ImageView imageView = historyView.findViewById(R.id.iv_file_icon);
                imageView.setImageResource(documentDbBean.getFileTypeImageIdByType());
                TextView fileNameText = historyView.findViewById(R.id.tv_file_name);
                fileNameText.setText(documentDbBean.getFileName());
                historyView.setOnClickListener(new HistoryItemClickListener(1, this, documentDbBean));
                historyList.addView(historyView);

                // Each entry adds two children, the row and a 10 dp spacer, so three records give
                // six children, the last one a trailing spacer.
                View spaceView = new View(this, null);
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        ViewUtils.dp2px(this, 10)
                );
                historyList.addView(spaceView, params);
            }
        }
    }

    public final void updateViewsForStatus() {
        switch (status) {
            case STATE_INIT:
            case STATE_TRANSLATE_FINISH:
                // INIT and TRANSLATE_FINISH leave deleteButton as it is; only SELECTED shows it
                // and STAT_TRANSLATE hides it.
                documentLayout.setVisibility(View.GONE);
                uploadButton.setVisibility(View.VISIBLE);
                formatTipText.setVisibility(View.VISIBLE);
                actionText.setText(R.string.app_upload_local_document);
                translateProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (timerHolder.timer != null) {
                    timerHolder.timer.cancel();
                }
                progressBar.setProgress(0);
                actionLayout.setBackgroundResource(R.drawable.shape_r10_c_157aff);
                actionText.setTextColor(getColor(R.color.c_ffffff));
                break;
            case STATE_SELECTED:
                documentLayout.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.GONE);
                formatTipText.setVisibility(View.GONE);
                fileNameText.setText(fileName);
                // human-readable file size
                long sizeInMb = fileSize / 1048576L;
                double sizeInBytes = fileSize;
                String unit = FileSizeFormatter.unitOf(fileSize);
                String sizeText;
                if (sizeInMb > 9999L) {
                    // Above 999 MB the truncated MB count is divided by 1024, so 2,000 MB passes
                    // 1.953… to the formatter. The unit text comes separately from unitOf.
                    sizeText = FileSizeFormatter.largeFractionFormat.format(sizeInMb / 1024.0);
                } else if (sizeInMb > 999L) {
                    sizeText = FileSizeFormatter.fractionFormat.format(sizeInMb / 1024.0);
                } else if (sizeInMb > 1L) {
                    // For 2 to 999 MB the whole MB count is shown, so 5,242,880 bytes gives 5.
                    sizeText = FileSizeFormatter.integerFormat.format(sizeInMb);
                } else if (fileSize > 1024000L) {
                    sizeText = FileSizeFormatter.fractionFormat.format(sizeInBytes / 1048576.0);
                } else if (fileSize > 1024L) {
                    sizeText = FileSizeFormatter.integerFormat.format(fileSize / 1024L);
                } else if (fileSize > 1000L) {
                    // Covers 1001 to 1024 bytes, shown as a fraction of 1024; for example, 1,010
                    // bytes passes about 0.986.
                    sizeText = FileSizeFormatter.fractionFormat.format(sizeInBytes / 1024.0);
                } else {
                    sizeText = FileSizeFormatter.integerFormat.format(fileSize);
                }
                fileSizeText.setText(sizeText + " " + unit);
                actionText.setText(R.string.app_start_translate);
                fileIcon.setImageResource(
                        fileType == FileTypeEnum.DOC
                                ? R.drawable.icon_doc
                                : fileType == FileTypeEnum.DOCX ? R.drawable.icon_docx : R.drawable.icon_pdf
                );
                translateProgress.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (timerHolder.timer != null) {
                    timerHolder.timer.cancel();
                }
                progressBar.setProgress(0);
                actionLayout.setBackgroundResource(R.drawable.shape_r10_c_157aff);
                actionText.setTextColor(getColor(R.color.c_ffffff));
                break;
            // Only the progress parts change; documentLayout and uploadButton keep the visibility
            // they had in SELECTED.
            case STATE_STAT_TRANSLATE:
                // Clears the flag so the new translation does not start out marked as cancelled.
                cancelled = false;
                translateProgress.setVisibility(View.VISIBLE);
                actionText.setText(R.string.app_cancel_translate);
                deleteButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // The callback gets the activity itself, so the timer can reach its views and
                // state.
                DocumentCountDownTimer timer = new DocumentCountDownTimer(
                        new DocumentTimerCallback(this)
                );
                // The new timer is built before the old one is cancelled, then replaces it in the
                // holder.
                if (timerHolder.timer != null) {
                    timerHolder.timer.cancel();
                }
                timerHolder.timer = timer;
                timer.start();
                actionLayout.setBackgroundResource(R.drawable.shape_r10_c_157aff_stock_2);
                actionText.setTextColor(getColor(R.color.c_1));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete: {
                // Going back to INIT hides the file view and cancels any timer; fileName, fileSize
                // and fileUri keep their old values until the next pick.
                status = StatusEnum.STATE_INIT;
                updateViewsForStatus();
            }
            break;
            case R.id.ll_translate_action: {
                // One button drives the flow: INIT opens the picker, SELECTED starts translating,
                // and translating cancels. After a finished translation it opens the picker again.
                if (status == StatusEnum.STATE_INIT || status == StatusEnum.STATE_TRANSLATE_FINISH) {
                    Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                    chooseFile.setType("*/*");
                    String[] mimeTypes = {
                            "application/pdf",
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    };
                    chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(chooseFile, 4096);
                    hasPickedFile = true;
                } else if (status == StatusEnum.STATE_SELECTED) {
                    // The state and views switch first, so the progress timer is already running
                    // when the work is queued.
                    status = StatusEnum.STATE_STAT_TRANSLATE;
                    updateViewsForStatus();
                    SgxUploadFileResultBean uploadFileResult = this.uploadResult;
                    // When uploadResult is non-null, getData() is called on it directly.
                    if (uploadFileResult == null || TextUtils.isEmpty(uploadFileResult.getData().getFileDigest())) {
                        AsyncTaskRunner.enqueue(new DocumentTranslateTask(this, 0));
                    } else {
                        // The digest passed to IndexedTask 6 comes from the application instance,
                        // not from uploadResult.
                        String digest = DigestUtils.getDigest(SgxApp.instance);
                        AsyncTaskRunner.submit(new IndexedTask(6, this, digest));
                    }
                } else if (status == StatusEnum.STATE_STAT_TRANSLATE) {
                    // Set before the state change so the flag is already up when INIT cancels the
                    // timer.
                    cancelled = true;
                    status = StatusEnum.STATE_INIT;
                    updateViewsForStatus();
                }
            }
            break;
            case R.id.tv_action_manage_history: {
                startActivity(new Intent(this, SgxDocumentHistoryActivity.class));
            }
            break;
            // Neither language label changes anything; both only show a short toast.
            case R.id.middle_left:
            case R.id.middle_right: {
                SgxToastUtilKt.showToastShort(this, getString(R.string.app_more_trans_language_to_wait));
            }
            break;
            case R.id.fl_middle_switch: {
                // The swap only changes these fields and the two labels; nothing is stored or sent
                // at this point.
                String from = sourceCode;
                sourceCode = targetCode;
                targetCode = from;
                String fromName = sourceName;
                sourceName = targetName;
                targetName = fromName;
                leftLanguageView.setText(sourceName);
                rightLanguageView.setText(targetName);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final boolean useDefaultStatusBar() {
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that was closed without a choice leaves status unchanged; only request 4096
        // with RESULT_OK hands the returned intent to DocumentResultTask.
        if (requestCode == 4096 && resultCode == RESULT_OK) {
            // analyse file
            DocumentResultTask analyseFileTask = new DocumentResultTask(3, this, data);
            AsyncTaskRunner.submit(analyseFileTask);
        }
    }
}
