package com.lanvino.voip.ui.main.settings.bw

/** The outcome of validating a settings value; message tells the user why it is invalid. */
class ValidateResult {
    var valid = true
    var message = ""
}
