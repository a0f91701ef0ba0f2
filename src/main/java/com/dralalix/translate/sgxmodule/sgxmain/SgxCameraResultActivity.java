/*
 * Reads a parcelled translation bean from the launching intent and shows its source text in one
 * padded text view.
 */
package com.dralalix.translate.sgxmodule.sgxmain;

import android.os.Bundle;
import android.widget.TextView;

import com.dralalix.translate.BaseActivity;
import com.dralalix.translate.sgxtranslation.sgxlanguage.SgxSpeechTranslationBean;

/**
 * Shows the text read from a photo, as the preview hands it on under "bundle_key" / "bean_key".
 */
public class SgxCameraResultActivity extends BaseActivity {
    public SgxSpeechTranslationBean bean;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        // Setting the app's class loader lets the bundle find SgxSpeechTranslationBean's CREATOR
        // when it unparcels the bean.
        bundle.setClassLoader(getClassLoader());
        bean = bundle.getParcelable("bean_key");
        TextView textView = new TextView(this);
        textView.setPadding(48, 96, 48, 48);
        textView.setTextSize(18);
        textView.setText(bean.sourceText);
        setContentView(textView);
    }
}
