package com.dralalix.translate.sgxtransengine.sgxsimultaneous

/**
 * recognizing gets each partial text and its translation; recognized the final ones.
 */
interface SgxISimultaneousTranslateListener {
    fun onStart()
    fun recognizing(text: String?, translation: String?)
    fun recognized(text: String?, translation: String?)
    fun onPause()
    fun onError(code: String)
    fun onConnecting()
}
