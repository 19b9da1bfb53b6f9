/*
 * Models a parsed query expression as a tree: arrays, function references by command name,
 * function calls holding a command and parameter list, and primitive literals; QJsonSerializer
 * does its serialization.
 */
package com.welredor.queryengine.interpreter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = QJsonSerializer::class)
@Suppress("ktlint:experimental:backing-property-naming")
public sealed interface QJson {
    @JvmInline
    public value class QArray(public val value: List<QJson>) : QJson

    public data class FunctionRef(public val command: String) : QJson

    /**
     * Its generated serializer names the command c and the parameters i.
     */
    @Serializable
    public data class FunctionCall(
        @SerialName("c") public val command: String,
        @SerialName("i") public val params: List<QJson>,
    ) : QJson

    public sealed interface QJsonPrimitive : QJson {
        @JvmInline public value class QString(public val value: String) : QJsonPrimitive

        @JvmInline public value class QLong(public val value: Long) : QJsonPrimitive

        @JvmInline public value class QDouble(public val value: Double) : QJsonPrimitive

        @JvmInline public value class QBoolean(public val value: Boolean) : QJsonPrimitive

        public object QNull : QJsonPrimitive
    }
}
