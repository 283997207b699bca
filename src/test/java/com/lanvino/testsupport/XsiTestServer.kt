package com.lanvino.testsupport

import com.lanvino.stubs.xsi.XsiServer
import java.nio.file.Files

/** Starts the XSI stand-in on a free port with one user, the given services and a directory. */
fun startXsiServer(user: String, password: String, services: List<String>, directoryUserIds: List<String>): XsiServer {
    val file = Files.createTempFile("xsi", ".xml")
    val directory = directoryUserIds.joinToString("") {
        "<directoryDetails><userId>$it</userId><firstName>F$it</firstName><lastName>L$it</lastName><number>$it</number></directoryDetails>"
    }
    Files.writeString(file, "<xsiData><user id=\"$user\" password=\"$password\">" +
            services.joinToString("") { "<service>$it</service>" } + "</user><directory>$directory</directory></xsiData>")
    return XsiServer.start(0, file)
}

/** Polls until the condition holds, failing after five seconds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
        Thread.sleep(20)
    }
}
