/*
 * Turns a JSON tree into a CRDTState by flattening all nested arrays into one ordered list of
 * non-array leaves and matching that list against fixed shapes. parseState drives this: it sizes
 * and fills the leaf list, then tries the shapes in order (operations, group code, cutoff, object;
 * group code, cutoff, object; lone object; operations, object; operations then values), falling
 * back to a plain tuple. parseOperations decodes operation strings, isGroupCommand recognises
 * group codes, and buildGroupNode picks the group kind through an MkGroup that keeps keys as
 * strings or converts them to numbers. Child values recurse back into parseState.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.pow

/**
 * Parses JSON-encoded state into a [CRDTState]. Nested arrays are flattened
 * into a list of leaves; the shape of that list (primitive commands, group
 * command, cutoff, children object) selects the kind of node that is built.
 */
internal object Parse {

    // ---------------------------------------------------------------- flattening

    private fun countLeaves(e: JsonElement): Int = when (e) {
        is JsonArray -> e.sumOf { countLeaves(it) }
        else -> 1
    }

    /**
     * Depth-first and order-preserving, so [["p",[1]],2] yields "p", 1, 2; an empty array adds
     * nothing, matching the zero that countLeaves gives it.
     */
    private fun collectLeaves(out: MutableList<JsonElement>, e: JsonElement) {
        when (e) {
            is JsonArray -> e.forEach { collectLeaves(out, it) }
            else -> out.add(e)
        }
    }

    /** Dispatches on the kind of [e]; a numeric primitive is passed on as a [Num], any other primitive as its content. */
    private fun <T> dispatchElement(
        e: JsonElement,
        gotNull: () -> T,
        gotString: (String) -> T,
        gotNumber: (Num) -> T,
        gotArray: (JsonArray) -> T,
        gotObject: (JsonObject) -> T,
    ): T = when (e) {
        is JsonNull -> gotNull()
        is JsonObject -> gotObject(e)
        is JsonArray -> gotArray(e)
        is JsonPrimitive -> {
            // Long is tried before Double, so content 3 becomes NInt(3) and 3.5 becomes
            // NFloat(3.5); literals such as true parse as neither.
            val num = e.content.toLongOrNull()?.let { Num.NInt(it) } ?: e.content.toDoubleOrNull()?.let { Num.NFloat(it) }
            // A quoted string is always passed on as a string, even when it reads as a number, so
            // "42" reaches gotString.
            if (e.isString || num == null) gotString(e.content) else gotNumber(num)
        }
    }

    // ---------------------------------------------------------------- command detection

    private fun isGroupCommand(e: JsonElement): Boolean {
        val p = e as? JsonPrimitive
        // Only quoted strings can be group codes; numbers, booleans and non-primitives return
        // false here.
        val s = if (p == null || !p.isString) return false else p.content
        return when {
            s.isEmpty() -> false
            s == "w" -> true
            // "u" or "x" followed by zero or more digits qualifies, so "u", "u12" and "x7" pass
            // while "u1a" fails; "w" must stand alone. None of these letters is an operation
            // letter, so no leaf is both a group and an operation command.
            s[0] == 'u' || s[0] == 'x' -> s.drop(1).all { it.isDigit() }
            else -> false
        }
    }

    private fun isPrimitiveCommand(e: JsonElement): Boolean {
        val p = e as? JsonPrimitive
        return p != null && p.isString && parseOperations(p.content) != null
    }

    /**
     * Each of p, m, n and v appends an operation with count 1; "b" starts a number that is
     * captured by the next p or m; one digit right after a letter replaces that operation's N via
     * withN. Example "b5p3": b arms the number, 5 sets n to NInt(5), p adds Add(1, NInt(5)), 3
     * applies withN(3). Any other character, a second digit after a letter or a stray dot makes
     * the whole string invalid.
     */
    private fun parseOperations(input: String): List<PrimitiveOperation>? {
        val result = ArrayList<PrimitiveOperation>(input.length)
        var nextIsN = false
        var nextIsNumber = false
        var flPoint = 0
        var n: Num? = null
        for (ch in input) {
            when {
                ch.isDigit() && nextIsN -> {
                    // nextIsN is cleared at once, so only a single digit can follow a letter;
                    // "p12" falls through to the else branch and is rejected.
                    result[result.lastIndex] = result.last().withN(ch.digitToInt())
                    nextIsN = false
                }
                // Switches the integer read so far to a float and restarts the digit count; a dot
                // with no digits before it, or a second dot, reaches the else branch and returns
                // null.
                ch == '.' && n is Num.NInt -> {
                    n = Num.NFloat(n.value.toDouble())
                    flPoint = 0
                }
                ch.isDigit() && nextIsNumber -> {
                    val curr = n
                    n =
                        when (curr) {
                            is Num.NInt -> Num.NInt(curr.value * 10 + ch.digitToInt())
                            is Num.NFloat -> Num.NFloat(curr.value + (ch.digitToInt() / 10.0.pow(flPoint + 1.0)))
                            null -> Num.NInt(ch.digitToInt().toLong())
                        }
                    // Counts fractional digits once a dot has been seen; for integer digits the
                    // count is unused and is reset at the dot.
                    flPoint += 1
                }
                else -> {
                    if (ch == 'b') {
                        // a number follows
                        nextIsNumber = true
                        nextIsN = false
                        n = null
                        flPoint = 0
                    } else {
                        // n and v ignore any pending number, and a number after the last letter is
                        // dropped, so "pb5" still yields a single Add(1, null).
                        when (ch) {
                            'p' -> result.add(PrimitiveOperation.Add(1, n))
                            'm' -> result.add(PrimitiveOperation.Mul(1, n))
                            'n' -> result.add(PrimitiveOperation.Min(1))
                            'v' -> result.add(PrimitiveOperation.Max(1))
                            else -> return null
                        }
                        nextIsN = true
                        nextIsNumber = false
                        n = null
                    }
                }
            }
        }
        // An empty string, or one holding only "b" and a number, yields null, so such a leaf is
        // not treated as an operation command.
        return result.ifEmpty { null }
    }

    // ---------------------------------------------------------------- sub-parsers

    private fun parseTuple(elements: List<JsonElement>): StatePayload.Tuple =
        StatePayload.Tuple(
            elements.map { e ->
                dispatchElement(
                    e,
                    gotNull = { ExtendedAlgebra.Null },
                    gotString = { ExtendedAlgebra.Error(it) },
                    gotNumber = { ExtendedAlgebra.Value(it) },
                    gotArray = { ExtendedAlgebra.Error("{Array}") },
                    gotObject = { ExtendedAlgebra.Error("{object}") },
                )
            },
        )

    /**
     * Every key is kept in an unbounded group; the map is presized to the key count with load
     * factor 1.
     */
    private fun parseStringGroup(obj: JsonObject): StatePayload.StringGroup {
        val m = HashMap<String, CRDTState>(obj.size, 1.0f)
        obj.forEach { k, v -> m[k] = parseState(v) }
        return StatePayload.StringGroup(CRDTGroup.Unbounded(m))
    }

    /**
     * Builds the three bounded group kinds for one key type, so buildGroupNode can pick the key
     * type from the cutoff independently of the group kind. String keys keep the JSON order in a
     * LinkedHashMap.
     */
    private sealed interface MkGroup<K> {
        fun windowed(cutoff: K?, children: JsonObject): StatePayload

        fun unique(n: Int, cutoff: K?, children: JsonObject): StatePayload

        fun countLimited(n: Int, cutoff: K?, children: JsonObject): StatePayload

        object MkStringGroup : MkGroup<String> {
            override fun windowed(cutoff: String?, children: JsonObject): StatePayload {
                val m = LinkedHashMap<String, CRDTState>()
                for ((k, v) in children) m[k] = parseState(v)
                return StatePayload.StringGroup(CRDTGroup.Windowed(cutoff, m))
            }

            override fun unique(n: Int, cutoff: String?, children: JsonObject): StatePayload {
                val m = LinkedHashMap<String, CRDTState>()
                for ((k, v) in children) m[k] = parseState(v)
                return StatePayload.StringGroup(CRDTGroup.UniqueLimit(n, cutoff, m))
            }

            override fun countLimited(n: Int, cutoff: String?, children: JsonObject): StatePayload {
                val m = LinkedHashMap<String, CRDTState>()
                for ((k, v) in children) m[k] = parseState(v)
                return StatePayload.StringGroup(CRDTGroup.CountLimit(n, cutoff, m))
            }
        }

        object MkNumberGroup : MkGroup<Num> {
            /**
             * Every child is parsed first, then only keys made of digits, '.', '-' and 'E' that
             * parse as Long or Double are kept: "10" gives NInt(10), "1.5E3" gives NFloat(1500.0),
             * and "abc" or "-" are left out.
             */
            private fun childrenToNumberKeys(children: JsonObject): HashMap<Num, CRDTState> {
                val tmp = LinkedHashMap<String, CRDTState>()
                for ((k, v) in children) tmp[k] = parseState(v)
                val m = HashMap<Num, CRDTState>(tmp.size, 1.0f)
                tmp.forEach { (k, v) ->
                    if (k.all { it == '.' || it == '-' || it == 'E' || it.isDigit() }) {
                        (k.toLongOrNull()?.let { Num.NInt(it) } ?: k.toDoubleOrNull()?.let { Num.NFloat(it) })?.let { m[it] = v }
                    }
                }
                return m
            }

            override fun windowed(cutoff: Num?, children: JsonObject): StatePayload =
                StatePayload.NumberGroup(CRDTGroup.Windowed(cutoff, childrenToNumberKeys(children)))

            override fun unique(n: Int, cutoff: Num?, children: JsonObject): StatePayload =
                StatePayload.NumberGroup(CRDTGroup.UniqueLimit(n, cutoff, childrenToNumberKeys(children)))

            override fun countLimited(n: Int, cutoff: Num?, children: JsonObject): StatePayload =
                StatePayload.NumberGroup(CRDTGroup.CountLimit(n, cutoff, childrenToNumberKeys(children)))
        }
    }

    private fun <K : Any> buildGroupNode(
        value: K?,
        ops: List<PrimitiveOperation>?,
        group: String,
        obj: JsonObject,
        mk: MkGroup<K>,
    ): StateNode {
        val g0 = group.first()
        val gn = group.drop(1).toList()
        // Digits after u or x give the limit, otherwise 1: "u" gives 1 and "x7" gives 7. A digit
        // run beyond the Int range makes toInt throw.
        val n = if (gn.isNotEmpty()) gn.joinToString("").toInt() else 1
        val payload: StatePayload =
            when {
                g0 == 'w' && gn.isEmpty() -> mk.windowed(value, obj)
                g0 == 'u' -> mk.unique(n, value, obj)
                g0 == 'x' -> mk.countLimited(n, value, obj)
                else -> throw IllegalArgumentException("invalid group command")
            }
        return StateNode(ops, payload)
    }

    // ---------------------------------------------------------------- main driver

    fun parseState(element: JsonElement): CRDTState {
        // A top-level JSON null becomes a Null state without flattening.
        if (element is JsonNull) return CRDTState(ExtendedAlgebra.Null)

        // countLeaves presizes the list so collectLeaves never has to grow it.
        val leaves = ArrayList<JsonElement>(countLeaves(element))
        collectLeaves(leaves, element)
        // Reached for [] or arrays holding only empty arrays.
        if (leaves.isEmpty()) return CRDTState(ExtendedAlgebra.Null)

        val size = leaves.size
        return when {
            // Nesting is ignored, so ["p","u3","a",{}] and [["p","u3"],["a",{}]] both match. A
            // string cutoff selects string keys; a numeric or null cutoff selects number keys; an
            // array or object cutoff yields an Error instead of a node.
            size == 4 && isPrimitiveCommand(leaves[0]) && isGroupCommand(leaves[1]) && leaves[3] is JsonObject -> {
                // isPrimitiveCommand has already accepted this string, so ops is non-null here.
                val ops = (leaves[0] as JsonPrimitive).content.let { parseOperations(it)?.let { o -> PrimitiveCommands(o) } }?.commands
                val group = leaves[1].jsonPrimitive.content
                dispatchElement(
                    leaves[2],
                    gotNull = { ExtendedAlgebra.Value(buildGroupNode(null, ops, group, leaves[3] as JsonObject, MkGroup.MkNumberGroup)) },
                    gotString = { s -> ExtendedAlgebra.Value(buildGroupNode(s, ops, group, leaves[3] as JsonObject, MkGroup.MkStringGroup)) },
                    gotNumber = { n -> ExtendedAlgebra.Value(buildGroupNode(n, ops, group, leaves[3] as JsonObject, MkGroup.MkNumberGroup)) },
                    gotArray = { ExtendedAlgebra.Error("{bad cutoff}") },
                    gotObject = { ExtendedAlgebra.Error("{bad cutoff}") },
                ).let { CRDTState(it) }
            }
            // Same as the case above but with no operations; this case is checked only after the
            // four-leaf form.
            leaves.size == 3 && isGroupCommand(leaves[0]) && leaves[2] is JsonObject -> {
                val obj = leaves[2] as JsonObject
                val group = leaves[0].jsonPrimitive.content
                dispatchElement(
                    leaves[1],
                    gotNull = { ExtendedAlgebra.Value(buildGroupNode(null, null, group, obj, MkGroup.MkNumberGroup)) },
                    gotString = { s -> ExtendedAlgebra.Value(buildGroupNode(s, null, group, obj, MkGroup.MkStringGroup)) },
                    gotNumber = { n -> ExtendedAlgebra.Value(buildGroupNode(n, null, group, obj, MkGroup.MkNumberGroup)) },
                    gotArray = { ExtendedAlgebra.Error("{bad cutoff}") },
                    gotObject = { ExtendedAlgebra.Error("{bad cutoff}") },
                ).let { CRDTState(it) }
            }
            leaves.size == 1 && leaves[0] is JsonObject ->
                CRDTState(ExtendedAlgebra.Value(StateNode(null, parseStringGroup(leaves[0] as JsonObject))))
            // Operations followed by one object give a node whose group is unbounded and keyed by
            // strings.
            leaves.size == 2 && isPrimitiveCommand(leaves[0]) && leaves[1] is JsonObject -> {
                val ops = (leaves[0] as JsonPrimitive).content.let { parseOperations(it)?.let { o -> PrimitiveCommands(o) } }?.commands
                CRDTState(ExtendedAlgebra.Value(StateNode(ops, parseStringGroup(leaves[1] as JsonObject))))
            }
            // Catches operation-led lists that match no group shape, e.g. ["p","w",{}] becomes a
            // tuple of Error("w") and Error("{object}"), since a tuple turns strings and objects
            // into errors.
            size > 1 && isPrimitiveCommand(leaves[0]) -> {
                val ops = (leaves[0] as JsonPrimitive).content.let { parseOperations(it)?.let { o -> PrimitiveCommands(o) } }?.commands
                CRDTState(ExtendedAlgebra.Value(StateNode(ops, parseTuple(leaves.drop(1)))))
            }
            else -> CRDTState(ExtendedAlgebra.Value(StateNode(null, parseTuple(leaves))))
        }
    }
}
