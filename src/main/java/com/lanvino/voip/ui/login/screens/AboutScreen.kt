/*
 * Shows the app's version, read in onCreate as versionName from the package info of the app's own
 * package and formatted into the tVersion string. It names LoginCoordinatorPresenter as its
 * presenter but calls nothing on it.
 */
package com.lanvino.voip.ui.login.screens

import android.os.Bundle
import android.view.LayoutInflater
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.AboutScreenBinding
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorPresenter

/** The app's name and version, shown as a bottom sheet. */
class AboutScreen : AbstractScreen<LoginCoordinatorPresenter, AboutScreenBinding>() {
    override fun getPresenterClass() = LoginCoordinatorPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = AboutScreenBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.tAbout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        binding.aboutVersion.text = activity.getString(R.string.tVersion, version)
    }
}
