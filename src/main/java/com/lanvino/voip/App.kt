/*
 * Sets up BriaGraph once the application process starts, before any activity is created.
 */
package com.lanvino.voip

import android.app.Application
import com.lanvino.common.modules.BriaGraph

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        BriaGraph.init(this)
    }
}
