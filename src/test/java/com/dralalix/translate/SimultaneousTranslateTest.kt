/*
 * Checks the Youdao simultaneous translation engine against the local ASR websocket, with a 440 Hz
 * tone fed in place of the microphone. A first start without recording permission must fail. Once
 * permission is granted, the engine must stream WAV-headed frames and pass partial and final
 * results to the listener, then leave two WAV files that releaseService deletes. Later sessions
 * cover a refused source language and a closed port that is retried.
 */
package com.dralalix.translate

import android.Manifest
import android.os.Looper
import com.dralalix.translate.sgxutils.sgxnetwork.asrUrl
import java.net.ServerSocket
import java.time.Duration
import com.dralalix.translate.sgxtransengine.sgxsimultaneous.SgxISimultaneousTranslateListener
import com.dralalix.translate.sgxtransengine.sgxsimultaneous.SgxYouDaoSimultaneousTranslate
import com.dralalix.translate.sgxtranslation.sgxlanguage.SgxLanguageBean
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class SimultaneousTranslateTest {
    /**
     * The listener may be called from threads other than the test's, so a copy-on-write list lets
     * waitUntil read it while events are added.
     */
    private val events = CopyOnWriteArrayList<String>()

    private val listener = object : SgxISimultaneousTranslateListener {
        override fun onStart() { events.add("start") }
        override fun recognizing(text: String?, translation: String?) { events.add("recognizing $text") }
        override fun recognized(text: String?, translation: String?) { events.add("recognized $text | $translation") }
        override fun onPause() { events.add("pause") }
        override fun onError(code: String) { events.add("error $code") }
        override fun onConnecting() { events.add("connecting") }
    }

    @Test
    fun recordedSpeechIsStreamedAndResultsErrorsAndReconnectsReachTheListener() {
        val server = startStandIn()
        val app = RuntimeEnvironment.getApplication()
        // ToneSource's samples reach at most 12000, which is why the peaks below are matched as
        // five digits starting with 1.
        ShadowAudioRecord.setSource(ToneSource)
        val translate = SgxYouDaoSimultaneousTranslate(app, SgxLanguageBean("en"), SgxLanguageBean("zh-CHS"))
        translate.addListener(listener)
        translate.startService()
        // This start runs before RECORD_AUDIO is granted and must end in error -5.
        waitUntil { "error -5" in events }
        translate.pauseService()

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        translate.startService()
        waitUntil { events.any { it.startsWith("recognized") } }
        assertEquals(listOf("error -5", "start"), events.take(2))
        assertTrue(events[2].matches(Regex("recognizing \\d+ ms peak 1\\d{4}")))
        // The server sends a final result every FRAMES_PER_SENTENCE = 5 frames: 5 × 6400 bytes of
        // 16 kHz 16-bit PCM is 32000 × 500 / 16000 = 1000 ms, and the translation is marked with
        // the target code.
        assertTrue(events.first { it.startsWith("recognized") }.matches(Regex("recognized 1000 ms peak \\d+ \\| \\[zh-CHS] 1000 ms.*")))
        val frames = server.asrFrames
        assertEquals("RIFF", String(frames[0], 0, 4))
        // Only the first frame carries the 44-byte WAV head, which the server strips before
        // measuring.
        assertEquals(6400 + 44, frames[0].size)
        assertTrue(frames.drop(1).all { it.size == 6400 })

        translate.pauseService()
        waitUntil { events.last() == "pause" }
        // A lambda, so each call lists the directory again while the files are still being
        // written.
        val wavFiles = { app.externalCacheDir!!.listFiles()!!.filter { it.name.endsWith(".wav") } }
        waitUntil { wavFiles().size == 2 }
        val files = wavFiles()
        // One file ends in cache.wav; the other must be that data plus a 44-byte head.
        val (cache, wav) = files.partition { it.name.endsWith("cache.wav") }.let { it.first[0] to it.second[0] }
        waitUntil { cache.length() > 0 && wav.length() == cache.length() + 44 }
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        translate.releaseService()
        waitUntil { files.none { it.exists() } }

        // AsrManager is one instance: later sessions report to the listener given first.
        SgxYouDaoSimultaneousTranslate(app, SgxLanguageBean("xx"), SgxLanguageBean("en")).startService()
        waitUntil { "error 102" in events }
        // The socket is closed at once, so nothing listens on this port.
        asrUrl = "ws://localhost:" + ServerSocket(0).use { it.localPort }
        SgxYouDaoSimultaneousTranslate(app, SgxLanguageBean("en"), SgxLanguageBean("zh-CHS")).startService()
        // idleFor moves the main looper's clock on by a second each round, so delayed reconnect
        // attempts run.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); "error -2" in events }
        // Three connection attempts, then error -2.
        assertEquals(listOf("connecting", "connecting", "connecting", "error -2"), events.takeLast(4))
    }
}
