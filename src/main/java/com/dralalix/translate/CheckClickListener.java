/*
 * Toggles the login screen's consent flag on each tap and redraws the icon;
 * AlipayLoginClickListener reads the same flag before starting Alipay auth.
 */
package com.dralalix.translate;

import android.view.View;

import com.dralalix.translate.sgxmodule.sgxsettings.SgxAlipayLoginActivity;

/**
 * The consent check icon: flips the consent and its icon.
 */
public class CheckClickListener implements View.OnClickListener {
    private final SgxAlipayLoginActivity activity;

    public CheckClickListener(SgxAlipayLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checked = !activity.checked;
        activity.updateCheckIcon();
    }
}
