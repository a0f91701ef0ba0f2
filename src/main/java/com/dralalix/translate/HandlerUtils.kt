package com.dralalix.translate

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main thread, and takes it back.
 */
object HandlerUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(runnable: Runnable) = handler.post(runnable)

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) = handler.postDelayed(runnable, delayMs)

    @JvmStatic
    fun cancel(runnable: Runnable) = handler.removeCallbacks(runnable)
}
