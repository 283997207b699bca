/*
 * Runs one prepared HTTP call for a single download. On a success status it streams the body into
 * the info's temp file and hands the info back to the owning FileDownloads. On a failure status or
 * any exception it records failReason on the info and then notifies listeners.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.kotlin.catch_
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import okhttp3.Call
import okio.buffer
import okio.sink

internal class FileDownloadRunnable(
        private val downloads: FileDownloads,
        private val info: FileDownloads.Info,
        private val call: Call
) : Runnable {

    override fun run() {
        try {
            Log.d(TAG, "Starting download of ${info.uriString} for ${info.conversationMessageId}.")
            call.execute().use { response ->
                Log.i(TAG, "Response code for ${info.conversationMessageId}: ${response.code}.")
                if(response.isSuccessful) {
                    // The use block closes the sink even if writing throws, and that exception
                    // then reaches the outer catch.
                    info.tempFile.sink().buffer().use { it.writeAll(response.body!!.source()) }
                    downloads.handleSuccessfulDownload(info)
                } else {
                    Log.e(TAG, "Response not successful for ${info.conversationMessageId}.")
                    // catch_ guards the hook so that a throwing hook does not stop failReason
                    // being set and listeners being notified.
                    catch_ { downloads.onResponseNotSuccessful() }
                    // The status code is stored as text, so a 404 response gives "404".
                    info.failReason = response.code.toString()
                    downloads.notifyListeners()
                }
            }
        } catch(e: Exception) {
            CrashInDebug.with(TAG, e)
            catch_ { downloads.onDownloadError() }
            // Exception.message may be null, so failReason can end up null here.
            info.failReason = e.message
            downloads.notifyListeners()
        }
    }

    companion object {
        private const val TAG = "FileDownloads"
    }
}
