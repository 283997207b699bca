/*
 * Lets a click lambda stand in for a View.OnClickListener.
 */
package com.lanvino.common.ui

import android.view.View

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }
