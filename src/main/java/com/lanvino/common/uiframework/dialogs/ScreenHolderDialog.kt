/*
 * Creates its screen in onCreate through the host activity's ScreenManager, so the screen shares
 * that activity's presenters. A reply runs onReply and then dismisses the dialog. Any dismissal
 * ends the screen and then calls onClosed, so onClosed runs whether or not a reply came.
 */
package com.lanvino.common.uiframework.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.lanvino.common.uiframework.ScreenActivity
import com.lanvino.common.uiframework.screens.IScreenEnum

/**
 * A dialog that hosts a screen. The screen's reply goes to onReply and closes the dialog.
 */
class ScreenHolderDialog private constructor(
    private val host: ScreenActivity,
    style: Int,
    private val screenEnum: IScreenEnum,
    private val args: Bundle,
    private val bottomSheet: Boolean
) : AppCompatDialog(host, if (style ushr 24 in 0x01..0x7f) style else 0) {
    var onReply: ((Bundle) -> Unit)? = null
    var onClosed: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen always starts without saved state.
        val screen = host.screenManager.create(screenEnum, args, null)
        screen.replyListener = { message ->
            onReply?.invoke(message)
            dismiss()
        }
        setContentView(screen.binding.root)
        if (bottomSheet) {
            // A bottom sheet sits at the bottom of the window, full width and as tall as its
            // content.
            window?.setGravity(Gravity.BOTTOM)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setOnDismissListener {
            host.screenManager.end(screen)
            onClosed?.invoke()
        }
    }

    class Builder(private val activity: Activity) {
        private var screen: IScreenEnum? = null
        /**
         * With the default of -1, the top byte shifts out as 255, which lies outside 1 to 127, so
         * the dialog is given theme 0.
         */
        private var style = -1
        private var bundle = Bundle()
        private var bottomSheet = false

        fun screen(screen: IScreenEnum) = apply { this.screen = screen }

        /** A dialog theme resource; -1 or any other value that is no resource id gives the default. */
        fun style(style: Int) = apply { this.style = style }

        fun bundle(bundle: Bundle) = apply { this.bundle = bundle }

        fun bottomSheet() = apply { bottomSheet = true }

        /**
         * Throws when the activity is not a ScreenActivity or when no screen was set.
         */
        fun build() = ScreenHolderDialog(activity as ScreenActivity, style, screen!!, bundle, bottomSheet)
    }

    companion object {
        fun builder(activity: Activity) = Builder(activity)
    }
}
