/*
 * The kind of call that a CallLogEntity records; INCOMING is the entity's default.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

enum class CallType { INCOMING, OUTGOING, MISSED }
