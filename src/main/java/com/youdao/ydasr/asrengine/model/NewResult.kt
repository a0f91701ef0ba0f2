/*
 * Segment result filled by toAsrResult: segment id, bg/eg timing, joined text and partial flag.
 */
package com.youdao.ydasr.asrengine.model

data class NewResult(
    val transPattern: String?,
    val segId: Int?,
    val bg: Int?,
    val context: String?,
    val tranContent: String?,
    val partial: Boolean?,
    val eg: Int?,
)
