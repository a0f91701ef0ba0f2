/*
 * Gson deserializer that turns a JSON string into null and passes every other element back to the
 * context, so a field of type T tolerates string placeholders.
 */
package com.youdao.ydasr.asrengine.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class StringAsNullTypeAdapter<T> : JsonDeserializer<T> {
    /**
     * Numbers, booleans, objects and arrays fall through to the context; only a string primitive,
     * even an empty one, yields null.
     */
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): T? {
        // A string primitive deserializes to null
        if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
            return null
        }
        // Performs the default deserialization
        return context.deserialize(jsonElement, type)
    }
}
