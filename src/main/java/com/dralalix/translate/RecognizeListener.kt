/*
 * Receives speech recognition updates: partial and final text with its translation, or a
 * cancellation code.
 */
package com.dralalix.translate

import com.microsoft.cognitiveservices.speech.CancellationErrorCode

interface RecognizeListener {
    fun recognizing(text: String?, translation: String?)
    fun recognized(text: String?, translation: String?)
    fun onError(code: CancellationErrorCode)
}
