package com.lanvino.common.controller.provisioning.core

import android.util.Base64
import com.lanvino.common.controller.provisioning.core.processors.IProvisioningXmlProcessor
import com.lanvino.common.controller.provisioning.core.processors.PttProcessor
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import org.w3c.dom.Document
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Fetches the provisioning document for a user from the provisioning server, with basic auth, and
 * runs the processors on it with the settings.
 */
class ProvisioningRequest(
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    val settings: ISettings<ESetting>?
) {
    var responseDoc: Document? = null
        private set

    /** Throws IOException when the server refuses or cannot be reached. */
    fun execute() {
        val connection = URL(serverUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString("$username:$password".toByteArray(), Base64.NO_WRAP))
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Provisioning refused: ${connection.responseCode}")
            }
            responseDoc = connection.inputStream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        } finally {
            connection.disconnect()
        }
        PROCESSORS.forEach { it.process(this) }
    }

    companion object {
        /** The processors run on every provisioning document. */
        val PROCESSORS: List<IProvisioningXmlProcessor> = listOf(PttProcessor())
    }
}
