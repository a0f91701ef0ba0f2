/*
 * Raw response of the segment-based recognition service. toAsrResult converts its nested data, st
 * and ws into the common AsrResult shape, keeping code and action and looking up the message from
 * the code.
 */
package com.youdao.ydasr.asrengine.model

import com.google.gson.annotations.JsonAdapter

data class NeteaseAsrResult(
    val code: String?,
    val action: String?,
    val msg: String?,
    @JsonAdapter(EmptyStringAsNullTypeAdapter::class)
    val data: Data?,
    val sid: String?,
) {
    /**
     * The segment's words, joined, with its id and timing become the result; lang is "zh-CHS".
     */
    fun toAsrResult(): AsrResult {
        // This is null when data, st or ws is null, which also leaves result null. An empty ws
        // gives an empty list, so it still produces a result with empty text.
        val results = data?.st?.ws?.map {
            W(
                it.w, it.wp, it.wb, it.we,
            )
        }
        val beginOfSegmentMs = data?.st?.bg
        val segmentType = data?.st?.type
        val endOfSegmentMs = data?.st?.ed
        val result = results?.let {
            // A null word counts as "", so words "你", null and "好" join to "你好". partial is true
            // for any type other than "0", and null when type is null.
            NewResult(null, data?.seg_id, beginOfSegmentMs, it.joinToString("") { w -> w.w ?: "" }, null, segmentType?.let { it != "0" }, endOfSegmentMs)
        }
        // The msg given here is the description looked up from code, so the response's own msg
        // field is not passed on.
        return AsrResult(
            result, code, NeteaseResultCode.getMsg(code), "zh-CHS",action
        )
    }
}
