/*
 * Writes debug messages to the Android log under the tag AsrLog.
 */
package ydasr.sdk.internal.util.log

import android.util.Log

object AsrLog {
    @JvmStatic
    fun d(message: String) {
        Log.d("AsrLog", message)
    }
}
