/*
 * Streams raw PCM to disk after a placeholder head, then rewrites that head once the data length
 * is known. setPath must come first: it truncates the file and writes 44 zero bytes, so the data
 * starts right after the head. Each writeData appends and adds to the byte count.
 */
package com.dralalix.translate

import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes PCM in the format of PcmAudioConfig.DEFAULT as a WAV file: a 44-byte head, then the data;
 * finish() fills in the sizes and closes the file.
 */
class WavWriter {
    private var file: RandomAccessFile? = null
    private var dataSize = 0

    fun setPath(path: String) {
        file = RandomAccessFile(path, "rw").apply {
            setLength(0)
            write(ByteArray(HEAD_SIZE))
        }
        dataSize = 0
    }

    fun writeData(size: Int, data: ByteArray) {
        file?.write(data, 0, size)
        dataSize += size
    }

    fun finish() {
        val out = file ?: return
        val config = PcmAudioConfig.DEFAULT
        val blockAlign = config.channels * config.bitsPerSample / 8
        // For the default format, blockAlign is 1 * 16 / 8 = 2 and the byte rate is 16000 * 2 =
        // 32000. The RIFF size is 36 + dataSize because it counts everything after its own 8
        // bytes. All fields are little-endian.
        val head = ByteBuffer.allocate(HEAD_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(config.channels.toShort()).putInt(config.sampleRate)
            .putInt(config.sampleRate * blockAlign).putShort(blockAlign.toShort())
            .putShort(config.bitsPerSample.toShort()).put("data".toByteArray()).putInt(dataSize)
        out.seek(0)
        out.write(head.array())
        out.close()
        file = null
    }

    companion object {
        const val HEAD_SIZE = 44
    }
}
