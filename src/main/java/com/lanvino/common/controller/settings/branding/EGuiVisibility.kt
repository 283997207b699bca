/*
 * Visibility of one settings element; GuiVisibilityStore treats elements it does not list as
 * Visible.
 */
package com.lanvino.common.controller.settings.branding

enum class EGuiVisibility { Visible, Hidden }
