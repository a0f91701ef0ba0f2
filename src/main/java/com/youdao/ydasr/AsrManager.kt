/*
 * Runs one streaming speech-recognition session at a time through a process-wide singleton.
 * setASRLanguage must run first to build the session parameters. startConnect then checks the
 * context and permissions, stops any previous session, may route audio through Bluetooth SCO, and
 * opens the engine's websocket. Engine callbacks set the connected flag and forward start, result,
 * reconnect, error and stop events to the AsrListener, and insertAudioBytes sends audio only while
 * connected. stop tears down SCO and the socket; destroy, also run from the lifecycle onDestroy,
 * additionally clears the singleton.
 */
package com.youdao.ydasr

import ydasr.sdk.internal.util.log.AsrLog
import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Environment
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dralalix.translate.AsrEngine
import com.dralalix.translate.AsrEngineImpl
import com.dralalix.translate.AsrEngineListener
import com.dralalix.translate.AsrWebSocket
import com.dralalix.translate.PcmAudioConfig
import com.dralalix.translate.BluetoothController
import com.dralalix.translate.BluetoothListener
import com.dralalix.translate.HandlerUtils
import com.dralalix.translate.WavWriter
import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import okio.ByteString

/**
 * Manages streaming recognition: one session at a time over the ASR websocket.
 */
class AsrManager private constructor(context: Context, appKey: String, asrParams: ASRParams, asrListener: AsrListener) : DefaultLifecycleObserver {

    @Keep
    companion object {
        /**
         * Volatile so the double-checked locking in getInstance sees a fully built instance from
         * other threads.
         */
        @Volatile
        private var INSTANCE: AsrManager? = null

        @JvmStatic
        fun getInstance(context: Context, appKey: String, asrParams: ASRParams, asrListener: AsrListener): AsrManager? {

            // Once INSTANCE exists, the arguments of later calls are ignored and the first manager
            // is returned. This holds until destroy clears it.
            if (INSTANCE == null) {
                synchronized(AsrManager::class.java) {
                    if (INSTANCE == null)
                        INSTANCE = AsrManager(context, appKey, asrParams, asrListener)
                }
            }

            return INSTANCE
        }
    }

    private var mAsrEngine: AsrEngine? = null

    /**
     * Set by onEngineStart and cleared on stop. insertAudioBytes drops audio while it is false.
     */
    private var isHasConnected = false
    private val mAppKey: String
    private val mAsrListener: AsrListener
    private val asrParams: ASRParams
    /**
     * Assigned only by setASRLanguage. startConnect touches it first, so connecting before
     * choosing languages throws UninitializedPropertyAccessException.
     */
    private lateinit var mAsrParams: AsrParams
    private val mContextReference: WeakReference<Context?>

    @Volatile
    private var mHasStart = false

    /**
     * Once a reconnect happens, the next onEngineStart reports onAsrRestart instead of onAsrStart.
     * stop resets it.
     */
    @Volatile
    private var mHasReconnect = false
    private var mLastResult: AsrResult? = null
    var mBluetoothController: BluetoothController


    @JvmField
    var addWavHead = false
    var wavByteArray: ByteArray? = null
    private var mAudioRecordConfig = PcmAudioConfig.DEFAULT
    /**
     * Reset on each connect and engine start, so the WAV header is added to the first chunk of
     * every session.
     */
    private var mIsFirstFrame = true
    private var mLastSegId = -1


    private val silentStartRunnable = Runnable { mAsrListener.onAsrSilentStart() }

    private val silentEndRunnable = Runnable { mAsrListener.onAsrSilentEnd() }

    private val sentenceRunnable = Runnable { }

    private val mAsrEngineListener = object : AsrEngineListener {
        override fun onEngineStart() {
            isHasConnected = true
            mIsFirstFrame = true
            // Chooses between the restart and start callbacks based on whether
            // onEngineReconnecting fired earlier in this session.
            if (mHasReconnect) mAsrListener.onAsrRestart() else mAsrListener.onAsrStart()
        }

        override fun onEngineResult(result: AsrResult, isFinal: Boolean) {
            mLastResult = result
            mAsrListener.onAsrNext(result, isFinal)
        }

        override fun onEngineReconnecting() {
            mHasReconnect = true
            mAsrListener.onAsrReconnecting()
        }

        // An engine error is reported first and then ends the whole session through stop.
        override fun onEngineError(result: AsrResultCode) {
            AsrLog.d("onAsrError:" + result.des)
            mAsrListener.onAsrError(result)
            stop()
        }

        // Also cancels the pending silence callbacks, so none fire after the listener has been
        // told the session stopped.
        override fun onEngineStop() {
            mAsrListener.onAsrStop()
            isHasConnected = false
            HandlerUtils.cancel(silentStartRunnable)
            HandlerUtils.cancel(silentEndRunnable)
        }
    }

    private val mRecorderListener = RecorderListener()

    init {
        this.mAppKey = appKey
        this.asrParams = asrParams
        this.mAsrListener = asrListener
        mContextReference = WeakReference<Context?>(context)
        // The empty BluetoothListener means Bluetooth events are not forwarded anywhere from here.
        mBluetoothController = BluetoothController(context, object : BluetoothListener {})
    }

    /**
     * Checks the permissions
     */
    private fun checkPermission(context: Context, asrListener: AsrListener): Boolean {
        // Both storage write and audio recording are required, since the first WAV frame is
        // written to external storage. If either is denied, the listener gets
        // INTERNAL_PERMISSION_ERROR and nothing connects.
        return if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)) {

            asrListener.onAsrError(AsrResultCode.INTERNAL_PERMISSION_ERROR)
            false
        } else true
    }

    /**
     * Connects to the recognition server
     */
    fun startConnect() {
        // fails fast when setASRLanguage has not been called yet
        mAsrParams

        mIsFirstFrame = true

        mLastResult = null

        val context = mContextReference.get()

        if (context == null) {
            mAsrEngineListener.onEngineError(AsrResultCode.INTERNAL_CONTEXT_LOST)
            return
        }

        if (!checkPermission(context, mAsrListener)) {
            return
        }

        // Ends any running session before opening a new one, so only one engine and socket are
        // active.
        stop()

        mBluetoothController.apply {
            var openSuccessful = false
            // The isRunning guard keeps the receivers from being registered twice when SCO is
            // already up.
            if (!isRunning) {
                isRunning = true
                // SCO is set up only when the device supports it off call. Otherwise nothing is
                // registered and isRunning falls back to false below.
                if (audioManager.isBluetoothScoAvailableOffCall) {

                    this.context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
                    this.context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
                    this.context.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    isScoModeSet = true
                    scoThread.start()
                    isScoStarted = true
                    openSuccessful = true

                }
                // Left true only if SCO setup ran, so stop unregisters receivers only when they
                // were registered.
                isRunning = openSuccessful
            }
        }
        mHasStart = true

        val engine = AsrEngineImpl(context, mAsrEngineListener, mAsrParams)
        mAsrEngine = engine

        // The engine's socket is built lazily from its URL and parameters if the engine did not
        // create one.
        if (engine.asrWebSocket == null) {
            engine.initUrl()
            engine.asrWebSocket = AsrWebSocket(engine.context, engine.mUrl, engine.asrParams)
        }
        val socket = engine.asrWebSocket
        if (socket != null) {
            val listener = engine.socketListener
            if (socket.listeners == null) {
                socket.listeners = ArrayList()
            }
            // Registers the engine's socket listener so socket events reach mAsrEngineListener
            // through the engine.
            socket.listeners!!.add(listener)
        }
        val connectSocket = engine.asrWebSocket
        if (connectSocket != null) {
            // Clearing manualClose before connecting marks the coming close events as unexpected
            // until stop sets it again.
            connectSocket.manualClose = false
            connectSocket.connect()
        }

    }

    /**
     * Stops recognition
     */
    fun stop() {
        // Calls made before any start, or after stop has already run, do nothing.
        if (mHasStart) {
            mBluetoothController.apply {
                if (isRunning) {
                    isRunning = false
                    release()

                    // Unregistering one receiver object undoes all three registerReceiver calls
                    // made in startConnect.
                    this.context.unregisterReceiver(this.receiver)
                    if (this.audioManager.isBluetoothScoOn) {
                        try {
                            this.audioManager.stopBluetoothSco()
                        } catch (ignored: Throwable) {
                        }
                    }
                }
            }

            val engine = mAsrEngine
            if (engine != null) {
                val engineImpl = engine as AsrEngineImpl
                // Tells the server the audio stream has ended before the socket is closed.
                engineImpl.asrWebSocket?.send(ByteString.encodeUtf8("""{"end": "true"}"""))
                val socket = engineImpl.asrWebSocket
                if (socket != null) {
                    socket.manualClose = true
                    // A connectState of -1 marks the socket as already closed, and that is also
                    // the value set below once the teardown finishes.
                    if (socket.connectState != -1) {
                        HandlerUtils.cancel(socket.reconnectRunnable)
                        HandlerUtils.cancel(socket.timeoutRunnable)
                        socket.reconnectCount = 0
                        val socketParams = socket.asrParams
                        // With isWaitServerDisconnect set, the socket is left open so the server
                        // can close it after the end message. Otherwise pending calls are
                        // cancelled and the socket is closed here.
                        if (socketParams == null || !socketParams.isWaitServerDisconnect) {
                            socket.okHttpClient?.dispatcher()?.cancelAll()
                            val webSocket = socket.webSocket
                            // close returns false when the socket cannot be closed normally. In
                            // that case the listeners are told directly, so they still get
                            // onClosed.
                            if (webSocket != null && !webSocket.close(1000, "normal close")) {
                                val listeners = socket.listeners
                                if (listeners != null) {
                                    for (listener in listeners) {
                                        listener.onClosed()
                                    }
                                }
                            }
                            socket.connectState = -1
                        }
                    }
                }
            }

            mHasStart = false
            mHasReconnect = false
            isHasConnected = false
            mLastResult = null

            HandlerUtils.cancel(silentStartRunnable)
            HandlerUtils.cancel(silentEndRunnable)
        }
    }

    /**
     * Destroys the manager
     */
    fun destroy() {
        stop()
        // Clearing the singleton lets the next getInstance build a fresh manager with new
        // arguments.
        INSTANCE = null
        this.mHasStart = false
        this.mHasReconnect = false
        this.mLastResult = null
        HandlerUtils.cancel(silentStartRunnable)
        HandlerUtils.cancel(silentEndRunnable)
        HandlerUtils.cancel(sentenceRunnable)
    }

    /**
     * Audio stream data can be inserted
     * @param byteArray
     */
    fun insertAudioBytes(byteArray: ByteArray) {
        // Audio inserted before onEngineStart, or after stop, is discarded rather than buffered.
        if (isHasConnected) {
            // With addWavHead set, only the first chunk of a session goes out with a WAV header.
            // All later chunks go out raw.
            if (addWavHead && mIsFirstFrame) {
                mIsFirstFrame = false
                sendHeaderWithData(byteArray)
            } else {
                mAsrEngine?.sendAudio(byteArray)
            }
        }


    }

    /**
     * audio recorder event listener
     *
     */
    class RecorderListener : AudioRecordListener {
        /**
         * Both callbacks are empty, so recorder data and errors passed to this listener have no
         * effect.
         */
        override fun audioRecordException(exception: Exception) {}
        override fun onData(buffer: ByteArray, size: Int) {}
    }

    /**
     * lifecycle
     */
    override fun onCreate(owner: LifecycleOwner) {
    }

    /**
     * Tying destroy to the lifecycle owner's destruction stops the session and releases the
     * singleton automatically.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        destroy()
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    fun setASRLanguage(from: String, to: String) {
        // Each call builds fresh parameters from asrParams, so calling it again replaces the
        // previous languages rather than adding to them.
        val map = asrParams.params()
        mAsrParams = AsrParams(map)
        mAsrParams.addParam("from", from)
        mAsrParams.addParam("to", to)
        mAsrParams.addParam("APP_KEY", mAppKey)
    }

    private fun sendHeaderWithData(bytes: ByteArray) {

        try {
            // The header is produced by writing the chunk to a temporary WAV file and reading it
            // back.
            val tempDir = File(Environment.getExternalStorageDirectory(), File.separator + "ydasr" + File.separator)
            if (!tempDir.exists() || !tempDir.isDirectory) {
                tempDir.mkdirs()
            }
            val firstWav = File(tempDir, "first.wav")
            // Removing the old file keeps bytes from a previous session out of the new header.
            if (firstWav.exists()) {
                firstWav.delete()
            }
            val wavWriter = WavWriter()
            wavWriter.setPath(firstWav.absolutePath)
            wavWriter.writeData(bytes.size, bytes)
            wavWriter.finish()

            var firstBytes: ByteArray? = null
            try {
                val input = BufferedInputStream(FileInputStream(firstWav))
                // Sizes the buffer from available(), and a single read fills it with the whole
                // file.
                firstBytes = ByteArray(input.available())
                input.read(firstBytes)
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // If reading the file failed, the first chunk is not sent at all.
            if (firstBytes != null) {
                mAsrEngine?.sendAudio(firstBytes)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
