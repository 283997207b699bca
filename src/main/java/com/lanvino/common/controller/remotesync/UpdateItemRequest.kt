/*
 * Holds one remote-sync item update and sends it through the SDK's updateItem call, returning the
 * Long result of that call.
 */
package com.lanvino.common.controller.remotesync

import com.counterpath.sdk.SipRemoteSync

data class UpdateItemRequest(
        val serverId: Long,
        val isRead: Boolean,
        val isDeleted: Boolean,
        val state: Int,
        val clientId: String = "",
        val callDuration: Int = 0,
        val deliveryTimestamp: Long = 0,
        val readTimestamp: Long = 0
) : SyncRequest {

    /**
     * The argument order differs from the constructor: clientId goes second, straight after
     * serverId.
     */
    override fun send(sync: SipRemoteSync): Long = sync.updateItem(serverId, clientId, isRead, isDeleted, state, callDuration, deliveryTimestamp, readTimestamp)

}
