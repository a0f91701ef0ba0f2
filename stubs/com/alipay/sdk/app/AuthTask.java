package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (a sign-in service, not rebuilt here). It approves each
 * request with an auth code derived from the auth info it was given; a test can make it answer a
 * cancel through answerCancel.
 */
public class AuthTask {
    public static volatile boolean answerCancel;

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerCancel) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        } else {
            String authCode = Integer.toHexString(authInfo.hashCode());
            result.put("resultStatus", "9000");
            result.put("memo", "处理成功");
            result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"" + authCode + "\"&user_id=\"2088" + authCode + "\"");
        }
        return result;
    }
}
