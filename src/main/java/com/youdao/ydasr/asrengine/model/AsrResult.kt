/*
 * Recognition payload handed back to callers, holding the parsed result, error code, message,
 * language and an action that defaults to "recognition".
 */
package com.youdao.ydasr.asrengine.model

import com.google.gson.annotations.JsonAdapter

data class AsrResult(
    @JsonAdapter(StringAsNullTypeAdapter::class)
    val result: NewResult?,
    val errorCode: String?,
    var msg: String?,
    var lang:String?,
    val action: String? = "recognition"
)
