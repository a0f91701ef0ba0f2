/*
 * The Builder keeps settings in a map keyed by AsrParams constants. It starts with a 16000 sample
 * rate, wav format and one channel, which later calls may overwrite. build copies the map, so
 * later builder calls leave a built object unchanged. params returns a new mutable copy on each
 * call, so callers may edit it freely.
 */
package com.youdao.ydasr

/**
 * The session settings that AsrManager turns into AsrParams; timeouts are kept in ms as Long.
 */
class ASRParams private constructor(private val map: Map<String, Any>) {

    fun params(): MutableMap<String, Any> = HashMap(map)

    class Builder {
        private val map = hashMapOf<String, Any>(
            AsrParams.RECORD_SIMPLE_RATE to 16000,
            AsrParams.FORMAT to "wav",
            AsrParams.CHANNEL to "1"
        )

        fun transPattern(pattern: String) = apply { map[AsrParams.TRANSPATTERN] = pattern }
        fun timeoutStart(ms: Int) = apply { map[AsrParams.SILENT_TIMEOUT_START] = ms.toLong() }
        fun timeoutEnd(ms: Int) = apply { map[AsrParams.SILENT_TIMEOUT_END] = ms.toLong() }
        fun sentenceTimeout(ms: Int) = apply { map[AsrParams.SENTENCE_TIMEOUT] = ms.toLong() }
        fun connectTimeout(ms: Int) = apply { map[AsrParams.CONNECT_TIMEOUT] = ms.toLong() }
        fun isWaitServerDisconnect(wait: Boolean) = apply { map[AsrParams.WAIT_SERVER_DISCONNECT] = wait }
        fun build() = ASRParams(HashMap(map))
    }
}
