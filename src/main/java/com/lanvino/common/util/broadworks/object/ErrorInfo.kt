package com.lanvino.common.util.broadworks.`object`

/**
 * Holds an error's summary, its English summary and its error code.
 */
class ErrorInfo {
    /**
     * All three start as empty strings, never null, so an unset field reads as "".
     */
    var summary = ""
    var summaryEnglish = ""
    var errorCode = ""
}
