/*
 * Wraps an OkHttp websocket with a connect timeout, delayed reconnects and main-thread delivery to
 * every SocketListener in listeners. connect derives a client from the shared one and arms
 * timeoutRunnable before opening the socket. OkHttp's callbacks then update connectState and
 * report through notify. A retry calls connect again through reconnectRunnable, which raises
 * reconnectCount first. Events are dropped until a listeners list is assigned.
 */
package com.dralalix.translate

import android.content.Context
import com.dralalix.translate.sgxutils.sgxnetwork.getOkHttpClient
import com.youdao.ydasr.AsrParams
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * The recognition websocket. Events reach the listeners on the main thread. A failed connection is
 * retried up to MAX_RECONNECT times; one closed by hand ends quietly. connectState is 0 while
 * connecting, 1 when open and -1 when closed.
 */
class AsrWebSocket(val context: Context, private val url: String, val asrParams: AsrParams?) {

    interface SocketListener {
        fun onOpen()
        fun onMessage(text: String)
        fun onReconnecting()
        fun onFailure(t: Throwable)
        fun onClosed()
    }

    /**
     * While this is null, notify delivers nothing.
     */
    var listeners: MutableList<SocketListener>? = null

    /**
     * Volatile so the OkHttp callback thread sees a value set on another thread.
     */
    @Volatile
    var manualClose = false

    @Volatile
    var connectState = 0
    var reconnectCount = 0
    var okHttpClient: OkHttpClient? = null
    var webSocket: WebSocket? = null

    /**
     * Runs on the main thread after RECONNECT_DELAY. Starting from a count of 0 with MAX_RECONNECT
     * 3, the socket is tried at most four times: the first connect plus three retries, and the
     * fourth failure reaches onFailure.
     */
    val reconnectRunnable = Runnable {
        reconnectCount++
        connect()
    }

    /** Gives up on a connection that has not opened within the connect timeout. */
    val timeoutRunnable = Runnable {
        // A cancelled socket reports through onFailure, so a timeout counts as one failed attempt
        // there.
        if (connectState == 0) webSocket?.cancel()
    }

    fun connect() {
        // The same value bounds both OkHttp's connect and this main-thread watchdog, in
        // milliseconds.
        val timeout = asrParams?.connectTimeout ?: AsrParams.DEFAULT_CONNECT_TIMEOUT
        // newBuilder keeps the shared client's settings and changes only the connect timeout.
        val client = getOkHttpClient().newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build()
        okHttpClient = client
        // Reset to connecting on every attempt, retries included.
        connectState = 0
        HandlerUtils.postDelayed(timeoutRunnable, timeout)
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                connectState = 1
                HandlerUtils.cancel(timeoutRunnable)
                notify { it.onOpen() }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = notify { it.onMessage(text) }

            // Answers the server's close with a normal close (1000), so onClosed follows.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                connectState = -1
                notify { it.onClosed() }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                HandlerUtils.cancel(timeoutRunnable)
                // A failure after a deliberate close is not reported to any listener.
                if (manualClose) {
                    connectState = -1
                } else if (reconnectCount < MAX_RECONNECT) {
                    notify { it.onReconnecting() }
                    // onReconnecting is posted before the wait, and connectState stays 0 until the
                    // next attempt opens or fails.
                    HandlerUtils.postDelayed(reconnectRunnable, RECONNECT_DELAY)
                } else {
                    connectState = -1
                    notify { it.onFailure(t) }
                }
            }
        })
    }

    /**
     * False when no socket has been made or OkHttp refuses to queue the frame.
     */
    fun send(bytes: ByteString): Boolean = webSocket?.send(bytes) ?: false

    private fun notify(event: (SocketListener) -> Unit) {
        // toList copies the list on the main thread, so a listener can change listeners during
        // dispatch without breaking the loop.
        HandlerUtils.post { listeners?.toList()?.forEach(event) }
    }

    companion object {
        const val MAX_RECONNECT = 3
        /**
         * Wait before each retry, in milliseconds.
         */
        const val RECONNECT_DELAY = 1000L
    }
}
