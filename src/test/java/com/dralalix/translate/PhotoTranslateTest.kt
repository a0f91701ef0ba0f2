/*
 * Runs the photo translation flow under Robolectric against a local server. The camera screen's
 * capture click must start an image-capture intent; the test writes a PNG resource into the
 * camera's photo file and delivers RESULT_OK. It then builds the preview screen from the intent
 * the camera started next, and checks the OCR words, the cached image, the language swap and the
 * hand-off to the result screen. A second test opens the preview with an empty photo path and
 * expects a toast and a finished screen.
 */
package com.dralalix.translate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.TextView
import com.dralalix.translate.sgxcamera.SgxCameraActivity
import com.dralalix.translate.sgxcamera.SgxMicroSoftCameraPreviewActivity
import com.dralalix.translate.sgxmodule.sgxmain.SgxCameraResultActivity
import com.timepreface.translate.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTranslateTest {

    @Test
    fun photoIsReadTranslatedFlippedAndHandedOn() {
        // Starts the local server and points the app's OCR, translator, language list, backend and
        // speech addresses at it, so reading the photo runs tesseract on this machine.
        startStandIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(SgxCameraActivity::class.java).setup().get()
        camera.findViewById<android.view.View>(R.id.fl_take_photo)!!.performClick()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // Robolectric runs no camera app, so the test fills the activity's photoFile itself before
        // handing back RESULT_OK with no data.
        javaClass.getResourceAsStream("/photo_words.png")!!.use { camera.photoFile.writeBytes(it.readBytes()) }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)

        // The preview gets exactly the extras the camera put on the intent it started after the
        // result.
        val preview = Robolectric.buildActivity(SgxMicroSoftCameraPreviewActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        // The server answers a read with 202 and an Operation-Location to fetch later, so
        // ocrResult arrives afterwards; waitUntil idles the main looper until it is set.
        waitUntil { preview.ocrResult != null }
        assertTrue(preview.ocrResult.success)
        val words = preview.ocrResult.data.analyzeResult!!.readResults[0].lines.flatMap { line -> line.words.map { it.text } }
        assertEquals(listOf("HELLO", "WORLD"), words)
        // The bytes at cachePath differ from the photo's, so the preview wrote a changed copy
        // instead of reusing the photo file.
        assertFalse(File(preview.cachePath).readBytes().contentEquals(File(preview.photoPath).readBytes()))
        assertEquals(android.view.View.VISIBLE, preview.bottomControl.visibility)

        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertFalse(preview.showingOriginal)

        preview.languageSwitch.swapView.performClick()
        // After the swap, zh-Hans is the source and en the target, each with its Chinese name.
        assertEquals(listOf("zh-Hans", "en", "中文", "英文"), listOf(preview.sourceCode, preview.targetCode, preview.sourceName, preview.targetName))
        preview.translationButton.performClick()
        val result = Robolectric.buildActivity(SgxCameraResultActivity::class.java, shadowOf(preview).nextStartedActivity).setup().get()
        val shown = result.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("HELLO WORLD\n", shown.text.toString())
        preview.backButton.performClick()
        // Back must start the camera screen again and finish the preview.
        assertEquals(SgxCameraActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
        assertTrue(preview.isFinishing)
    }

    @Test
    fun noPhotoPathClosesTheScreen() {
        val bundle = Bundle().apply { putString("photo_file_path", "") }
        val intent = Intent(RuntimeEnvironment.getApplication(), SgxMicroSoftCameraPreviewActivity::class.java).putExtra("photo_bundle", bundle)
        val preview = Robolectric.buildActivity(SgxMicroSoftCameraPreviewActivity::class.java, intent).setup().get()
        // The preview may only finish after looper work runs, so the test waits instead of
        // checking at once.
        waitUntil { preview.isFinishing }
        assertEquals(preview.getString(R.string.app_photo_not_found), ShadowToast.getTextOfLatestToast())
    }
}
