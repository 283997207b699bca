package com.lanvino.voip.ui.main.home

import com.lanvino.common.uiframework.presenters.AbstractPresenter

/** The home list has no logic of its own. */
class MainPresenter : AbstractPresenter()
