/*
 * These helpers build paths. The storage root is the app's external files directory when SAF is
 * used, and the shared external storage directory otherwise. The string helpers split
 * slash-separated paths, so "/a/b/c/" has the parent "/a/b".
 */
package com.lanvino.common.controller.im.filetransfer.storagetools

import android.content.Context
import android.os.Environment
import com.lanvino.common.controller.im.filetransfer.SAFController
import com.lanvino.common.modules.BriaGraph

fun Context.rootStoragePath(): String {
    return if (SAFController.isSafUsed) {
        BriaGraph.saf.getExternalStorage(null)
            ?.absolutePath?.trimEnd(*charArrayOf())
            ?: ""
    } else {
        @Suppress("DEPRECATION")
        Environment.getExternalStorageDirectory().absolutePath.trimEnd(*charArrayOf())
    }
}

fun String.getFilenameFromPath() = substring(lastIndexOf("/") + 1)

fun String.getParentPath(): String {
    val trimmed = trimEnd('/')
    // A path with no '/', such as "file", yields an empty parent.
    return trimmed.substring(0, trimmed.length - trimmed.getFilenameFromPath().length)
        .trimEnd('/')
}
