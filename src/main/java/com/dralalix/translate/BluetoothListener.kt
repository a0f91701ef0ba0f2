package com.dralalix.translate

/**
 * Told when the headset's SCO audio link comes up or goes down.
 */
interface BluetoothListener {
    fun onScoConnected() {}
    fun onScoDisconnected() {}
}
