/*
 * Robolectric tests of the login screen against the server from startStandIn. They cover consent
 * gating, a cancelled auth and the two policy links. JUnit builds a new instance for each test, so
 * every test gets a fresh activity and server. AuthTask.answerCancel is shared static state, which
 * is why the @After method resets it between tests.
 */
package com.dralalix.translate

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import com.alipay.sdk.app.AuthTask
import com.dralalix.translate.sgxmodule.sgxsettings.SgxAlipayLoginActivity
import com.dralalix.translate.sgxutils.sgxnetwork.privacyUrl
import com.dralalix.translate.sgxutils.sgxnetwork.userAgreementUrl
import com.timepreface.translate.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlipayLoginTest {
    /**
     * server.users is keyed by the device digest and server.server counts requests; the tests use
     * both to tell whether a login reached the backend.
     */
    private val server = startStandIn()
    private val activity = Robolectric.buildActivity(SgxAlipayLoginActivity::class.java).setup().get()

    @After
    fun answerApproval() {
        AuthTask.answerCancel = false
    }

    /**
     * The consent state is visible only through the checkbox icon, so this reads the drawable
     * resource it was created from.
     */
    private fun iconId() = shadowOf(activity.checkImage.drawable).createdFromResId

    @Test
    fun consentedLoginReachesTheBackendWithDigestAndAuthCode() {
        assertEquals(R.drawable.icon_ali_login_un_selected, iconId())
        // Without consent, the login tap shows the agree-first toast and sends no request.
        activity.alipayLoginLayout.performClick()
        assertEquals(activity.getString(R.string.app_agree_privacy_first), ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.server.requestCount)

        // The checkbox and the agreement text toggle the same consent: on, then off, then on again
        // before logging in.
        activity.checkImage.performClick()
        assertEquals(R.drawable.icon_ali_login_selected, iconId())
        activity.agreePrivacyText.performClick()
        assertEquals(R.drawable.icon_ali_login_un_selected, iconId())
        activity.agreePrivacyText.performClick()

        activity.alipayLoginLayout.performClick()
        // A successful login finishes the activity, and the stored user must hold a lowercase-hex
        // auth code under the activity's digest.
        waitUntil { activity.isFinishing }
        val user = server.users[DigestUtils.getDigest(activity)]!!
        assertTrue(user["authCode"].asString.matches(Regex("[0-9a-f]+")))
        assertEquals(activity.getString(R.string.app_login_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelledAuthShowsTheResult() {
        // checked is set directly to skip the consent clicks. A cancelled auth must produce an
        // auth-failed toast containing the result code, and no request to the server.
        AuthTask.answerCancel = true
        activity.checked = true
        activity.alipayLoginLayout.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("6001") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.common_auth_failed)))
        assertEquals(0, server.server.requestCount)
    }

    @Test
    fun eachLinkOpensItsPageAndBackCloses() {
        val text = activity.privacyPolicyText.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        // Only the two titles in 《》 are links, in this order, and each has a colour span starting
        // where its link starts.
        assertEquals(listOf("《隐私政策》", "《用户协议》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        assertEquals(links.map { text.getSpanStart(it) }, colours.map { text.getSpanStart(it) })
        // Links and URLs are paired by position: the first opens privacyUrl, the second
        // userAgreementUrl, each as an ACTION_VIEW intent.
        links.zip(listOf(privacyUrl, userAgreementUrl)).forEach { (link, url) ->
            link.onClick(activity.privacyPolicyText)
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to url, opened.action to opened.dataString)
        }
        activity.backLayout.performClick()
        assertTrue(activity.isFinishing)
    }
}
