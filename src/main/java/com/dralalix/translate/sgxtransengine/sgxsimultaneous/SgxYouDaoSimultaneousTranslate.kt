/*
 * Records 16 kHz mono 16-bit microphone audio into a wav file and passes each recorded frame to a
 * streaming ASR manager. The manager's callbacks go to one listener as recognizing and recognized
 * text, each with its translation. startService starts the recorder, applies the language pair and
 * connects. pauseService and releaseService stop both the recorder and the manager, and
 * releaseService also deletes the two wav files on a background task. The listener sits in a
 * single field, so the manager callbacks and the recorder's error path all reach whichever
 * listener was set last.
 */
package com.dralalix.translate.sgxtransengine.sgxsimultaneous

import android.content.Context
import android.media.AudioFormat
import android.media.MediaRecorder.AudioSource

import com.dralalix.translate.TaskExecutor
import com.dralalix.translate.app.SgxApp
import com.dralalix.translate.sgxtranslation.sgxlanguage.SgxLanguageBean
import com.youdao.audio.common.AudioChunkWrapper
import com.youdao.audio.common.SilenceMode
import com.youdao.audio.recorder.AudioDefaultWavFileRecorder
import com.youdao.audio.recorder.AudioRecordConfig
import com.youdao.audio.recorder.OnAudioRecordListener
import com.youdao.audio.recorder.SilenceDetectorConfig
import com.youdao.ydasr.ASRParams
import com.youdao.ydasr.AsrListener
import com.youdao.ydasr.AsrManager
import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode

import java.io.File

class SgxYouDaoSimultaneousTranslate(
    context: Context,
    override val srcLanguage: SgxLanguageBean,
    override val targetLanguage: SgxLanguageBean
) : SgxISimultaneousTranslateProvider {
    private var listener: SgxISimultaneousTranslateListener? = null
    var isRecording: Boolean = false
        private set
    /**
     * Both file names join the class name and the current time in milliseconds, so instances made
     * in different milliseconds write to different files.
     */
    private val tempFile =
        File(context.externalCacheDir, SgxYouDaoSimultaneousTranslate::class.java.name + System.currentTimeMillis() + ".wav")
    private val cacheFile =
        File(context.externalCacheDir, SgxYouDaoSimultaneousTranslate::class.java.name + System.currentTimeMillis() + "cache.wav")

    private val mAsrListener: AsrListener = object : AsrListener {
        override fun onAsrStart() {
            listener?.onStart()
        }

        // Every result, partial or final, goes to recognizing, and a final one also goes to
        // recognized, so the listener sees final text twice. If result.result is null, both text
        // arguments are null.
        override fun onAsrNext(result: AsrResult, isFinal: Boolean) {
            listener?.recognizing(result.result?.context, result.result?.tranContent)
            if (isFinal) {
                listener?.recognized(result.result?.context, result.result?.tranContent)
            }
        }

        override fun onAsrStop() {
            listener?.onPause()
        }

        // A restart is reported as onStart again, so after a stop the listener sees a pause
        // followed by a fresh start.
        override fun onAsrRestart() {
            listener?.onStart()
        }

        override fun onAsrError(error: AsrResultCode) {
            listener?.onError(error.code)
        }

        override fun onAsrSilentStart() {

        }

        override fun onAsrSilentEnd() {

        }

        override fun onAsrVolumeChange(volume: Float) {

        }

        override fun onBluetoothAudioConnected() {

        }

        override fun onBluetoothAudioDisconnected() {

        }

        override fun onAsrReconnecting() {
            listener?.onConnecting()
        }
    }

    /**
     * All timeouts are written as seconds times 1000: 5 s to start, 10 s to end, 3 s per sentence
     * and 10 s to connect.
     */
    private val asrParams = ASRParams.Builder()
        .transPattern("stream")
        .timeoutStart(5 * 1000)
        .timeoutEnd(10 * 1000)
        .sentenceTimeout(3 * 1000)
        .connectTimeout(10 * 1000).isWaitServerDisconnect(true).build()

    /**
     * The !! makes construction throw if getInstance returns null, so no instance ever exists
     * without a manager.
     */
    private val asrManager = AsrManager.getInstance(
        SgxApp.instance,
        "YOUR_YOUDAO_APP_KEY",
        asrParams, mAsrListener
    )!!

    private val recorder =
        AudioDefaultWavFileRecorder(
            AudioRecordConfig(
                AudioSource.VOICE_RECOGNITION,
                AudioFormat.CHANNEL_IN_MONO,
                16000, AudioFormat.ENCODING_PCM_16BIT,
                6400
            ),
            tempFile,
            SilenceDetectorConfig.NO_SILENCE_CONFIG,
            SilenceMode.SILENCE_MODE_WITHOUT_SILENCE_FRAME,
            cacheFile,
            object : OnAudioRecordListener {
                // Each frame is sent to the ASR manager as soon as it is recorded, and copyOf
                // gives the manager an array of its own.
                override fun onAudioFrameRecorded(wrapper: AudioChunkWrapper?) {
                    val insert = wrapper?.toBytes()?.copyOf()
                    if (insert != null) {
                        asrManager.insertAudioBytes(insert)
                    }
                }

                override fun onStart() {

                }

                override fun onStop() {

                }

                override fun onSilence(idle: Long) {

                }

                override fun onReady() {

                }

                override fun onError(code: Int) {
                    // The recorder's numeric code is dropped, and the listener gets only a fixed
                    // message.
                    listener?.onError("recorder error")
                }

                override fun onRelease() {

                }

            }
        )

    override fun startService() {
        isRecording = true
        recorder.start()
        asrManager.addWavHead = true

        // The language codes are read from the constructor's beans each time the service starts.
        asrManager.setASRLanguage(srcLanguage.code, targetLanguage.code)
        asrManager.startConnect()
    }

    override fun pauseService() {
        isRecording = false
        recorder.stop()
        asrManager.stop()
    }

    override fun releaseService() {
        isRecording = false
        recorder.stop()
        asrManager.stop()
        // The files are deleted on TaskExecutor, so this disk work does not run on the caller's
        // thread.
        TaskExecutor.execute {
            tempFile.delete()
            cacheFile.delete()
        }
    }

    /**
     * This replaces any earlier listener rather than adding a second one.
     */
    override fun addListener(callback: SgxISimultaneousTranslateListener) {
        listener = callback
    }

    override fun getResult(): Pair<String, String> {
        return "" to ""
    }
}
