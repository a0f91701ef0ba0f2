/*
 * An optional St with an optional segment id, a fully nullable counterpart of Data.
 */
package com.youdao.ydasr.asrengine.model

data class Result(
    val st: St?,
    val seg_id: Int?,
)
