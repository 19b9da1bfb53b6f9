/*
 * Converts a CRDTState to and from a JSON element tree: decoding parses any JSON element into a
 * state, while encoding turns the state into JSON and simplifies it before writing.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement

object CRDTStateSerializer : KSerializer<CRDTState> {
    /**
     * Reuses the JsonElement layout under the name CRDTState, so formats treat the state as
     * arbitrary JSON.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("CRDTState", JsonElement.serializer().descriptor)

    override fun deserialize(decoder: Decoder): CRDTState =
        decoder.decodeSerializableValue(JsonElement.serializer()).parseState()

    override fun serialize(encoder: Encoder, value: CRDTState) {
        encoder.encodeSerializableValue(JsonElement.serializer(), value.stateToJson().simplifyJson())
    }
}
