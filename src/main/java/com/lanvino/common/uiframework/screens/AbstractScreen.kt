package com.lanvino.common.uiframework.screens

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.lanvino.common.uiframework.ScreenActivity
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.util.Log

/**
 * One screen: its view binding, its presenter and its lifecycle, driven by the ScreenManager of
 * the hosting activity.
 */
abstract class AbstractScreen<P : AbstractPresenter, B : ViewBinding> : AbstractPresenter.ISubscriber {
    lateinit var activity: ScreenActivity
        internal set
    lateinit var screenManager: ScreenManager
        internal set
    lateinit var mDescriptor: IScreenEnum
        internal set
    lateinit var presenter: P
        internal set
    lateinit var binding: B
        internal set
    /** The bundle the screen was shown with. */
    var arguments: Bundle = Bundle()
        internal set
    internal var savedState: Bundle? = null
    /** Set while the screen is shown for a result; takes its reply. */
    internal var replyListener: ((Bundle) -> Unit)? = null
    private val dialogs = HashMap<Int, Dialog>()

    abstract fun getPresenterClass(): Class<out P>

    abstract fun inflateLayoutAndGetBinding(inflater: LayoutInflater): B

    abstract fun getTitle(): String

    override fun onPresenterEvent(event: PresenterEvent) {}

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onStart(stateBundle: Bundle?) {}

    open fun onStop(appHidden: Boolean) {}

    open fun onSaveState(outState: Bundle) {}

    open fun onDestroy(isFinishing: Boolean) {
        dialogs.values.forEach { it.dismiss() }
        dialogs.clear()
    }

    /** Returns true when the screen handled back. */
    open fun onBackPressed(handledByActivity: Boolean) = false

    open fun getIntentHandler(): AbstractIntentHandler? = null

    open fun getVisibleScreens(): Set<IScreenEnum> = setOf(mDescriptor)

    fun hasSavedState() = savedState != null

    protected fun debug(message: String) = Log.d(javaClass.simpleName, message)

    fun getString(resId: Int): String = activity.getString(resId)

    fun toastShort(text: String) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    fun toastShort(resId: Int) = toastShort(getString(resId))

    fun post(action: Runnable, delayMillis: Long = 0) = binding.root.postDelayed(action, delayMillis)

    fun showDialog(dialogId: Int, dialogData: Bundle? = null) {
        val dialog = createDialog(dialogId, dialogData) ?: return
        dialogs.put(dialogId, dialog)?.dismiss()
        dialog.show()
    }

    fun dismissDialog(dialogId: Int) {
        dialogs.remove(dialogId)?.dismiss()
    }

    protected open fun createDialog(dialogId: Int, dialogData: Bundle?): Dialog? = null

    /**
     * Shows a screen in a dialog; its reply comes back through onNewMessage, and this screen is
     * started again once the dialog closes.
     */
    fun showScreenForResult(whichScreen: IScreenEnum, data: Bundle = Bundle()) {
        val dialog = createDialogForResult(whichScreen, data)
        dialog.onReply = { onNewMessage(it, whichScreen) }
        dialog.onClosed = { onStart(null) }
        dialog.show()
    }

    open fun createDialogForResult(whichScreen: IScreenEnum, args: Bundle): ScreenHolderDialog =
        ScreenHolderDialog.builder(activity).screen(whichScreen).bundle(args).build()

    open fun onNewMessage(message: Bundle, whoFrom: IScreenEnum) {}

    /** Sends a reply to the screen that showed this one for a result. */
    fun reply(message: Bundle) {
        replyListener?.invoke(message)
    }
}
