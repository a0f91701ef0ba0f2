package com.dralalix.translate;

import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.AuthTask;
import com.dralalix.translate.sgxmodule.sgxsettings.SgxAlipayLoginActivity;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.dralalix.translate.sgxutils.sgxnetwork.SgxNetworkKt;
import com.timepreface.translate.R;

import java.util.Map;

/**
 * The Alipay login button: without consent it only asks for it; with consent it asks Alipay for an
 * auth code on a worker thread and hands the result map to the screen's handler as message 2.
 */
public class AlipayLoginClickListener implements View.OnClickListener {
    private final SgxAlipayLoginActivity activity;

    public AlipayLoginClickListener(SgxAlipayLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.checked) {
            SgxToastUtilKt.showToastShort(activity, activity.getString(R.string.app_agree_privacy_first));
            return;
        }
        String authInfo = "apiname=com.alipay.account.auth&app_id=" + SgxNetworkKt.getAlipayAppId()
                + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                + "&pid=&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + System.currentTimeMillis();
        TaskExecutor.execute(() -> {
            Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
            activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 2, result));
        });
    }
}
