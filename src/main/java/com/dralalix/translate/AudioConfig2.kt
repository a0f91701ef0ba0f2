package com.dralalix.translate

/**
 * The PCM format of recognition audio.
 */
class AudioConfig2(val sampleRate: Int, val channels: Int, val bitsPerSample: Int) {
    companion object {
        @JvmField
        val DEFAULT = AudioConfig2(16000, 1, 16)
    }
}
