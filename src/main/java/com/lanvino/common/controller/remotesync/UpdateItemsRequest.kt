/*
 * Batches one read/deleted flag change for several items, selected by account, item type,
 * conversation and server ids, into a single SDK updateItems call.
 */
package com.lanvino.common.controller.remotesync

import com.counterpath.sdk.SipRemoteSync

data class UpdateItemsRequest(
        val account: List<String>,
        val itemType: List<Int>,
        val conversationIDs: List<String>,
        val serverIds: List<Long>,
        val read: Boolean,
        val deleted: Boolean
) : SyncRequest {

    /**
     * The trailing 0L is passed as a fixed value for every request.
     */
    override fun send(sync: SipRemoteSync): Long = sync.updateItems(account, itemType, conversationIDs, serverIds, read, deleted, 0L)

}
