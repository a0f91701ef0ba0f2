/*
 * Builds a signed Youdao streaming-recognition address and turns websocket events into
 * AsrEngineListener calls. mUrl stays empty until initUrl runs. sendAudio does nothing while
 * asrWebSocket is null. socketListener passes open, reconnect and close straight through, turns a
 * socket failure into INTERNAL_CONNECT_FAILED, and turns each text message into either an error
 * code or a result.
 */
package com.dralalix.translate

import android.content.Context
import com.dralalix.translate.sgxutils.sgxnetwork.asrAppSecret
import com.dralalix.translate.sgxutils.sgxnetwork.asrUrl
import com.dralalix.translate.sgxutils.sgxnetwork.getGson
import com.youdao.ydasr.AsrParams
import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode
import com.youdao.ydasr.asrengine.utils.Sha256ByteFormatter
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import okio.ByteString

/**
 * Youdao streaming recognition over AsrWebSocket: parses each server message into AsrResult and
 * reports it to the listener.
 */
class AsrEngineImpl(val context: Context, private val listener: AsrEngineListener, val asrParams: AsrParams) : AsrEngine {
    var mUrl = ""
    var asrWebSocket: AsrWebSocket? = null

    val socketListener = object : AsrWebSocket.SocketListener {
        override fun onOpen() = listener.onEngineStart()

        override fun onMessage(text: String) {
            val result = getGson().fromJson(text, AsrResult::class.java)
            val code = AsrResultCode.getEnumByCode(result.errorCode)
            val newResult = result.result
            // A non-success code is reported even if a result is present, and a success message
            // without a result is dropped.
            if (code != AsrResultCode.SUCCESS) {
                listener.onEngineError(code)
            } else if (newResult != null) {
                // Interim and final results both reach the listener, which learns from isFinal
                // which kind it got.
                listener.onEngineResult(result, newResult.partial == false)
            }
        }

        override fun onReconnecting() = listener.onEngineReconnecting()

        override fun onFailure(t: Throwable) = listener.onEngineError(AsrResultCode.INTERNAL_CONNECT_FAILED)

        override fun onClosed() = listener.onEngineStop()
    }

    /**
     * The address setting with the session's parameters, signed (v4) with the SHA-256 of appKey,
     * salt, curtime and the app secret.
     */
    fun initUrl() {
        val salt = UUID.randomUUID().toString()
        // Seconds since the epoch, so 3500 ms gives "3"; the same salt and curtime are both hashed
        // and sent, so the sign can be recomputed from the query.
        val curtime = (System.currentTimeMillis() / 1000).toString()
        // The hash covers appKey, salt, curtime and the secret in that order; the secret itself
        // never appears in the query.
        val sign = MessageDigest.getInstance("SHA-256")
            .digest((asrParams.appKey + salt + curtime + asrAppSecret).toByteArray())
            .joinToString("", transform = Sha256ByteFormatter)
        // linkedMapOf keeps insertion order, so the parameters appear in the query in the order
        // listed.
        val query = linkedMapOf(
            "appKey" to asrParams.appKey, "salt" to salt, "curtime" to curtime, "sign" to sign,
            "signType" to "v4", "from" to asrParams.from, "to" to asrParams.to,
            "format" to asrParams.format, "channel" to asrParams.channel,
            "rate" to asrParams.recordRate.toString(), "version" to "v1", "transPattern" to asrParams.transPattern
        )
        // Only the values are URL-encoded; the keys are fixed names.
        mUrl = asrUrl + "?" + query.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
    }

    override fun sendAudio(bytes: ByteArray) {
        // Spreads the array into a ByteString; the Boolean from send is ignored.
        asrWebSocket?.send(ByteString.of(*bytes))
    }
}
