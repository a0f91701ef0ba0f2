/*
 * Wraps a caller-supplied mutable map of recognition settings, keyed by the companion's string
 * constants, and exposes typed lazy properties over it. Each property reads the map once, on first
 * access, and caches the value. Required values are cast directly and throw if they are absent or
 * of the wrong type; timeouts and the disconnect flag fall back to the companion defaults.
 */
package com.youdao.ydasr

import androidx.annotation.Keep

class AsrParams(
  val mParams: MutableMap<String, Any>
) {

  @Keep
  companion object {
    const val APP_KEY = "APP_KEY"

    const val TRANSPATTERN = "transPattern"
    const val FROM = "from"
    const val TO = "to"

    const val RECORD_SIMPLE_RATE = "RECORD_SIMPLE_RATE"

    const val FORMAT = "format"
    const val CHANNEL = "channel"

    const val SILENT_TIMEOUT_START = "SILENT_TIMEOUT_START"
    const val SILENT_TIMEOUT_END = "SILENT_TIMEOUT_END"
    const val SENTENCE_TIMEOUT = "SENTENCE_TIMEOUT"
    const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
    const val WAIT_SERVER_DISCONNECT = "WAIT_SERVER_DISCONNECT"

    const val DEFAULT_SILENT_TIMEOUT_START: Long = 2000L
    const val DEFAULT_SILENT_TIMEOUT_END: Long = 120000L
    const val DEFAULT_SENTENCE_TIMEOUT: Long = 3000L
    const val DEFAULT_CONNECT_TIMEOUT: Long = 10000L
    const val DEFAULT_WAIT_SERVER_DISCONNECT = false
  }

  /**
   * True only when from, to and transPattern keys are all present; their value types are not
   * checked.
   */
  private fun checkNecessaryParam(): Boolean {
    return mParams.containsKey(FROM) && mParams.containsKey(TO)
        && mParams.containsKey(TRANSPATTERN)
  }

  /**
   * Overwrites any existing value, but this has no effect on a lazy property that has already been
   * read.
   */
  internal fun addParam(key: String, value: Any) {
    mParams[key] = value
  }

  internal val appKey by lazy { mParams[APP_KEY] as String }
  internal val transPattern by lazy { mParams[TRANSPATTERN] as String }
  internal val from by lazy { mParams[FROM] as String }
  internal val to by lazy { mParams[TO] as String }
  /**
   * The value must be stored as an Int, because a Long here fails the cast.
   */
  internal val recordRate by lazy { mParams[RECORD_SIMPLE_RATE] as Int }
  internal val format by lazy { mParams[FORMAT] as String }
  internal val channel by lazy { mParams[CHANNEL] as String }
  /**
   * A missing key gives 2000, but an Int value such as 2000 throws ClassCastException instead of
   * falling back, so callers must store Long.
   */
  internal val timeoutStart by lazy { (mParams[SILENT_TIMEOUT_START] as Long?) ?: DEFAULT_SILENT_TIMEOUT_START }
  internal val timeoutEnd by lazy { (mParams[SILENT_TIMEOUT_END] as Long?) ?: DEFAULT_SILENT_TIMEOUT_END }
  internal val sentenceTimeout by lazy {
    (mParams[SENTENCE_TIMEOUT] as Long?) ?: DEFAULT_SENTENCE_TIMEOUT
  }
  internal val connectTimeout by lazy {
    (mParams[CONNECT_TIMEOUT] as Long?) ?: DEFAULT_CONNECT_TIMEOUT
  }
  internal val isWaitServerDisconnect by lazy {
    (mParams[WAIT_SERVER_DISCONNECT] as Boolean?) ?: DEFAULT_WAIT_SERVER_DISCONNECT

  }
}
