package com.dralalix.translate

/**
 * The PCM format of recognition audio.
 */
class PcmAudioConfig(val sampleRate: Int, val channels: Int, val bitsPerSample: Int) {
    companion object {
        @JvmField
        val DEFAULT = PcmAudioConfig(16000, 1, 16)
    }
}
