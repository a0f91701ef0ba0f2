package com.dralalix.translate.sgxutils

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/** While this view is pressed its children (or the view itself) turn half transparent. */
fun View.addTouchChildTransparencyListener() {
    val views = if (this is ViewGroup) (0 until childCount).map { getChildAt(it) } else listOf(this)
    addTouchChildTransparencyListenerV(views, 0.5f)
}

/** While this view is pressed the given views take the given alpha; the touch still clicks. */
fun View.addTouchChildTransparencyListenerV(views: List<View>, alpha: Float) {
    setOnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> views.forEach { it.alpha = alpha }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> views.forEach { it.alpha = 1f }
        }
        false
    }
}
