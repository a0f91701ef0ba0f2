/*
 * Drives Azure speech recognition and playback through the Speech SDK against the local speech
 * websocket. Tone audio from ToneSource is recognised into text that gives its length and peak.
 * The tests check partial and final results, that a second stop is harmless and that a restarted
 * session reports each sentence once. They also check that an unreachable host gives an error, and
 * that synthesised speech is written to the audio track in full.
 */
package com.dralalix.translate

import com.dralalix.translate.sgxtranslation.sgxaudio.SgxAudioToText
import com.dralalix.translate.sgxtranslation.sgxaudio.SgxPlayAudio
import com.dralalix.translate.sgxutils.sgxnetwork.getSpeechConfig
import com.dralalix.translate.sgxutils.sgxnetwork.speechHost
import com.microsoft.cognitiveservices.speech.AudioDataStream
import com.microsoft.cognitiveservices.speech.CancellationErrorCode
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class SpeechTest {
    private val events = CopyOnWriteArrayList<String>()

    private val listener = object : RecognizeListener {
        override fun recognizing(text: String?, translation: String?) { events.add("recognizing $text") }
        override fun recognized(text: String?, translation: String?) { events.add("recognized $text") }
        override fun onError(code: CancellationErrorCode) { events.add("error $code") }
    }

    @Test
    fun microphoneSpeechIsRecognizedIntoContent() {
        startStandIn()
        ShadowAudioRecord.setSource(ToneSource)
        val audioToText = SgxAudioToText("en-US")
        audioToText.start(listener)
        waitUntil { events.any { it.startsWith("recognized") } }
        // The first event is a partial hypothesis describing the audio received so far.
        assertTrue(events.first().matches(Regex("recognizing \\d+ ms peak 1\\d{4}")))
        // The server emits a phrase for each 32000 bytes, one second at 16 kHz, so the text starts
        // with 1000 ms. The peak depends on how ToneSource's reads were cut, so it is taken from
        // content[0] instead of being fixed.
        assertEquals("recognized 1000 ms peak ${audioToText.content[0].substringAfter("peak ")}", events.first { it.startsWith("recognized") })
        audioToText.reco.sessionStopped.addEventListener { _, _ -> events.add("stopped") }
        audioToText.stop()
        assertTrue(audioToText.mStop)
        // A second stop must not stop the session again: only one stopped event may follow.
        audioToText.stop()
        waitUntil { "stopped" in events }
        assertEquals(1, events.count { it == "stopped" })

        val sentences = AtomicInteger()
        // Counts the SDK's own recognized events in the restarted session, so the listener must
        // get each one exactly once.
        audioToText.reco.recognized.addEventListener { _, _ -> sentences.incrementAndGet() }
        events.clear()
        audioToText.start(listener)
        waitUntil { events.any { it.startsWith("recognized") } }
        audioToText.stop()
        waitUntil { "stopped" in events }
        assertEquals(sentences.get(), events.count { it.startsWith("recognized") })
        audioToText.release()
    }

    @Test
    fun noServiceGivesConnectionFailure() {
        // A port that was just freed, so the connection is refused.
        speechHost = "ws://localhost:" + ServerSocket(0).use { it.localPort }
        ShadowAudioRecord.setSource(ToneSource)
        val audioToText = SgxAudioToText(null)
        audioToText.start(listener)
        // The SDK reports the failed connection, or the start it then refuses, whichever comes first.
        waitUntil { events.any { it.startsWith("error") } }
        assertTrue(events[0] in listOf("error ${CancellationErrorCode.ConnectionFailure}", "error ${CancellationErrorCode.RuntimeError}"))
        // A failed connection must not produce any recognising or recognised event.
        assertTrue(events.none { it.startsWith("recogni") })
    }

    @Test
    fun synthesizedSpeechIsPlayedOnTheTrack() {
        startStandIn()
        // The server synthesises 100 ms of tone for each character, so "hello" gives 500 ms.
        val result = SpeechSynthesizer(getSpeechConfig(), null).SpeakText("hello")
        val written = AtomicInteger()
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written.addAndGet(data.size) }
        SgxPlayAudio.setAudioStream(AudioDataStream.fromResult(result), object : TtsCallback {
            override fun onPrepared() { events.add("prepared") }
            override fun onComplete() { events.add("complete") }
            override fun onError(message: String) { events.add("error $message") }
        })
        SgxPlayAudio.play()
        waitUntil { events.size == 2 }
        assertEquals(listOf("prepared", "complete"), events)
        // At 16 kHz each character is 16000 / 5 = 3200 bytes of 16-bit PCM, and five characters
        // give 16000 bytes on the track.
        assertEquals(5 * 3200, written.get())
        assertFalse(events.contains("error"))
    }
}
