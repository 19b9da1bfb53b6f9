/*
 * Turns a set of QJson query definitions into compiled queries. parseQueries builds one Lookups
 * from the definitions' index tables and evaluates each query tree. Evaluation dispatches every
 * function call or reference through invokeCommand, which looks up the command name in
 * commandToFunction. The command functions use the resolve helpers to turn numeric indexes into
 * events, literals, property paths or state machines. Any query whose evaluation throws
 * IllegalArgumentException is left out of the result, and the other queries are still built.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.queries.FSMIdentifier
import com.welredor.queryengine.queries.Predicates
import com.welredor.queryengine.queries.PropertyIdentifier
import com.welredor.queryengine.queries.Queries
import com.welredor.queryengine.queries.Query

/**
 * The three constructor arguments are used only to build predicates, and propertyType also builds
 * queries.
 */
class Interpreter<P>(
    propertyType: PropertyType,
    digestFunction: (ByteArray) -> ByteArray,
    encodeFunction: (ByteArray) -> String,
) {
    /**
     * Holds the property type, digest function and encode function together in one Predicates
     * instance for this interpreter.
     */
    val predicates =
        Predicates<P>(
            propertyType = propertyType,
            digestFunction = digestFunction,
            encodeFunction = encodeFunction,
        )

    /**
     * parseQueries uses this to wrap each evaluated query tree with makeQuery before it goes into
     * the result map.
     */
    val queries = Queries(propertyType)

    @Suppress("CyclomaticComplexMethod")
    fun parseQueries(queryDefinitions: QueryDefinitions): Map<String, Any?> {
        // A fresh Lookups is built on each call. Missing Aho-Corasick or subexpression tables
        // become empty lists, and the parsed-subexpression map starts empty, so nothing cached in
        // one call is visible in the next.
        val lookups =
            Lookups(
                literalsLookup = queryDefinitions.literalsLookup,
                eventsLookup = queryDefinitions.eventsLookup,
                propertiesLookup = queryDefinitions.propertiesLookup,
                ahoCorasickLookup = queryDefinitions.ahoCorasickLookup ?: emptyList(),
                subexpressionsLookup =
                    SubexpressionsLookup(
                        unparsed = queryDefinitions.subexpressionsLookup ?: emptyList(),
                        parsed = mutableMapOf(),
                    ),
            )

        // Result keys are the definition keys unchanged; mapNotNull drops the entries whose
        // evaluation failed.
        return queryDefinitions.queries.mapNotNull { (key, queryDefinition) ->
            val query: Query<Any, P>? =
                try {
                    // evaluate walks the tree recursively: a long becomes a Double, arrays are
                    // evaluated element by element, and a bare FunctionRef invokes its command
                    // with no arguments. Only IllegalArgumentException is caught, so an unknown
                    // command or a failed require skips just this query, while any other exception
                    // escapes parseQueries.
                    evaluate(lookups, queryDefinition) as Query<Any, P>
                } catch (e: IllegalArgumentException) {
                    null
                }

            when (query) {
                null -> null
                else -> key to queries.makeQuery(query)
            }
        }.toMap()
    }

    /**
     * Maps each command name found in QJson to the function that builds its value. Every function
     * receives the lookups, the command name itself and the raw, unevaluated argument list. Lookup
     * is by exact key, so near-identical names such as "bsc" and "bsc_" or "tg" and "tg_" are
     * separate commands.
     */
    private val commandToFunction: Map<String, (Lookups, String, List<QJson>) -> Any?> =
        mapOf(
            "af_i" to ::functionArgsToIntFunction,
            "af_l" to ::functionArgsToLongFunction,
            "af_m" to ::functionArgsToAdvancedMathFunction,
            "af_n" to ::functionArgsToNumberFunction,
            "af_p" to ::functionArgsToProjectionFunction,
            "af_s" to ::functionArgsToStringFunction,
            "af_u" to ::functionArgsToNullableStringFunction,
            "af_x" to ::functionArgsToNullableErrorFunction,
            "as" to ::functionArgsToSetFunction,
            "os" to ::functionArgsToOrderedSetFunction,
            "acs_" to ::functionArgsToPropertyFunction,
            "pacs" to ::functionArgsToPathFunction,
            "cw" to ::functionArgsToCaseWord,
            "cb" to ::functionArgsToCaseBody,
            "ftn" to ::functionArgsToFirstTokenNear,
            "ltn" to ::functionArgsToLastTokenNear,
            "sq" to ::functionArgsToStringQuery,
            "vq" to ::functionArgsToVarianceQuery,
            "mxw" to ::functionArgsToMaxWindow,
            "ifp" to ::functionArgsToIsFirstProperty,
            "itp" to ::functionArgsToIsThirdProperty,
            "isp" to ::functionArgsToIsSecondProperty,
            "lm" to ::functionArgsToLimiter,
            "tw" to ::functionArgsToTimeWindow,
            "acq" to ::functionArgsToAcceptorQuery,
            "ocq" to ::functionArgsToOcsQuery,
            "acqs" to ::functionArgsToAcceptorQueries,
            "ocqs" to ::functionArgsToOcsQueries,
            "scq" to ::functionArgsToSelectQueries,
            "sw" to ::functionArgsToSeriesWindow,
            "e_" to ::functionArgsToE_,
            "fm" to ::functionArgsToFsm,
            "n_" to ::functionArgsToN_,
            "g_" to ::functionArgsToG_,
            "ge_" to ::functionArgsToGe_,
            "bse" to ::functionArgsToBse,
            "bsne" to ::functionArgsToBsne,
            "bsc" to ::functionArgsToBsc,
            "bsnc" to ::functionArgsToBsnc,
            "bsc_" to ::functionArgsToIsHeadOfBsc,
            "bsnc_" to ::functionArgsToIsHeadOfBsnc,
            "l_" to ::functionArgsToL_,
            "le_" to ::functionArgsToLe_,
            "s" to ::functionArgsToS,
            "s_" to ::functionArgsToS_,
            "pe" to ::functionArgsToPe,
            "pn" to ::functionArgsToPn,
            "pg" to ::functionArgsToPg,
            "pge" to ::functionArgsToPge,
            "pl" to ::functionArgsToPl,
            "ple" to ::functionArgsToPle,
            "ps" to ::functionArgsToPs,
            "pc" to ::functionArgsToPc,
            "pc_" to ::functionArgsToIsHeadOfPc,
            "t" to ::functionArgsToT,
            "i_" to ::functionArgsToI_,
            "g" to ::functionArgsToG,
            "ge" to ::functionArgsToGe,
            "l" to ::functionArgsToL,
            "le" to ::functionArgsToLe,
            "nt" to ::functionArgsToNt,
            "e" to ::functionArgsToE,
            "n0" to ::functionArgsToN0,
            "n" to ::functionArgsToN,
            "o" to ::functionArgsToO,
            "a" to ::functionArgsToA,
            "c" to ::functionArgsToC,
            "c_" to ::functionArgsToC_,
            "cx" to ::functionArgsToCx,
            "cl_" to ::functionArgsToCl,
            "w" to ::functionArgsToW,
            "x" to ::functionArgsToX,
            "y" to ::functionArgsToY,
            "y_" to ::functionArgsToY_,
            "z" to ::functionArgsToZ,
            "z_" to ::functionArgsToZ_,
            "tb" to ::functionArgsToTb,
            "te" to ::functionArgsToTe,
            "te_" to ::functionArgsToTe_,
            "tg" to ::functionArgsToTg,
            "tg_" to ::functionArgsToTg_,
            "tge" to ::functionArgsToTge,
            "tge_" to ::functionArgsToTge_,
            "tl" to ::functionArgsToTl,
            "tl_" to ::functionArgsToTl_,
            "tle" to ::functionArgsToTle,
            "tle_" to ::functionArgsToTle_,
            "tn" to ::functionArgsToTn,
            "tn_" to ::functionArgsToTn_,
            "ref" to ::functionArgsToRef,
            "dscq" to ::functionArgsToDateSetCoreQuery,
        )

    /**
     * Fills [args] up to [count] elements with the last elements of [defaults].
     */
    fun padWithDefaults(
        args: List<QJson>,
        count: Int,
        vararg defaults: QJson,
    ): List<QJson> =
        buildList {
            // After this line, size in the next line counts only the entries that came from args.
            addAll(args)
            // For example, with one arg, a count of 3 and defaults (a, b, c), count - size is 2,
            // so b and c are appended. If args already has count entries, takeLast(0) appends
            // nothing. A larger args list gives a negative count, and takeLast then throws
            // IllegalArgumentException.
            addAll(defaults.takeLast(count - size))
        }

    /**
     * Expects a function reference, a property and an array of values. Each value is passed to the referenced command
     * and the results are handed to [function] together with the property.
     */
    fun <T, R> propertyFunction(
        lookups: Lookups,
        args: List<QJson>,
        function: (PropertyIdentifier, List<Any?>) -> (T) -> R,
    ): (T) -> R {
        // A wrong argument count throws IllegalArgumentException, which parseQueries treats as a
        // skipped query.
        require(args.size == 3)
        // The argument order is fixed: command reference, property path, then the array of values.
        val functionRef = args[0] as QJson.FunctionRef
        val values =
            (args[2] as QJson.QArray).value.map {
                // Each raw array element is passed as the single argument of the referenced
                // command. It is not evaluated first, so the command decides how to read it.
                invokeCommand(lookups, functionRef.command, listOf(it))
            }
        // A path is either an index into propertiesLookup or an inline array of strings.
        val path = resolvePropertyPath(lookups, args[1])
        return function(PropertyIdentifier(path), values)
    }

    /**
     * A long is an index into eventsLookup, and a string is used as the event name itself. An
     * index outside the list throws IndexOutOfBoundsException rather than
     * IllegalArgumentException.
     */
    fun resolveEvent(
        lookups: Lookups,
        qJson: QJson,
    ): String =
        when (qJson) {
            is QJson.QJsonPrimitive.QLong -> lookups.eventsLookup[qJson.value.toInt()]
            is QJson.QJsonPrimitive.QString -> qJson.value
            else -> throw IllegalArgumentException("Not a string or int: $qJson")
        }

    /**
     * Builds the automaton from one table in ahoCorasickLookup, where each list entry is a state.
     * For example, the state {"a": 1, "b": 2, "su": 0} gives transition characters [a, b], targets
     * [1, 2], suffix 0 and terminal false. The inner unzip splits one state's pairs into
     * characters and targets, and the outer unzip collects those into per-state lists.
     */
    fun resolveFsmIdentifier(
        lookups: Lookups,
        qJson: QJson,
    ): FSMIdentifier {
        if (qJson !is QJson.QJsonPrimitive.QLong) {
            throw IllegalArgumentException("Must be a reference (index), was: $qJson")
        }
        // Each state map is turned into a list of pairs, so its transitions keep the map's
        // iteration order.
        val states = lookups.ahoCorasickLookup[qJson.value.toInt()].map { it.toList() }
        // Every key apart from "su" and "te" is a transition on its first character
        val (transitionChars, transitionTargets) =
            states
                .map { state ->
                    state
                        .filter { it.first != "su" && it.first != "te" }
                        .map { (key, target) -> key.first() to target }
                }.map { it.unzip() }
                .unzip()
        // These arrays are indexed by state number, in parallel with the transition arrays.
        val suffixes = IntArray(states.size)
        val terminals = BooleanArray(states.size)
        for (i in states.indices) {
            // A state without a "su" entry gets suffix 0.
            suffixes[i] = states[i].firstOrNull { it.first == "su" }?.second ?: 0
            // Only the presence of "te" matters; its value is ignored.
            terminals[i] = states[i].firstOrNull { it.first == "te" } != null
        }
        return FSMIdentifier(
            transitionChars.map { it.toCharArray() }.toTypedArray(),
            transitionTargets.map { it.toIntArray() }.toTypedArray(),
            suffixes,
            terminals,
        )
    }

    /**
     * Unlike resolveEvent, this accepts QNull and returns null, so a literal argument can be
     * absent.
     */
    fun resolveLiteral(
        lookups: Lookups,
        qJson: QJson,
    ): String? =
        when (qJson) {
            is QJson.QJsonPrimitive.QLong -> lookups.literalsLookup[qJson.value.toInt()]
            is QJson.QJsonPrimitive.QString -> qJson.value
            is QJson.QJsonPrimitive.QNull -> null
            else -> throw IllegalArgumentException("Not a string or int: $qJson")
        }

    /**
     * A single long picks a stored path by index. An inline array must contain only strings.
     */
    fun resolvePropertyPath(
        lookups: Lookups,
        qJson: QJson,
    ): List<String> =
        when {
            qJson is QJson.QJsonPrimitive.QLong -> lookups.propertiesLookup[qJson.value.toInt()]
            // An empty array passes the all check and yields an empty path.
            qJson is QJson.QArray && qJson.value.all { it is QJson.QJsonPrimitive.QString } ->
                qJson.value.map { (it as QJson.QJsonPrimitive.QString).value }
            else -> throw IllegalArgumentException("Not a string or list of strings: $qJson")
        }

    /**
     * Invokes a command in the configured function map and returns the result. If it can't find a command, or the
     * command returns null, throw IllegalArgumentException.
     *
     * @param lookups the lookups that are required to resolve references in query definitions that have previously been
     *                parsed from [QJson]
     */
    fun invokeCommand(
        lookups: Lookups,
        command: String,
        args: List<QJson>,
    ): Any? {
        // A command that returns null throws the same exception as an unknown command, so the two
        // cases cannot be told apart from the message.
        return commandToFunction[command]?.invoke(lookups, command, args)
            ?: throw IllegalArgumentException("Not implemented command \"$command\"")
    }

    /**
     * Evaluate the [QJson] to a primitive value, a list of evaluated values or the result of the command it calls.
     * Throws IllegalArgumentException if a command is not implemented.
     *
     * @param lookups the lookups that are required to resolve references in query definitions that have previously been
     *                parsed from [QJson]
     */
    fun evaluate(
        lookups: Lookups,
        qJson: QJson,
    ): Any? =
        when (qJson) {
            is QJson.QJsonPrimitive.QNull -> null
            is QJson.QJsonPrimitive.QLong -> qJson.value.toDouble()
            is QJson.QJsonPrimitive.QDouble -> qJson.value
            is QJson.QJsonPrimitive.QBoolean -> qJson.value
            is QJson.QJsonPrimitive.QString -> qJson.value
            is QJson.QArray -> qJson.value.map { evaluate(lookups, it) }
            is QJson.FunctionCall -> invokeCommand(lookups, qJson.command, qJson.params)
            is QJson.FunctionRef -> invokeCommand(lookups, qJson.command, emptyList())
        }

    /**
     * The index tables that resolveLiteral, resolveEvent, resolvePropertyPath and
     * resolveFsmIdentifier read by converting a QLong value with toInt.
     */
    data class Lookups(
        val literalsLookup: List<String>,
        val eventsLookup: List<String>,
        val propertiesLookup: List<List<String>>,
        val ahoCorasickLookup: List<List<Map<String, Int>>>,
        val subexpressionsLookup: SubexpressionsLookup,
    )

    /**
     * These are QJson values, so they can be passed as defaults to padWithDefaults. Each is a
     * FunctionRef, so evaluate invokes the i_ or t command with no arguments.
     */
    object QJsonDefaults {
        val defaultIRef = QJson.FunctionRef("i_")
        val defaultTRef = QJson.FunctionRef("t")
    }

    /**
     * Pairs the raw subexpression definitions with a mutable map keyed by string. One instance is
     * shared by every query evaluated in the same parseQueries call.
     */
    data class SubexpressionsLookup(
        val unparsed: List<QJson>,
        val parsed: MutableMap<String, Any?>,
    )
}
