/*
 * Builds the same third-party query as the first version, but first evaluates each argument into a
 * named local: provider key, segment id, segment flag and processor key.
 */
package com.welredor.queryengine.interpreter

/**
 * Takes the same arguments, in the same order, as [ThirdPartyQueryCommand].
 */
internal class ThirdPartyQueryCommandV2<P>(private val interpreter: Interpreter<P>) : (
        Interpreter.Lookups,
        String,
        List<QJson>
    ) -> Any {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        command: List<QJson>
    ): Any {
        // Any count other than four throws IllegalArgumentException before anything is evaluated.
        require(command.size == 4)

        val providerKey = interpreter.evaluate(lookups, command[0]) as String
        val segmentId = interpreter.evaluate(lookups, command[1]) as String
        // This argument must evaluate to a Boolean; a string result such as "true" throws
        // ClassCastException.
        val hasSegment = interpreter.evaluate(lookups, command[2]) as Boolean
        val segmentProcessorKey = interpreter.evaluate(lookups, command[3]) as String

        return interpreter.queries.thirdPartyQuery(
            providerKey,
            segmentId,
            hasSegment,
            segmentProcessorKey
        )
    }
}
