/*
 * Turns decoded JSON into the QJson tree. The generic JsonElement serializer reads the input
 * first, and fromJsonElement then maps it recursively: primitives become strings, null, booleans
 * or numbers, arrays map element by element, and objects become function references or calls. Only
 * decoding works; encoding throws.
 */
package com.welredor.queryengine.interpreter

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

object QJsonSerializer : KSerializer<QJson> {
    private val jsonElementSerializer = JsonElement.serializer()
    /**
     * The generic JSON element descriptor is reused, so the format treats this type as any JSON
     * value.
     */
    override val descriptor: SerialDescriptor = jsonElementSerializer.descriptor

    private fun fromJsonElement(element: JsonElement): QJson =
        when (element) {
            is JsonPrimitive -> {
                val contentStr = element.content
                when {
                    element.isString -> QJson.QJsonPrimitive.QString(contentStr)
                    // JsonNull is a JsonPrimitive and is not a string, so it reaches this branch
                    // only after the isString test fails.
                    element == JsonNull -> QJson.QJsonPrimitive.QNull
                    else -> when (contentStr) {
                        "true", "false" -> {
                            val boolean = when (contentStr) {
                                "true" -> true
                                "false" -> false
                                else -> throw IllegalArgumentException("The string doesn't represent a boolean value: $contentStr")
                            }

                            QJson.QJsonPrimitive.QBoolean(boolean)
                        }
                        else -> {
                            when {
                                // A '.' or an exponent selects a double: "2.5" and "1e5" give QDouble
                                // and "3" gives QLong.
                                contentStr.contains('.') || contentStr.contains('e', ignoreCase = true) -> QJson.QJsonPrimitive.QDouble(contentStr.toDouble())
                                else -> QJson.QJsonPrimitive.QLong(contentStr.toLong())
                            }
                        }
                    }
                }
            }
            is JsonArray -> QJson.QArray(element.map(::fromJsonElement))
            is JsonObject -> {
                // "r" is checked first, so an object that has both "r" and "c" becomes a
                // FunctionRef, and its other keys are ignored.
                val function = element["r"]
                if (function != null) {
                    // jsonPrimitive throws IllegalArgumentException if "r" holds an object or an
                    // array.
                    QJson.FunctionRef(function.jsonPrimitive.content)
                } else {
                    val fn = element["c"]
                    val params = element["i"]

                    // A call needs both "c" and "i". If either key is missing, decoding fails. "i"
                    // must be an array, and each of its items is decoded recursively as an
                    // argument.
                    if (fn != null && params != null) {
                        QJson.FunctionCall(fn.jsonPrimitive.content, params.jsonArray.map(::fromJsonElement))
                    } else {
                        throw IllegalArgumentException("Cannot deserialize: $element")
                    }
                }
            }
        }

    override fun deserialize(decoder: Decoder): QJson =
        fromJsonElement(decoder.decodeSerializableValue(jsonElementSerializer))

    /**
     * Calling serialize always throws IllegalStateException.
     */
    override fun serialize(
        encoder: Encoder,
        value: QJson,
    ): Unit = error("Attempt to serialize QJson to JSON")
}
