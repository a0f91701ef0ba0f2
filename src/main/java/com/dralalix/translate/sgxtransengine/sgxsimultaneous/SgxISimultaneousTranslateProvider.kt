/*
 * Runs simultaneous speech translation between a fixed source and target language: start, pause,
 * release, listeners and results.
 */
package com.dralalix.translate.sgxtransengine.sgxsimultaneous

import com.dralalix.translate.sgxtranslation.sgxlanguage.SgxLanguageBean

/**
 * A simultaneous speech translation service between two languages.
 */
interface SgxISimultaneousTranslateProvider {
    val srcLanguage: SgxLanguageBean
    val targetLanguage: SgxLanguageBean

    fun startService()
    fun pauseService()
    fun releaseService()
    fun addListener(callback: SgxISimultaneousTranslateListener)
    fun getResult(): Pair<String, String>
}
