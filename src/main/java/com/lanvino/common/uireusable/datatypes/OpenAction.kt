/*
 * A Context callback that opens the file when fileInfo.exists is true and otherwise runs the
 * supplied download lambda instead.
 */
package com.lanvino.common.uireusable.datatypes

import android.content.Context

import com.lanvino.common.controller.im.filetransfer.FileInfo

private class OpenAction(
    private val fileInfo: FileInfo,
    private val download: () -> Unit
) : (Context) -> Unit {
    override fun invoke(activityContext: Context) {
        when {
            fileInfo.exists -> activityContext.open(fileInfo)
            !fileInfo.exists -> download()
        }
    }
}
