/*
 * Constructs a new FileDownloads on each invoke, wiring it to app-wide objects taken from
 * BriaGraph plus a background handler obtained from ThreadExecutors.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.filetransfer.FileDownloads
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.ThreadExecutors

internal object FileDownloadsProvider : () -> FileDownloads {

    /**
     * Settings are passed only as a reader, so FileDownloads gets read access to them through this
     * parameter type.
     */
    override fun invoke() = FileDownloads(
        application = BriaGraph.application,
        contentResolver = BriaGraph.contentResolver,
        permissionChecker = BriaGraph.permissionChecker,
        permissionsObservable = BriaGraph.permissionsObservable,
        settings = BriaGraph.settings as ISettingsReader<ESetting>,
        photosDirectory = BriaGraph.photosDirectory,
        imData = BriaGraph.imData,
        backgroundHandler = ThreadExecutors.getBackgroundHandler(),
        notification = BriaGraph.notificationFileDownload
    )

}
