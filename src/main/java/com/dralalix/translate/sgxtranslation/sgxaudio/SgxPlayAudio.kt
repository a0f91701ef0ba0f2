/*
 * Plays 24 kHz mono 16-bit PCM from a speech-synthesis AudioDataStream through one shared
 * streaming AudioTrack. setAudioStream must be called before play, because play returns at once
 * while no stream is set. play rewinds the stream, writes it out in chunks until readData returns
 * zero, then reports completion and stops the track. Because the object is a singleton, a later
 * setAudioStream replaces the stream and callback for every caller.
 */
package com.dralalix.translate.sgxtranslation.sgxaudio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

import com.microsoft.cognitiveservices.speech.AudioDataStream
import com.dralalix.translate.TaskExecutor
import com.dralalix.translate.TtsCallback

object SgxPlayAudio {
    private var mAudioStream: AudioDataStream? = null
    /**
     * The buffer is twice the platform minimum for this format.
     */
    private val audioTrack = AudioTrack(
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build(),
        AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(24000)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(),
        AudioTrack.getMinBufferSize(
            24000,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        ) * 2,
        AudioTrack.MODE_STREAM,
        AudioManager.AUDIO_SESSION_ID_GENERATE
    )

    fun setAudioStream(audioStream: AudioDataStream, ttsCallback: TtsCallback) {
        mAudioStream = audioStream
        this.ttsCallback = ttsCallback
    }

    private var ttsCallback: TtsCallback? = null

    fun play() {
        mAudioStream ?: return
        ttsCallback?.onPrepared()
        // Playback runs off the calling thread
        TaskExecutor.executeAsync {
            try {
                val stream = mAudioStream
                if (stream != null) {
                    // Rewinding to 0 makes each play start from the beginning, so the same stream
                    // can be replayed.
                    stream.position = 0L
                    /** 播放音频 */
                    audioTrack.play()
                    // 2400 bytes is 1200 16-bit samples, which is 50 ms of mono audio at 24 kHz.
                    val buffer = ByteArray(2400)
                    var readSamples: Long = stream.readData(buffer)
                    /** 读取音频数据，知道没有音频了 */
                    while (readSamples > 0) {
                        audioTrack.write(buffer, 0, readSamples.toInt())
                        readSamples = stream.readData(buffer)
                    }
                    ttsCallback?.onComplete()
                    stop()
                }
            } catch (e: Exception) {
                // On an exception the callback gets the message, but stop is not called.
                ttsCallback?.onError("error" + e.message)
            }
        }
    }

    fun stop() {
        // Tracks that failed to initialize are left untouched, so flush and stop run only on a
        // usable track.
        if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
            audioTrack.flush()
            audioTrack.stop()
        }
    }
}
