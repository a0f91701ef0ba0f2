/*
 * A Gson deserializer, attached with @JsonAdapter, that lets a field arriving as an empty JSON
 * string become null instead of failing to parse as an object.
 */
package com.youdao.ydasr.asrengine.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * 把字符串 "" 转为null
 */
class EmptyStringAsNullTypeAdapter<T> : JsonDeserializer<T> {
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        context: JsonDeserializationContext,
    ): T? {
        if (jsonElement.isJsonPrimitive) {
            val jsonPrimitive = jsonElement.asJsonPrimitive
            // Only a string primitive that is exactly empty maps to null. " ", numbers and
            // booleans fall through.
            if (jsonPrimitive.isString && jsonPrimitive.asString.isEmpty()) {
                return null
            }
        }
        // Every other element, including objects, goes through the context's normal
        // deserialization for the requested type.
        return context.deserialize(jsonElement, type)
    }
}
