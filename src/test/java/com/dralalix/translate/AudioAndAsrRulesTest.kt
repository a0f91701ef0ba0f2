/*
 * Robolectric unit tests of the audio chunk wrappers, the silence detector's return values, Gson
 * parsing of the recognition result models, and the code and byte-formatting lookups. Each test
 * builds its input from literal bytes, samples or JSON. None touches the network or a recorder.
 */
package com.dralalix.translate

import com.google.gson.Gson
import com.youdao.audio.common.AudioChunkWrapper16bit
import com.youdao.audio.common.SilenceMode
import com.youdao.audio.common.SimpleSilenceDetector
import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode
import com.youdao.ydasr.asrengine.model.NeteaseAsrResult
import com.youdao.ydasr.asrengine.model.NeteaseResultCode
import com.youdao.ydasr.asrengine.utils.Md5ByteFormatter
import com.youdao.ydasr.asrengine.utils.Sha256ByteFormatter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioAndAsrRulesTest {

    @Test
    fun chunkWrappersReadLittleEndianSamples() {
        // Bytes are read as little-endian 16-bit samples. 0x10,0x00 is 16 and 0x8C,0x0A is 0x0A8C
        // = 2700; the odd trailing byte is dropped.
        val bytes = AudioChunkWrapper16bit.Bytes(byteArrayOf(0x10, 0x00, 0x8C.toByte(), 0x0A, 0x7F))
        assertArrayEquals(shortArrayOf(16, 2700), bytes.toShorts())
        // 2700 counts as loud and 16 does not, so the first loud sample is at index 1. Later, 2699
        // and -2699 show that the threshold lies just above 2699.
        assertEquals(1, bytes.peakIndex())
        // The expected value is 20·log10(2700/0.6) truncated to a whole number: log10(4500) ≈
        // 3.653, giving about 73.06 and so 73.0.
        assertEquals((Math.log10(2700 / 0.6) * 20).toInt().toDouble(), bytes.maxAmplitude(), 0.0)
        // getBytes must return an independent copy: writing to the copy's first byte leaves the
        // original at 0x10.
        val copy = bytes.getBytes()
        copy.toBytes()[0] = 1
        assertEquals(0x10.toByte(), bytes.toBytes()[0])

        // With readResult 2, only the first two samples count. toBytes gives four bytes: -2699 is
        // 0xF575 and 2699 is 0x0A8B, each written low byte first.
        val quiet = AudioChunkWrapper16bit.Shorts(shortArrayOf(-2699, 2699, 300))
        quiet.setReadResult(2)
        assertEquals(-1, quiet.peakIndex())
        assertArrayEquals(byteArrayOf(0x75, 0xF5.toByte(), 0x8B.toByte(), 0x0A), quiet.toBytes())
        assertEquals(4.0, AudioChunkWrapper16bit.Shorts(shortArrayOf(-5)).maxAmplitude(), 0.0)
    }

    @Test
    fun noiseAfterSilenceIsReportedOnlyWithoutAllFrames() {
        val loud = AudioChunkWrapper16bit.Shorts(shortArrayOf(3000))
        val quiet = AudioChunkWrapper16bit.Shorts(shortArrayOf(10))
        // Both modes run the same sequence at a 500 ms threshold: one quiet chunk, then three loud
        // ones.
        for ((mode, expected) in listOf(SilenceMode.SILENCE_MODE_WITHOUT_SILENCE_FRAME to -2L, SilenceMode.SILENCE_MODE_WITH_ALL_FRAME to -3L)) {
            val detector = SimpleSilenceDetector(500, mode)
            // A quiet chunk returns -3 in both modes. The first two loud chunks return -2 in
            // WITHOUT_SILENCE_FRAME and -3 in WITH_ALL_FRAME; the third returns -3 in both.
            assertEquals(-3L, detector.checkSilence(quiet))
            assertEquals(expected, detector.checkSilence(loud))
            assertEquals(expected, detector.checkSilence(loud))
            assertEquals(-3L, detector.checkSilence(loud))
        }
    }

    @Test
    fun asrModelsParseWithTheirAdapters() {
        val gson = Gson()
        // An empty string in place of the result object parses to a null result; a real object
        // yields its context and partial flag.
        val text = gson.fromJson("""{"result":"","errorCode":"0","action":"started"}""", AsrResult::class.java)
        assertNull(text.result)
        val recognition = gson.fromJson("""{"result":{"context":"hi","partial":false},"errorCode":"0"}""", AsrResult::class.java)
        assertEquals("hi" to false, recognition.result!!.context to recognition.result!!.partial)

        // The same holds for empty data in the other model, and toAsrResult turns code 10302 into
        // its message.
        val netease = gson.fromJson("""{"code":"10302","data":"","action":"result"}""", NeteaseAsrResult::class.java)
        assertNull(netease.data)
        assertEquals("识别进程已停止", netease.toAsrResult().msg)
        // toAsrResult joins the word texts into the context, copies seg_id to segId and the
        // segment's bg and ed to bg and eg, and sets lang zh-CHS and the success message.
        val words = gson.fromJson("""{"code":"10000","data":{"st":{"bg":0,"ed":5,"type":"0","ws":[{"w":"你","wb":0,"we":2},{"w":"好","wb":2,"we":5}]},"seg_id":1}}""", NeteaseAsrResult::class.java)
        val converted = words.toAsrResult()
        assertEquals(listOf("zh-CHS", "成功", "你好", false, 1, 0, 5),
            converted.run { listOf(lang, msg, result!!.context, result!!.partial, result!!.segId, result!!.bg, result!!.eg) })
    }

    @Test
    fun resultCodesAndDigitsLookUp() {
        // getEnumByCode compares the exact string: "0" is SUCCESS, while "00" and null both fall
        // back to INTERNAL_OTHER_FAILED.
        assertEquals(AsrResultCode.SUCCESS, AsrResultCode.getEnumByCode("0"))
        assertEquals(AsrResultCode.INTERNAL_OTHER_FAILED, AsrResultCode.getEnumByCode("00"))
        assertEquals(AsrResultCode.INTERNAL_OTHER_FAILED, AsrResultCode.getEnumByCode(null))
        // getMsg has one text for a missing code and another for a code it does not know.
        assertEquals("错误码缺失" to "未知错误", NeteaseResultCode.getMsg(null) to NeteaseResultCode.getMsg("1"))
        // Both formatters print each byte as two lowercase hex digits of its unsigned value: -1
        // gives ff, 10 gives 0a, -128 gives 80 and 5 gives 05.
        assertEquals("ff0a", byteArrayOf(-1, 10).joinToString("", transform = Md5ByteFormatter))
        assertEquals("8005", byteArrayOf(-128, 5).joinToString("", transform = Sha256ByteFormatter))
    }
}
