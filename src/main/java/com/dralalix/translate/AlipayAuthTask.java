/*
 * Posts this device's digest and an Alipay auth code to the backend's user/alipay/login and waits
 * for the answer. It stores the answer's data object as JSON text under the key "user" in the
 * USER_PREFS preferences, then reports the outcome on the login screen. run blocks on the HTTP
 * call; only the toast and finish are handed to the UI thread through runOnUiThread. The screen
 * closes only after a successful login, so a failure leaves it open for another try.
 */
package com.dralalix.translate;

import android.content.Context;

import com.dralalix.translate.sgxmodule.sgxsettings.SgxAlipayLoginActivity;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.dralalix.translate.sgxutils.sgxnetwork.SgxNetworkKt;
import com.google.gson.JsonObject;
import com.timepreface.translate.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs in at the app's backend with this device's digest and Alipay's auth code, keeps the user it
 * answers and closes the login screen.
 */
public class AlipayAuthTask implements Runnable {
    /**
     * Name of the private preferences file written below; the user record sits under the key
     * "user".
     */
    public static final String USER_PREFS = "sgx_user";
    private final SgxAlipayLoginActivity activity;
    private final String digest;
    private final String authCode;
    public final int index;

    public AlipayAuthTask(SgxAlipayLoginActivity activity, String digest, String authCode, int index) {
        this.activity = activity;
        this.digest = digest;
        this.authCode = authCode;
        this.index = index;
    }

    @Override
    public void run() {
        Request request = new Request.Builder().url(SgxNetworkKt.getAppServerUrl() + "user/alipay/login")
                .post(new FormBody.Builder().add("digest", digest).add("authCode", authCode).build()).build();
        String message;
        boolean success = false;
        try (Response response = SgxNetworkKt.getOkHttpClient().newCall(request).execute()) {
            // The body is read before the status check, so a non-200 answer's text becomes the
            // exception message shown in the toast.
            String body = response.body().string();
            if (response.code() != 200) {
                throw new IOException(body);
            }
            // If the body is not JSON or has no "data" object, Gson throws or user is null and
            // toString throws; either RuntimeException is caught below as a failed login.
            JsonObject user = SgxNetworkKt.getGson().fromJson(body, JsonObject.class).getAsJsonObject("data");
            activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString("user", user.toString()).apply();
            message = activity.getString(R.string.app_login_success);
            success = true;
        } catch (IOException | RuntimeException e) {
            // Network and parse errors both end here, with the exception message appended to the
            // failure text.
            message = activity.getString(R.string.common_auth_failed) + e.getMessage();
        }
        // Copied into effectively final locals so the lambda can capture them, since message and
        // success are assigned in more than one branch.
        String shown = message;
        boolean loggedIn = success;
        activity.runOnUiThread(() -> {
            SgxToastUtilKt.showToastShort(activity, shown);
            if (loggedIn) {
                activity.finish();
            }
        });
    }
}
