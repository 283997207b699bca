/*
 * A mutable call-log row whose fields default to non-null values. CallLogRepository keys rows by
 * id, so rows all left at id 0 replace one another.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

/**
 * One call-log row. durationSeconds is -1 when unknown.
 */
class CallLogEntity {
    var id: Long = 0
    var number: String = ""
    var callType: CallType = CallType.INCOMING
    var date: Long = 0
    var durationSeconds: Int = 0
    var remoteName: String = ""
    var remoteDomain: String = ""
    var accountDomain: String = ""
    var externalId: String = ""
}
