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

/**
 * Runs continuous speech recognition on microphone input. Each recognized sentence is appended to
 * content.
 */
class SgxAudioToText(private val speechLanguage: String?) {
    private val microphoneStream: MicrophoneStream = MicrophoneStream(null)
    private val audioInput: AudioConfig = AudioConfig.fromStreamInput(microphoneStream)
    /**
     * A null language keeps the config's default recognition language.
     */
    private val speechConfig = getSpeechConfig().apply {
        if (speechLanguage != null) {
            this.speechRecognitionLanguage = speechLanguage
        }
        setProperty(PropertyId.SpeechServiceConnection_LanguageIdMode, "Continuous")
    }
    val reco = SpeechRecognizer(speechConfig, audioInput)
    var mStop = true
    val content = ArrayList<String>()

    fun release() {
        microphoneStream.close()
        audioInput.close()
        reco.close()
    }

    fun start(listener: RecognizeListener) {
        val connection = Connection.fromRecognizer(reco)
        connection.connected.addEventListener { _, _ ->
        }
        // true opens the connection for continuous recognition, matching
        // startContinuousRecognitionAsync.
        connection.openConnection(true)
        // Each start call adds another set of handlers, so a second call delivers every event
        // twice.
        reco.recognizing.addEventListener { _, speechRecognitionEventArgs ->
            listener.recognizing(speechRecognitionEventArgs.result.text, null)
        }

        reco.recognized.addEventListener { _, speechRecognitionEventArgs ->
            AutoDetectSourceLanguageResult.fromResult(speechRecognitionEventArgs.result)
            // Only RecognizedSpeech is forwarded, so no-match results never reach the listener or
            // content.
            if (speechRecognitionEventArgs.result.reason == ResultReason.RecognizedSpeech) {
                listener.recognized(speechRecognitionEventArgs.result.text, null)
                content.add(speechRecognitionEventArgs.result.text)
            }
        }
        reco.canceled.addEventListener { _, cancellationEventArgs ->
            listener.onError(cancellationEventArgs.errorCode)
        }

        // Cleared before starting so that stop() acts on this session.
        mStop = false
        microphoneStream.audioRecord.startRecording()
        reco.startContinuousRecognitionAsync()
    }

    fun stop() {
        // mStop makes repeated stop calls do nothing.
        if (!mStop) {
            microphoneStream.audioRecord?.stop()
            mStop = true
            reco.stopContinuousRecognitionAsync()
        }
    }
}
