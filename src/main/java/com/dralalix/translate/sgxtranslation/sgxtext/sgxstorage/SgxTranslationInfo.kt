/*
 * Fetches the translation service's list of supported languages, blocking the calling thread. It
 * sends a GET to languageInfoUrl with the display language as Accept-Language, and Gson parses the
 * JSON body into SgxTranslations.
 */
package com.dralalix.translate.sgxtranslation.sgxtext.sgxstorage

import androidx.annotation.WorkerThread
import com.dralalix.translate.sgxtranslation.sgxtext.sgxpojo.SgxTranslations
import com.dralalix.translate.sgxutils.sgxnetwork.getGson
import com.dralalix.translate.sgxutils.sgxnetwork.getOkHttpClient
import java.io.IOException
import okhttp3.Request

public class SgxTranslationInfo {

    companion object {
        /**
         * Mutable, so the endpoint can be replaced before calling getLanguageInfo. The api-version
         * query parameter is part of this string.
         */
        var languageInfoUrl = "https://api.cognitive.microsofttranslator.com//languages?api-version=3.0"

        /**
         * Gets the supported languages, with names in nameLanguage.
         */
        @JvmOverloads
        @JvmStatic
        @WorkerThread
        fun getLanguageInfo(nameLanguage: String = "zh-Hans"): SgxTranslations {

            val request = Request.Builder()
                    .url(languageInfoUrl)
                    .get()
                    .addHeader("Accept-Language", nameLanguage)
                    .addHeader("Content-type", "application/json")

                    .build()

            val response = getOkHttpClient().newCall(request).execute()

            val code = response.code()
            // Any status other than 200 becomes an IOException whose message is the response body,
            // so callers see the service's error text.
            if (code != 200) {

                throw IOException(response.body()?.string())
            }

            val gson = getGson()

            val result = gson.fromJson(response.body()?.string(), SgxTranslations::class.java)
            // The names come in nameLanguage, which the request asks for as its Accept-Language.
            result.nameLanguage = nameLanguage

            return result
        }


    }
}
