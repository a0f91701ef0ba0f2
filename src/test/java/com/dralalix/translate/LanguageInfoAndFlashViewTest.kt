/*
 * Robolectric tests of two separate parts: fetching and parsing the language list from the server
 * started by startStandIn, and the moving shine on the pay banner view.
 */
package com.dralalix.translate

import android.os.Looper
import android.widget.FrameLayout
import com.dralalix.translate.sgxtranslation.sgxtext.sgxstorage.SgxTranslationInfo
import com.dralalix.translate.sgxui.SgxPayFlashView
import com.timepreface.translate.R
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageInfoAndFlashViewTest {

    @Test
    fun languageListIsParsedAndStamped() {
        val server = startStandIn()
        // The list is requested for the "en" display language. It is parsed into a map from
        // language code to an entry with name, native name and text direction.
        val info = SgxTranslationInfo.getLanguageInfo("en")
        assertEquals("en", info.nameLanguage)
        assertEquals("English", info.translation!!["en"]!!.nativeName)
        assertEquals("rtl", info.translation!!["ar"]!!.dir)
        assertEquals("Arabic", info.translation!!["ar"]!!.name)

        // With languageInfoUrl pointing at a missing path, getLanguageInfo throws an IOException
        // whose message is "not found".
        SgxTranslationInfo.languageInfoUrl = server.url("/no-such-list")
        val error = runCatching { SgxTranslationInfo.getLanguageInfo() }.exceptionOrNull()
        assertTrue(error is IOException)
        assertEquals("not found", error!!.message)
    }

    @Test
    fun bannerShineSweepsUntilStopped() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val view = SgxPayFlashView(activity, null)
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        shadowOf(Looper.getMainLooper()).idle()
        // The banner measures to the screen width plus dp_8.
        val width = activity.resources.displayMetrics.widthPixels + activity.resources.getDimension(R.dimen.dp_8).toInt()
        assertEquals(width, view.measuredWidth)

        view.startFlash()
        // Half a second into the animation, the shine lies within two shine widths of the banner
        // on either side and the animator is still running.
        view.flashAnimator.currentPlayTime = 500
        val flashWidth = view.flashBitmap.width
        assertTrue(view.animating)
        assertTrue(view.flashX > view.bannerX - 2 * flashWidth && view.flashX < view.bannerX + width + 2 * flashWidth)
        assertTrue(view.flashAnimator.isRunning)

        // Stopping drops the animator and clears the animating flag.
        view.stopFlash()
        assertNull(view.flashAnimator)
        assertFalse(view.animating)
    }
}
