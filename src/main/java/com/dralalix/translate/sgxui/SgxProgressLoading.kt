package com.dralalix.translate.sgxui

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * The loading dialog that the document tasks show while they work.
 */
class SgxProgressLoading(context: Context) : Dialog(context) {
    companion object {
        fun create(context: Context, cancelable: Boolean) = SgxProgressLoading(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(cancelable)
        }
    }
}
