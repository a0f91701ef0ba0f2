/*
 * Reports speech playback events: ready to play, finished, or failed.
 */
package com.dralalix.translate

interface TtsCallback {
    fun onPrepared()
    fun onComplete()
    fun onError(message: String)
}
