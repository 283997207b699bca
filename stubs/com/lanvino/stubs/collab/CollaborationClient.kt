package com.lanvino.stubs.collab

import android.net.Uri

/**
 * Stand-in for the conference (collaboration) client SDK. It reaches no conference server: it
 * knows a conference link (http or https, path /join/ROOM), tracks the conference in progress and
 * joins by making the link's room the one in progress.
 */
class CollaborationClient {
    /** The link of the conference in progress, or null. */
    var conferenceInProgress: Uri? = null
        private set
    /** The display name the conference in progress was joined with. */
    var displayName: String? = null
        private set

    fun isConferenceLink(uri: Uri?): Boolean =
        uri != null && (uri.scheme == "http" || uri.scheme == "https") &&
                uri.pathSegments.size == 2 && uri.pathSegments[0] == "join" && uri.pathSegments[1].isNotBlank()

    /** Leaves any conference in progress and joins the one of the link. */
    fun join(link: Uri, displayName: String) {
        require(isConferenceLink(link)) { "Not a conference link: $link" }
        conferenceInProgress = link
        this.displayName = displayName
    }
}
