package com.dralalix.translate.sgxutils.sgxnetwork

import com.google.gson.Gson
import com.microsoft.cognitiveservices.speech.SpeechConfig
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/*
 * Service addresses and keys are settings: they default to the real services, with no keys, and
 * runs and tests point them at the stand-in server on this machine.
 */

/** Microsoft Read API: the photo is posted here and its result polled at the Operation-Location answered. */
var ocrUrl = "https://eastasia.api.cognitive.microsoft.com/vision/v3.2/read/analyze"
var ocrKey = ""

/** Microsoft Translator's translate call; the target language is added as "to". */
var translatorUrl = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0"
var translatorKey = ""
var translatorRegion = "eastasia"

/** The app's own backend: document translation and login. */
var appServerUrl = "https://api.timepreface.com/"
var privacyUrl = "https://www.timepreface.com/privacy.html"
var userAgreementUrl = "https://www.timepreface.com/agreement.html"
var alipayAppId = ""

/** Youdao streaming speech translation. */
var asrUrl = "wss://openapi.youdao.com/stream_speech_trans"
var asrAppSecret = ""

/** Azure speech: key and region for the real service, or a host (ws://...) that replaces them. */
var speechKey = ""
var speechRegion = "eastasia"
var speechHost: String? = null

private val sharedClient by lazy { OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build() }
private val sharedGson by lazy { Gson() }

fun getOkHttpClient(): OkHttpClient = sharedClient

fun getGson(): Gson = sharedGson

fun getSpeechConfig(): SpeechConfig =
    speechHost?.let { SpeechConfig.fromHost(URI(it)) } ?: SpeechConfig.fromSubscription(speechKey, speechRegion)
