/*
 * Takes raw audio bytes for recognition; AsrEngineImpl forwards them to its websocket.
 */
package com.dralalix.translate

interface AsrEngine {
    fun sendAudio(bytes: ByteArray)
}
