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
     * The returned AsrResult always has a null result and lang "zh-CHS".
     */
    fun toAsrResult(): AsrResult {
        val results = data?.st?.ws?.map {
            W(
                it.w, it.wp, it.wb, it.we,
            )
        }
        val beginOfSegmentMs = data?.st?.bg
        val segmentType = data?.st?.type
        val endOfSegmentMs = data?.st?.ed
        // The message comes from NeteaseResultCode, so a null code gives "错误码缺失" and an unlisted
        // code gives "未知错误".
        return AsrResult(
            null, code, NeteaseResultCode.getMsg(code), "zh-CHS",action
        )
    }
}
