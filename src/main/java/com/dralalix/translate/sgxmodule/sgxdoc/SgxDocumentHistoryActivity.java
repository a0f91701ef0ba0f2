/*
 * Lists all stored documents from the database helper in a scroll view built in code. showRows
 * rebuilds the whole list from queryAll. Tapping a row is handed to a HistoryItemClickListener. A
 * row's delete action removes the database row, deletes the file at its path, and calls showRows
 * again so the list matches the table.
 */
package com.dralalix.translate.sgxmodule.sgxdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralalix.translate.BaseActivity;
import com.dralalix.translate.HistoryItemClickListener;
import com.dralalix.translate.sgxdb.SgxDocumentDbHelper;
import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxDocumentDbBean;
import com.timepreface.translate.R;

import java.io.File;

/**
 * Every translated document, newest first; a row opens its document and its delete button removes
 * the row and the file.
 */
public class SgxDocumentHistoryActivity extends BaseActivity {
    public LinearLayout historyList;
    public SgxDocumentDbHelper dbHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new SgxDocumentDbHelper(this);
        historyList = new LinearLayout(this);
        // The padding values are raw pixels, not dp.
        historyList.setOrientation(LinearLayout.VERTICAL);
        historyList.setPadding(32, 96, 32, 32);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(historyList);
        setContentView(scrollView);
        showRows();
    }

    public final void showRows() {
        // Clearing first lets showRows run again after a delete without duplicating rows.
        historyList.removeAllViews();
        for (SgxDocumentDbBean bean : dbHelper.queryAll()) {
            // Passing the parent with attach = false gives the row the list's layout params;
            // addView attaches it below.
            View row = LayoutInflater.from(this).inflate(R.layout.sgx_item_document_history, historyList, false);
            TextView languages = row.findViewById(R.id.tv_translate);
            // Codes that getNameFromCode does not recognise are shown as they are.
            languages.setText(bean.getNameFromCode(bean.getSrcLanguage()) + " - " + bean.getNameFromCode(bean.getTargetLanguage()));
            ImageView icon = row.findViewById(R.id.iv_file_icon);
            icon.setImageResource(bean.getFileTypeImageIdByType());
            TextView name = row.findViewById(R.id.tv_file_name);
            name.setText(bean.getFileName());
            row.setOnClickListener(new HistoryItemClickListener(1, this, bean));
            View delete = row.findViewById(R.id.tv_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(view -> {
                // The row goes first, then the file, then the list is rebuilt from the table, so
                // the deleted row disappears.
                dbHelper.delete(bean.getId());
                new File(bean.getFilePath()).delete();
                showRows();
            });
            historyList.addView(row);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closes the database the helper opened for this screen.
        dbHelper.close();
    }
}
