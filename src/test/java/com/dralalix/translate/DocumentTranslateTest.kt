/*
 * Robolectric tests of the document-translation screen. They cover picking a file, translating it
 * against the server from startStandIn, opening and deleting history, cancelling, the language
 * switch and the file-size text. pick writes a file to the cache, shares it through the app's
 * FileProvider, delivers it as an activity result, then waits until the activity shows it as
 * selected. Later steps therefore start from a settled selection.
 */
package com.dralalix.translate

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentActivity
import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentActivity.StatusEnum
import com.dralalix.translate.sgxmodule.sgxdoc.SgxDocumentHistoryActivity
import com.timepreface.translate.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentTranslateTest {
    private val activity = Robolectric.buildActivity(SgxDocumentActivity::class.java).setup().get()

    private fun pick(name: String, bytes: ByteArray) {
        val file = File(activity.cacheDir, name).apply { writeBytes(bytes) }
        val uri = FileProvider.getUriForFile(activity, "com.timepreface.translate.fileprovider", file)
        // The picked uri arrives as a successful result carrying the request code the activity
        // handles.
        activity.onActivityResult(4096, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil { activity.status == StatusEnum.STATE_SELECTED && activity.fileName == name }
    }

    @Test
    fun pickedDocumentIsTranslatedIntoHistory() {
        startStandIn()
        activity.actionLayout.performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The picker offers three MIME types, and a cancelled result leaves the screen in its
        // initial state.
        assertEquals(3, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.size)
        activity.onActivityResult(4096, Activity.RESULT_CANCELED, null)
        assertEquals(StatusEnum.STATE_INIT, activity.status)

        // 12·1024+100 bytes is about 12.1 KB, shown as "12 KB".
        val document = ByteArray(12 * 1024 + 100) { it.toByte() }
        pick("report.pdf", document)
        assertEquals("12 KB", activity.fileSizeText.text.toString())
        assertEquals(R.drawable.icon_pdf, shadowOf(activity.fileIcon.drawable).createdFromResId)

        activity.actionLayout.performClick()
        assertEquals(StatusEnum.STATE_STAT_TRANSLATE, activity.status)
        // The translated file is saved in filesDir with _en before the extension, and the test
        // expects its bytes to equal the uploaded document.
        waitUntil { activity.status == StatusEnum.STATE_TRANSLATE_FINISH }
        assertArrayEquals(document, File(activity.filesDir, "report_en.pdf").readBytes())
        val row = activity.historyList.getChildAt(0)
        // A history row shows the language pair and file name; tapping it opens an ACTION_VIEW
        // intent typed application/pdf.
        assertEquals("中文 - 英文", row.findViewById<TextView>(R.id.tv_translate)!!.text.toString())
        assertEquals("report.pdf", row.findViewById<TextView>(R.id.tv_file_name)!!.text.toString())
        row.performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer.action to viewer.type)
        // After a finished translation, the action button starts a new pick instead of translating
        // again.
        activity.actionLayout.performClick()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivity.action)

        pick("notes.docx", ByteArray(5000))
        assertEquals(R.drawable.icon_docx, shadowOf(activity.fileIcon.drawable).createdFromResId)
        // Delete drops the selection and shows the upload button again.
        activity.deleteButton.performClick()
        assertEquals(View.VISIBLE, activity.uploadButton.visibility)
        pick("notes.docx", ByteArray(5000))
        // The second tap cancels the translation and returns to the initial state. After the wait,
        // the database must still hold only the first record, so a late result adds nothing.
        activity.actionLayout.performClick()
        activity.actionLayout.performClick()
        assertEquals(StatusEnum.STATE_INIT, activity.status)
        Thread.sleep(3500)
        waitUntil { true }
        assertEquals(1, activity.dbHelper.queryAll().size)

        pick("notes.docx", ByteArray(5000))
        // Picking the same file again finds an upload result already present. On this screen
        // historyList holds two children per record, so two records mean four children.
        assertNotNull(activity.uploadResult)
        activity.actionLayout.performClick()
        waitUntil { activity.status == StatusEnum.STATE_TRANSLATE_FINISH }
        assertEquals(2, activity.historyList.childCount / 2)

        activity.manageHistoryText.performClick()
        // The history activity lists the newer notes.docx first. Deleting it leaves one row, and
        // onResume reloads the main list so only report.pdf remains.
        val history = Robolectric.buildActivity(SgxDocumentHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        history.historyList.getChildAt(0).findViewById<View>(R.id.tv_delete)!!.performClick()
        assertEquals(1, history.historyList.childCount)
        activity.onResume()
        assertEquals(2, activity.historyList.childCount)
        assertEquals("report.pdf", activity.historyList.getChildAt(0).findViewById<TextView>(R.id.tv_file_name)!!.text.toString())
    }

    @Test
    fun switchSwapsCodesWithTheirNamesAndLabelsOnlyTell() {
        // Tapping a language label only shows a toast. The switch swaps the codes and the shown
        // names together.
        activity.leftLanguageView.performClick()
        assertEquals(activity.getString(R.string.app_more_trans_language_to_wait), ShadowToast.getTextOfLatestToast())
        activity.switchButton.performClick()
        assertEquals("en" to "zh-CHS", activity.sourceCode to activity.targetCode)
        assertEquals("英文", activity.leftLanguageView.text.toString())
        assertEquals("中文", activity.rightLanguageView.text.toString())
    }

    @Test
    fun sizeTextFollowsTheThresholds() {
        val expected = mapOf(
            1000L to "1000 B", 1001L to "0.98 KB", 12 * 1024L + 5 to "12 KB", 1024001L to "0.98 MB",
            3 * 1048576L + 9 to "3 MB", 2048 * 1048576L + 9 to "2.00 GB", 10240 * 1048576L to "10.0 GB"
        )
        // The status is set directly so updateViewsForStatus shows the size text without a pick.
        // Units change above 1000 of the smaller unit, each unit worth 1024 of the one below: 1001
        // B is about 0.98 KB. In these cases KB and MB show whole numbers at or above 1, while GB
        // keeps three digits (2.00, 10.0).
        activity.status = StatusEnum.STATE_SELECTED
        expected.forEach { (size, text) ->
            activity.fileSize = size
            activity.updateViewsForStatus()
            assertEquals(text, activity.fileSizeText.text.toString())
        }
    }
}
