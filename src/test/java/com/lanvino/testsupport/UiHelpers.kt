package com.lanvino.testsupport

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** The first view of the type under root, depth first. */
inline fun <reified T : View> View.find(): T? = find(T::class.java)

@Suppress("UNCHECKED_CAST")
fun <T : View> View.find(type: Class<T>): T? {
    if (type.isInstance(this)) return this as T
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
    return null
}

/** Types the text into the latest dialog's field and presses its positive button. */
fun answerLatestDialog(text: String) {
    val dialog = ShadowDialog.getLatestDialog() as Dialog
    dialog.window!!.decorView.find<EditText>()!!.setText(text)
    dialog.findViewById<View>(android.R.id.button1)!!.performClick()
    idleMain()
}
