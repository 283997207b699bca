/*
 * Coordinates the login activity: it restores a pending intent and a back stack of login screens,
 * then either resumes the last screen or asks the presenter to pick a flow. After that it reacts
 * to presenter events by navigating, showing dialogs, or leaving for the main activity or the
 * pending intent. The inner Navigation keeps a deque of screens. That deque is saved to UI storage
 * under BACKSTACK and cleared once login completes. An incoming intent that carries
 * ORIGINAL_INTENT is first offered to the presenter as a conference join, and is otherwise kept to
 * be started after login. Guest conference joins go through a confirmation dialog and a
 * display-name dialog, and the name typed there is kept across state saves.
 */
package com.lanvino.voip.ui.login.coordinator

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ActivityLoginPBinding
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorPresenter.LoginCoordinatorEvents.*
import com.lanvino.voip.ui.login.misc.ELoginScreenList
import com.lanvino.voip.ui.main.im.chatroom.add.afterChange
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.misc.EPhoneActivityList
import java.util.ArrayDeque
import java.util.Deque

/**
 * Acts both as a screen and as the ICoordinator, so child login screens navigate through the
 * flow() methods below, which all wrap the one Navigation instance.
 */
class LoginCoordinatorScreen : AbstractScreen<LoginCoordinatorPresenter, ActivityLoginPBinding>(),
    ICoordinator {
    companion object {
        private const val TAG = "LoginCoordinatorScreen"
        /**
         * Key under which the navigation deque is kept in BriaGraph UI storage between recreations
         * of this screen.
         */
        val BACKSTACK = "login_backstack"
        /**
         * Dialog ids passed to showDialog and matched in createDialog.
         */
        private const val PROVISIONING_OPTIONS_DIALOG_ID = 0
        private const val VCCS_CONFIRM_JOIN_DIALOG_ID = 1
        private const val VCCS_DISPLAY_NAME_DIALOG_ID = 2
    }

    /**
     * Intent started instead of the main activity once login finishes. It is set from saved state,
     * the activity extra or the intent handler, and cleared by a successful PIN entry or by
     * cancelling the display-name dialog.
     */
    private var mPendingIntent: Intent? = null
    private var mNavigation: Navigation? = null
    /**
     * Last trimmed text typed in the display-name dialog. It pre-fills the field when the dialog
     * is rebuilt and is cleared by either dialog button.
     */
    private var mGuestCollabDisplayName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before determineFlow below, so a transition triggered from there can already see
        // the pending intent.
        restoreOriginalIntent(savedInstanceState)
        presenter.subscribe(this)
        mNavigation = Navigation()
        // Storage returns an untyped value; a null result (nothing saved) is ignored by
        // restoreState, so the deque stays empty.
        @Suppress("UNCHECKED_CAST")
        mNavigation!!.restoreState(BriaGraph.getUiStorage().restore(BACKSTACK) as Deque<IScreenEnum>?)

        // An empty back stack means a fresh start, so the presenter chooses what to show first.
        if (mNavigation!!.isEmpty()) {
            presenter.determineFlow()
        } else {
            // resume on the last screen of the restored back stack
            flow().withBundle(savedInstanceState).goTo(mNavigation!!.getLastScreen()!!)
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)

        // When the user is already logged in on start, the presenter is asked to pick the flow
        // again.
        if (presenter.isLoggedIn) {
            presenter.determineFlow()
        }
    }

    override fun onSaveState(outState: Bundle) {
        outState.putParcelable("ORIGINAL_INTENT", mPendingIntent)
        // The display name is saved under the key "KEY_VCCS_INTENT_URI", and restoreOriginalIntent
        // reads it back with the same key.
        outState.putString("KEY_VCCS_INTENT_URI", mGuestCollabDisplayName)
        // saveState hands over the live deque, so the storage holds the same object the Navigation
        // keeps mutating.
        BriaGraph.getUiStorage().save(BACKSTACK, mNavigation!!.saveState())
        super.onSaveState(outState)
    }

    override fun onDestroy(isFinishing: Boolean) {
        presenter.unsubscribe(this)
        super.onDestroy(isFinishing)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type as LoginCoordinatorPresenter.LoginCoordinatorEvents) {
            TRANSITION_TO_NEXT_SCREEN -> {

                // Dropping the saved deque makes the next onCreate start from determineFlow
                // instead of resuming an old screen.
                BriaGraph.getUiStorage().clear(BACKSTACK)

                // With no pending intent the main activity opens with AVOID_WIZARD set; on either
                // branch this activity then finishes.
                if (null == mPendingIntent) {
                    val intent = Intent(activity, EPhoneActivityList.MAIN.activityClass)
                    val bundle = Bundle().apply {
                        putBoolean("AVOID_WIZARD", true)
                    }
                    intent.putExtras(bundle)

                    Log.d(
                        TAG,
                        "Show main activity.",
                    )
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    Log.d(
                        TAG,
                        "Start pending intent: $mPendingIntent",
                    )
                    activity.startActivity(mPendingIntent)
                    activity.finish()
                }
            }

            DISPLAY_PROGRESS, PROMPT_FOR_CREDENTIALS -> {
                if (presenter.isOnboardingFeature) {
                    // in onboarding mode the login screen is not shown from here
                    return
                }

                // goTo does not push LOGIN_SCREEN twice, so repeated progress or credential events
                // keep a single entry for it.
                flow().goTo(ELoginScreenList.LOGIN_SCREEN)
            }
            PROMPT_FOR_USAGE_MODE -> {
                showDialog(PROVISIONING_OPTIONS_DIALOG_ID)
            }

            // The Bundle carries the conference URI under KEY_VCCS_INTENT_URI, which createDialog
            // reads; null or non-Bundle data makes this cast throw.
            REQUEST_VCCS_PROMPT -> showDialog(VCCS_CONFIRM_JOIN_DIALOG_ID, event.data as Bundle)

            DISPLAY_NAME_DIALOG -> {
                showDialog(VCCS_DISPLAY_NAME_DIALOG_ID, event.data as Bundle)
            }

            TRIGGER_ONBOARDING -> {
                flow(event.data as Bundle).goTo(ELoginScreenList.ONBOARDING_SCREEN)
            }

            PIN_REQUIRED_DIALOG -> {
                val data =
                    Bundle().apply { putInt("pin_entry_mode", 2) }
                // Shown through createDialogForResult below; the outcome comes back in
                // onNewMessage.
                showScreenForResult(EMainScreenList.PIN_ENTRY, data)
            }

            SHOW_TOAST -> toastShort(event.data as String)

            else -> {}
        }
    }

    override fun onNewMessage(message: Bundle, whoFrom: IScreenEnum) {
        super.onNewMessage(message, whoFrom)
        if (whoFrom === EMainScreenList.PIN_ENTRY) {
            // Only an explicit true result clears the intent, so a later TRANSITION_TO_NEXT_SCREEN
            // opens the main activity rather than the pending intent.
            if (message.containsKey("PIN_ENTRY_RESULT") &&
                message.getBoolean("PIN_ENTRY_RESULT")
            ) {
                // if pin success, remove pending intent
                mPendingIntent = null
            }
        }
    }

    /**
     * Each call wraps the same Navigation in a new proxy. mNavigation is only set in onCreate, so
     * calling these earlier throws.
     */
    override fun flow(): INavigationFlow.NavigationProxy = INavigationFlow.NavigationProxy(mNavigation!!)

    override fun flow2(): INavigationFlow = mNavigation!!

    override fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy = flow().withBundle(bundle)

    override fun getIntentHandler() = object : AbstractIntentHandler(activity, screenManager, this) {
        override fun handle(intent: Intent): Boolean {
            // Only intents carrying ORIGINAL_INTENT are handled here; all others return false.
            if (null != intent.getParcelableExtra<Parcelable?>("ORIGINAL_INTENT")) {
                val originalIntent =
                    intent.getParcelableExtra<Intent>("ORIGINAL_INTENT")!!
                Log.d(
                    TAG,
                    "Original intent: $originalIntent",
                )
                // A URI the presenter accepts as a conference join is not kept. Otherwise the
                // intent is stored and started after login, while handleIntent still decides the
                // return value.
                if (!presenter.tryToJoinConference(originalIntent.data)) {
                    mPendingIntent = originalIntent
                }
                return presenter.handleIntent(originalIntent)
            } else {
                return false
            }
        }
    }

    override fun createDialog(dialogId: Int, dialogData: Bundle?): Dialog? {
        return if (dialogId == PROVISIONING_OPTIONS_DIALOG_ID) {
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(
                    LocalString.getBrandedString(
                        activity,
                        getString(R.string.tPhytterLoginOptionsMsg)
                    )
                )
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.tYes)) { _, _ ->
                    presenter.handleProvisioningOptionsResponse(true)
                    // Yes records the choice and re-runs the flow decision; No records it and
                    // skips provisioning instead.
                    presenter.determineFlow()
                }
                .setNegativeButton(activity.getString(R.string.tNo)) { _, _ ->
                    presenter.handleProvisioningOptionsResponse(false)
                    presenter.skipProvisioning()
                }
                .setIcon(R.drawable.icon)
                .create()
        } else if (dialogId == VCCS_CONFIRM_JOIN_DIALOG_ID) {
            // Without its argument bundle no dialog is created, and null is returned to the
            // caller.
            val argsBundle = dialogData ?: return null
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.tCollab_AnotherConferenceTitle))
                .setMessage(
                    LocalString.getBrandedString(
                        activity,
                        getString(R.string.tCollab_AnotherConferenceText)
                    )
                )
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.tCollab_AnotherConferencePositive)) { _, _ ->
                    presenter.tryToJoinConference(
                        argsBundle.getParcelable<Uri>("KEY_VCCS_INTENT_URI"),
                        true,
                        true
                    )
                }
                .setNegativeButton(
                    activity.getString(R.string.tCollab_AnotherConferenceNegative),
                    null
                )
                .setIcon(R.drawable.icon)
                .create()
        } else if (dialogId == VCCS_DISPLAY_NAME_DIALOG_ID) {
            val argsBundle = dialogData ?: return null
            // The field prefers the remembered name over the URI's displayname parameter. For
            // example, with a URI containing displayname=Guest and no remembered name it shows
            // "Guest", while a name typed before recreation wins.
            val sipUri = argsBundle.getParcelable<Uri>("KEY_VCCS_INTENT_URI") ?: return null
            val input = EditText(activity).apply {
                inputType = InputType.TYPE_CLASS_TEXT
                setText(
                    mGuestCollabDisplayName ?: sipUri.getQueryParameter("displayname")
                )
                setHint(R.string.tCollab_DisplayNameConfirmationHint)
                setPadding(
                    resources.getDimensionPixelOffset(R.dimen.margin),
                    resources.getDimensionPixelOffset(R.dimen.margin),
                    resources.getDimensionPixelOffset(R.dimen.margin),
                    resources.getDimensionPixelOffset(R.dimen.margin)
                )
            }

            val alertDialog = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.tCollab_DisplayNameConfirmationTitle))
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(
                        R.string.tContinueButton
                    )
                ) { _, _ ->
                    val uri: Uri = addUriParameter(
                        sipUri,
                        "displayname",
                        // No need to URL-encode the display-name;
                        // Android already does this during Uri.build()
                        input.text.toString()
                    )
                    // Clearing the name afterwards means a later dialog starts again from the
                    // URI's own parameter.
                    presenter.tryToJoinConference(uri, true)
                    mGuestCollabDisplayName = null
                }
                .setNegativeButton(activity.getString(R.string.tCancel)) { _, _ ->
                    mPendingIntent = null
                    mGuestCollabDisplayName = null
                }
                .setIcon(R.drawable.icon)
                .create()

            // Sets the initial state of Continue because afterChange only fires on edits; a blank
            // pre-filled value leaves it disabled.
            alertDialog.setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog: DialogInterface?) {
                    val dialog = dialog as AlertDialog
                    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

                    button.isEnabled = input.text.toString().trim().isNotEmpty()
                }
            })

            input.afterChange {
                // enable continue only for a non-blank name and remember it
                val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.isEnabled = it.trim().isNotEmpty()

                // Keeps the trimmed text so onSaveState can preserve it if the activity is
                // recreated while the dialog is open.
                mGuestCollabDisplayName = it.trim()
            }
            return alertDialog
        } else {
            // Unknown ids are handled by the base screen.
            super.createDialog(dialogId, dialogData)
        }
    }

    override fun createDialogForResult(
        whichScreen: IScreenEnum,
        args: Bundle
    ): ScreenHolderDialog {
        // Only PIN entry is hosted in this screen-holder dialog; other screens use the base
        // behaviour.
        return if (whichScreen === EMainScreenList.PIN_ENTRY) {
            ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(-1)
                .bundle(args)
                .build()
        } else {
            return super.createDialogForResult(whichScreen, args)
        }
    }

    /**
     * Back first pops the login back stack. At its root, exit() shuts down when logged out with no
     * active call, and otherwise the base handler runs.
     */
    override fun onBackPressed(handledByActivity: Boolean) =
        flow().goBack() || exit() || super.onBackPressed(handledByActivity)

    private fun restoreOriginalIntent(savedInstanceState: Bundle?) {
        // Saved values are only trusted when the screen reports saved state.
        if (null != savedInstanceState && hasSavedState()) {
            mPendingIntent = savedInstanceState.getParcelable("ORIGINAL_INTENT")
            mGuestCollabDisplayName = savedInstanceState.getString("KEY_VCCS_INTENT_URI")
        }

        // Falls back to the extra on the launching activity's intent when nothing was restored.
        if (mPendingIntent == null) {
            mPendingIntent = activity.intent.getParcelableExtra("ORIGINAL_INTENT")
        }
    }

    /**
     * Shuts down and finishes the activity when logged out and no call is active.
     */
    private fun exit() = if (presenter.hasActiveCall()) {
        false
    } else if (presenter.isLoggedOut) {
        presenter.shutDown()
        activity.finish()
        true
    } else {
        false
    }

    override fun getTitle() = ""

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        ActivityLoginPBinding.inflate(inflater)

    override fun getPresenterClass() = LoginCoordinatorPresenter::class.java

    /**
     * Visible screens are this coordinator's own descriptor plus the child currently shown, if
     * any.
     */
    override fun getVisibleScreens(): Set<IScreenEnum> = HashSet<IScreenEnum>().also {
        it += mDescriptor
        mNavigation!!.currentlyShownScreen?.let { screen ->
            it += screen
        }
    }

    /**
     * Rebuilds the query with the same keys, swapping in newValue for key or appending it when
     * absent. For example, a=1&displayname=Bob with "Ann" gives a=1&displayname=Ann, and a=1 alone
     * gives a=1&displayname=Ann. Only the first value of a repeated key is carried over.
     */
    fun addUriParameter(
        uri: Uri,
        key: String,
        newValue: String
    ): Uri {
        val params = uri.queryParameterNames
        val newUri = uri.buildUpon().clearQuery()
        var found = false
        for (param in params) {
            newUri.appendQueryParameter(
                param,
                if (param == key) {
                    found = true
                    newValue
                } else {
                    uri.getQueryParameter(param)
                },
            )
        }

        if (!found) {
            newUri.appendQueryParameter(key, newValue)
        }
        return newUri.build()
    }

    /**
     * The deque's last element is the current screen. goTo appends a screen only if it is absent,
     * so revisiting an earlier screen neither duplicates it nor trims the entries after it.
     */
    private inner class Navigation : INavigationFlow {
        var currentlyShownScreen: IScreenEnum? = null
        private var mBackStack: Deque<IScreenEnum> = ArrayDeque()

        public fun isEmpty(): Boolean {
            return mBackStack.isEmpty()
        }

        public fun getLastScreen(): IScreenEnum? {
            return mBackStack.peekLast()
        }

        public override fun goBack(bundle: Bundle?): Boolean {
            debug("goBack() called with: $mBackStack")
            // pollLast on an empty deque returns null instead of throwing.
            mBackStack.pollLast()

            if (!mBackStack.isEmpty()) {
                // The new top is already in the deque, so goTo re-shows it without pushing it
                // again.
                val next = mBackStack.peekLast()!!
                goTo(next, bundle)
                return true
            }

            // Returning false once the stack is empty lets onBackPressed fall through to exit().
            return false
        }

        public override fun goUp(bundle: Bundle?): Boolean {
            // Up navigation is not supported here and always reports it was not handled.
            return false
        }

        public override fun goTo(screenEnum: IScreenEnum, bundle: Bundle?) {
            // The about screen opens as a bottom sheet; it never enters the back stack and never
            // changes currentlyShownScreen.
            if (screenEnum === ELoginScreenList.LOGIN_ABOUT_SCREEN) {
                ScreenHolderDialog.builder(activity)
                    .screen(screenEnum)
                    .bottomSheet()
                    .build()
                    .show()

                return
            }

            if (!mBackStack.contains(screenEnum)) {
                mBackStack.add(screenEnum)
            }

            val bundle = bundle ?: Bundle(1)
            // Records the branding result, while synchronousShow receives the unbranded enum.
            currentlyShownScreen = screenManager.screenBranding.brand(screenEnum)
            screenManager.synchronousShow(screenEnum, binding.root, null, bundle)
        }

        /**
         * Replaces the top entry: with [A, B], goToReplaceTop(C) leaves [A, C]. With [C, B] it
         * pops B and shows C without adding it again.
         */
        public override fun goToReplaceTop(screenEnum: IScreenEnum, bundle: Bundle?) {
            if (!mBackStack.isEmpty()) {
                mBackStack.pollLast()
            }

            goTo(screenEnum, bundle)
        }

        /**
         * Returns the live deque, not a copy.
         */
        public fun saveState(): Deque<IScreenEnum> {
            return mBackStack
        }

        /**
         * A null argument keeps the current deque.
         */
        public fun restoreState(backstack: Deque<IScreenEnum>?) {
            if (backstack != null) {
                mBackStack = backstack
            }
        }
    }
}
