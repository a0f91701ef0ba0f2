/*
 * Tracks the SCO flags and follows headset link broadcasts. An ACL connect starts SCO, an ACL
 * disconnect stops it, and each SCO state update sets isBluetoothScoOn to match and tells the
 * listener. release clears isScoStarted and isScoModeSet and swaps in a fresh scoThread, because a
 * Thread can be started only once.
 */
package com.dralalix.translate

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/**
 * Records through a Bluetooth headset's SCO link while AsrManager runs. AsrManager registers the
 * receiver, sets the mode and starts scoThread; release() undoes the SCO link and the mode.
 */
class BluetoothController(val context: Context, private val listener: BluetoothListener) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var isRunning = false
    var isScoModeSet = false
    var isScoStarted = false
    /**
     * A new, unstarted thread each time, since a Thread object cannot be started twice.
     */
    var scoThread = newScoThread()

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> audioManager.startBluetoothSco()
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> audioManager.stopBluetoothSco()
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    // Any state other than CONNECTED counts as disconnected, including the -1
                    // given when the extra is missing.
                    val connected = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED
                    audioManager.isBluetoothScoOn = connected
                    if (connected) listener.onScoConnected() else listener.onScoDisconnected()
                }
            }
        }
    }

    private fun newScoThread() = Thread { audioManager.startBluetoothSco() }

    fun release() {
        if (isScoStarted) {
            isScoStarted = false
            // Replaces the used thread so a later session can start SCO again.
            scoThread = newScoThread()
        }
        if (isScoModeSet) {
            // The mode is restored only if it was changed, so a second release has no effect.
            audioManager.mode = AudioManager.MODE_NORMAL
            isScoModeSet = false
        }
    }
}
