package com.dralalix.translate

import android.os.Looper
import kotlin.math.sin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import standin.StandInServer

/** A loud 440 Hz tone at 16 kHz, handed out at the pace a real AudioRecord reads. */
object ToneSource : ShadowAudioRecord.AudioRecordSource {
    private fun sample(i: Int) = (sin(i * 2 * Math.PI * 440 / 16000) * 12000).toInt().toShort()

    override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
        Thread.sleep(size / 16L)
        for (i in 0 until size) data[offset + i] = sample(i)
        return size
    }

    override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
        Thread.sleep(size / 32L)
        for (i in 0 until size / 2) {
            data[offset + 2 * i] = sample(i).toByte()
            data[offset + 2 * i + 1] = (sample(i).toInt() shr 8).toByte()
        }
        return size
    }
}

/** Runs the main looper until the condition holds, while background work goes on. */
fun waitUntil(timeoutMs: Long = 30000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun startStandIn(): StandInServer = StandInServer().start().apply { pointAppHere() }
