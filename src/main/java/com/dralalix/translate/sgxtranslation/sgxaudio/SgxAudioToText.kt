/*
 * Runs continuous speech recognition with the Microsoft Speech SDK on audio from a
 * MicrophoneStream, which the recognizer reads through a stream-input AudioConfig. start opens a
 * connection, starts the AudioRecord and starts continuous recognition. Recognized speech goes to
 * the current listener and is appended to content. stop halts the microphone and keeps the pending
 * stop future, and release waits on that future before closing anything.
 */
package com.dralalix.translate.sgxtranslation.sgxaudio

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult
import com.microsoft.cognitiveservices.speech.Connection
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.dralalix.translate.MicrophoneStream
import com.dralalix.translate.RecognizeListener
import com.dralalix.translate.sgxutils.sgxnetwork.getSpeechConfig
import java.util.concurrent.Future

class SgxAudioToText(private val speechLanguage: String?) {
    private val microphoneStream: MicrophoneStream = MicrophoneStream(null)
    private val audioInput: AudioConfig = AudioConfig.fromStreamInput(microphoneStream)
    /**
     * The language is set only when one is given, so a null keeps whatever getSpeechConfig
     * supplies. Language identification is set to Continuous mode.
     */
    private val speechConfig = getSpeechConfig().apply {
        if (speechLanguage != null) {
            this.speechRecognitionLanguage = speechLanguage
        }
        setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous")
    }
    val reco = SpeechRecognizer(speechConfig, audioInput)
    /**
     * mStop starts as true, so calling stop before any start does nothing.
     */
    var mStop = true
    /**
     * Nothing in this class clears content, so it collects text across every start.
     */
    val content = ArrayList<String>()
    private var connection: Connection? = null
    private var recognizeListener: RecognizeListener? = null
    private var stopping: Future<Void>? = null

    fun release() {
        // The recognizer can't be closed while its stop still runs.
        stopping?.get()
        connection?.close()
        microphoneStream.close()
        audioInput.close()
        reco.close()
    }

    fun start(listener: RecognizeListener) {
        // The connection and the handlers are made on the first start alone; the handlers hand
        // each event to the listener of the latest start.
        val firstStart = this.connection == null
        val connection = this.connection ?: Connection.fromRecognizer(reco).also { this.connection = it }
        recognizeListener = listener
        if (firstStart) connection.connected.addEventListener { _, _ ->
        }
        // Passing true opens the connection for continuous recognition, and this happens on every
        // start.
        connection.openConnection(true)
        if (firstStart) reco.recognizing.addEventListener { _, speechRecognitionEventArgs ->
            recognizeListener?.recognizing(speechRecognitionEventArgs.result.text, null)
        }

        if (firstStart) reco.recognized.addEventListener { _, speechRecognitionEventArgs ->
            AutoDetectSourceLanguageResult.fromResult(speechRecognitionEventArgs.result)
            // Only results with the RecognizedSpeech reason are forwarded and stored, so no-match
            // results are dropped.
            if (speechRecognitionEventArgs.result.reason == ResultReason.RecognizedSpeech) {
                recognizeListener?.recognized(speechRecognitionEventArgs.result.text, null)
                content.add(speechRecognitionEventArgs.result.text)
            }
        }
        if (firstStart) reco.canceled.addEventListener { _, cancellationEventArgs ->
            recognizeListener?.onError(cancellationEventArgs.errorCode)
        }

        mStop = false
        // The AudioRecord is started before recognition, so the stream already has audio when the
        // recognizer begins to read.
        microphoneStream.audioRecord.startRecording()
        reco.startContinuousRecognitionAsync()
    }

    fun stop() {
        if (!mStop) {
            microphoneStream.audioRecord?.stop()
            mStop = true
            // The future is kept so release can block until the stop finishes.
            stopping = reco.stopContinuousRecognitionAsync()
        }
    }
}
