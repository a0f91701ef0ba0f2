/*
 * Receives recorded bytes with their valid length, or a recording exception.
 */
package com.youdao.ydasr

interface AudioRecordListener {
    fun audioRecordException(exception: Exception)
    fun onData(buffer: ByteArray, size: Int)
}
