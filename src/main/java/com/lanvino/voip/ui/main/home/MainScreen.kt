package com.lanvino.voip.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.MainScreenBinding

/** The home list of the main screens. */
class MainScreen : AbstractScreen<MainPresenter, MainScreenBinding>() {
    override fun getPresenterClass() = MainPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = MainScreenBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.app_name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.mainHomeList.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1,
            listOf(getString(R.string.tHomeBroadWorks), getString(R.string.tHomeJoinRoom)))
    }
}
