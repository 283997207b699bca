package com.lanvino.common.controller.calllog.db.calllogtable

import java.util.concurrent.ConcurrentHashMap

/**
 * The call log, keyed by entity id; a put with a known id replaces that row.
 */
class CallLogRepository {
    private val rows = ConcurrentHashMap<Long, CallLogEntity>()

    fun put(entity: CallLogEntity) {
        rows[entity.id] = entity
    }
}
