/*
 * Launches the login activity under Robolectric and prints every visible text in its window. It
 * then prints the texts of any dialog still showing once the main looper has run, and renders the
 * screen and that dialog into one 480 by 800 PNG. The screen texts are printed before the looper
 * is idled, but the dialog is looked up after it, so a dialog posted during start-up is still
 * found.
 */
package com.lanvino.launch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvino.testsupport.idleMain
import com.lanvino.voip.ui.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app under Robolectric as its host: launches the launcher activity, prints the texts
 * of the screen and of any dialog on show over it, and saves a PNG of both to target/screen.png.
 * Run with `mvn -B test -Dtest=LaunchApp`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val root = activity.window.decorView
        println("Screen on show: ${activity.javaClass.simpleName} \"${activity.title}\"")
        printTexts(root)
        idleMain()
        // A dialog that was shown and then dismissed fails the isShowing check, so the result is
        // null and nothing is printed or drawn for it.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        if (dialog != null) {
            println("Dialog on show:")
            printTexts(dialog)
        }
        // Exact specs give the window the same size as the bitmap, whatever display size
        // Robolectric reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialog != null) {
            // AT_MOST lets the dialog wrap its content up to 440 by 800, and the layout then uses
            // whatever size it measured.
            dialog.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
            canvas.drawColor(0x99000000.toInt())
            // Centres the dialog on the screen image: a dialog measured at 400 by 300 is drawn
            // from (40, 250).
            canvas.translate((480 - dialog.measuredWidth) / 2f, (800 - dialog.measuredHeight) / 2f)
            dialog.draw(canvas)
        }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        // A TextView with empty text prints its hint in brackets, and one with neither text nor
        // hint is skipped. An invisible or gone view returns above, and so does its whole subtree.
        if (view is TextView && (view.text.isNotEmpty() || view.hint != null)) {
            println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { "[${view.hint}]" }}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
