/*
 * Builds one launcher activity of the app under Robolectric, chosen by matching class names from
 * the package manager's launcher list. It walks the resulting view tree for visible text, then
 * draws the decor view into a bitmap saved as PNG.
 */
package com.dralalix.translate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/**
 * The app's start on this machine: runs the stand-in server, launches the launcher screen named by
 * -Dscreen under Robolectric, prints the texts it shows and saves a screenshot at target/<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StandInServer().start().pointAppHere()
        val screen = System.getProperty("screen") ?: "SgxDocumentActivity"
        val app = RuntimeEnvironment.getApplication()
        // Only activities of this package that declare MAIN with LAUNCHER count.
        val launchers = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).map { it.activityInfo.name }
        // Matching on a dot plus the simple name means a class whose name only ends with the same
        // letters is not taken; with no match, the error lists every launcher found.
        val name = launchers.firstOrNull { it.endsWith(".$screen") } ?: error("no launcher screen $screen in $launchers")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        val root = activity.window.decorView
        println("== $screen shows:")
        printTexts(root)
        // Width and height come from the layout done during setup; createBitmap rejects a zero
        // size.
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        // The path is relative to the working directory, and a target folder must already exist
        // there.
        val file = File("target/$screen.png")
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown also requires every ancestor to be visible, so text inside hidden containers is
        // not printed.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
