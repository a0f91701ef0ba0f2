package com.dralalix.translate

import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode

/**
 * What the engine reports of its socket: open, each result, a reconnect, an error and the close.
 */
interface AsrEngineListener {
    fun onEngineStart()
    fun onEngineResult(result: AsrResult, isFinal: Boolean)
    fun onEngineReconnecting()
    fun onEngineError(result: AsrResultCode)
    fun onEngineStop()
}
