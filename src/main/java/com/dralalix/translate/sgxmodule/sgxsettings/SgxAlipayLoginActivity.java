/*
 * Shows the Alipay login screen and handles the result of its authorization. It binds the back
 * button, consent checkbox image, consent text and login button to click listeners that receive
 * this activity. It builds the privacy line as one styled text and draws the checkbox from the
 * checked flag. The authorization result arrives later as a message on the main-thread handler,
 * which either starts AlipayAuthTask with the returned auth code or shows a failure toast.
 */
package com.dralalix.translate.sgxmodule.sgxsettings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralalix.translate.AlipayAuthTask;
import com.dralalix.translate.AlipayLoginClickListener;
import com.dralalix.translate.AsyncTaskRunner;
import com.dralalix.translate.BaseActivity;
import com.dralalix.translate.CheckClickListener;
import com.dralalix.translate.DigestUtils;
import com.dralalix.translate.DocumentBackListener;
import com.dralalix.translate.PrivacySpanClickListener;
import com.dralalix.translate.PrivacyTextClickListener;
import com.dralalix.translate.UserAgreementSpanClickListener;
import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxAuthResult;
import com.dralalix.translate.sgxutils.SgxSpanUtils;
import com.timepreface.translate.R;

import java.util.Map;

public class SgxAlipayLoginActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;

    public LinearLayout alipayLoginLayout;
    public FrameLayout backLayout;
    public ImageView checkImage;
    public TextView privacyPolicyText;

    public TextView agreePrivacyText;

    /**
     * Consent state read by updateCheckIcon, so any change needs a call to that method for the
     * image to match; it starts false, so the screen opens unchecked.
     */
    public boolean checked = false;

    public final void updateCheckIcon() {
        checkImage.setImageResource(checked ? R.drawable.icon_ali_login_selected : R.drawable.icon_ali_login_un_selected);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message, which lets it show a Toast and start the task directly.
     */
    @SuppressLint("HandlerLeak")
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // 2 marks the result of the Alipay auth request
            if (msg.what == 2) {
                // msg.obj must be a Map<String, String>; any other type fails here with a
                // ClassCastException.
                @SuppressWarnings("unchecked") SgxAuthResult authResult = new SgxAuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();
                // Both values must match exactly; TextUtils.equals treats null as unequal to a
                // string, so a result missing either field takes the toast branch.
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    AsyncTaskRunner.execute(new AlipayAuthTask(SgxAlipayLoginActivity.this, DigestUtils.getDigest(SgxAlipayLoginActivity.this), authResult.getAuthCode(), 1));
                } else {
                    // The toast text is the failure message followed by the SgxAuthResult's string
                    // form.
                    Toast.makeText(SgxAlipayLoginActivity.this, getString(R.string.common_auth_failed) + authResult, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sgx_activity_alipay_login);
        backLayout = findViewById(R.id.fl_back);
        checkImage = findViewById(R.id.iv_check);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        agreePrivacyText = findViewById(R.id.text_agree_privacy);
        alipayLoginLayout = findViewById(R.id.ll_alipay_login);
        backLayout.setOnClickListener(new DocumentBackListener(8, this));
        checkImage.setOnClickListener(new CheckClickListener(this));
        agreePrivacyText.setOnClickListener(new PrivacyTextClickListener(this));
        alipayLoginLayout.setOnClickListener(new AlipayLoginClickListener(this));
        // Builds three segments on privacyPolicyText: the privacy text, set to colour r1 and
        // PrivacySpanClickListener; then content_3; then the user-agreement text, set to colour r1
        // and UserAgreementSpanClickListener; create() finishes the build.
        SgxSpanUtils sgxSpanUtils = new SgxSpanUtils(privacyPolicyText);
        sgxSpanUtils.append(getString(R.string.app_privacy_content_4_privacy));
        sgxSpanUtils.foregroundColor = getColor(R.color.r1);
        sgxSpanUtils.prepareClickSpan();
        sgxSpanUtils.clickSpan = new PrivacySpanClickListener(this);
        sgxSpanUtils.append(getString(R.string.app_privacy_content_3));
        sgxSpanUtils.append(getString(R.string.app_privacy_content_2_user_agreement));
        sgxSpanUtils.foregroundColor = getColor(R.color.r1);
        sgxSpanUtils.prepareClickSpan();
        sgxSpanUtils.clickSpan = new UserAgreementSpanClickListener(this);
        sgxSpanUtils.create();
        updateCheckIcon();
    }
}
