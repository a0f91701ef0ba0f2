package com.dralalix.translate;

import com.dralalix.translate.sgxmodule.sgxsettings.SgxAlipayLoginActivity;

/**
 * The "agree" text beside the check icon: flips the consent, as the icon does.
 */
public class PrivacyTextClickListener extends CheckClickListener {

    public PrivacyTextClickListener(SgxAlipayLoginActivity activity) {
        super(activity);
    }
}
