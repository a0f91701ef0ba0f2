package com.youdao.ydasr.asrengine.model

/**
 * One recognised segment: its begin and end in ms, its type and its words.
 */
data class St(
    val bg: Int?,
    val ed: Int?,
    val type: String?,
    val ws: List<W>?,
)

data class W(
    val w: String?,
    val wp: String?,
    val wb: Int?,
    val we: Int?,
)
