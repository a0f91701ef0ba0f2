/*
 * Opens the privacy policy page, using the address given by the network helper, in whatever app
 * handles a VIEW intent for that address, such as a browser.
 */
package com.dralalix.translate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dralalix.translate.sgxutils.sgxnetwork.SgxNetworkKt;

/**
 * The privacy policy link: opens its page.
 */
public class PrivacySpanClickListener implements View.OnClickListener {
    private final Activity activity;

    public PrivacySpanClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SgxNetworkKt.getPrivacyUrl())));
    }
}
