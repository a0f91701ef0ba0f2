/*
 * Shows a short Toast with the given text.
 */
package com.dralalix.translate.sgxutils

import android.content.Context
import android.widget.Toast

fun showToastShort(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
