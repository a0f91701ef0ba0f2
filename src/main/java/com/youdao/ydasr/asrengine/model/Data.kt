/*
 * Payload of one segment: its St content and its integer seg_id, which toAsrResult reads.
 */
package com.youdao.ydasr.asrengine.model

data class Data(
    val st: St,
    val seg_id: Int,
)
