/*
 * Events a recognition session reports: lifecycle and reconnects, each result with its final flag,
 * errors, silence bounds, volume and Bluetooth audio changes.
 */
package com.youdao.ydasr

import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode

interface AsrListener {
    fun onAsrStart()
    fun onAsrNext(result: AsrResult, isFinal: Boolean)
    fun onAsrStop()
    fun onAsrRestart()
    fun onAsrError(error: AsrResultCode)
    fun onAsrSilentStart()
    fun onAsrSilentEnd()
    fun onAsrVolumeChange(volume: Float)
    fun onBluetoothAudioConnected()
    fun onBluetoothAudioDisconnected()
    fun onAsrReconnecting()
}
