package com.dralalix.translate

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback
import com.youdao.audio.recorder.AudioRecordConfig

/**
 * Microphone audio for the Speech SDK, read from an AudioRecord made from the given config, or by
 * default as 16 kHz mono 16-bit PCM, the SDK's default input format.
 */
class MicrophoneStream(config: AudioRecordConfig?) : PullAudioInputStreamCallback() {
    private val recordConfig = config ?: AudioRecordConfig(
        MediaRecorder.AudioSource.VOICE_RECOGNITION, AudioFormat.CHANNEL_IN_MONO, 16000, AudioFormat.ENCODING_PCM_16BIT,
        AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    )
    val audioRecord = AudioRecord(
        recordConfig.audioSource, recordConfig.sampleRate, recordConfig.channelConfig,
        recordConfig.audioFormat, recordConfig.bufferSize
    )

    /** A stopped recorder reads nothing, which ends the SDK's stream. */
    override fun read(dataBuffer: ByteArray): Int = audioRecord.read(dataBuffer, 0, dataBuffer.size).coerceAtLeast(0)

    override fun close() {
        audioRecord.release()
    }
}
