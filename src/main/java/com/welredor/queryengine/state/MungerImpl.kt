/*
 * Merges two CRDTState trees under one of three Combination modes: delta, join or append. Each
 * public method goes through combineStates, which passes matching StateNode pairs to
 * combineAlgebras. combineAlgebras checks that both nodes have compatible command lists, then
 * handles each payload kind. Group payloads are merged key by key through combineGroups and
 * combineMaps, whose per-key callback calls combineAlgebras again. Tuple payloads are cut into
 * slices by each operation's n in combineOperations. Results that end up Null or empty become null
 * or Null, so empty subtrees drop out.
 */
package com.welredor.queryengine.state

internal object MungerImpl : Munger {

    // Splits [l] after [n] elements; a shorter list is padded with Null up to [n].
    private fun splitAt(n: Int, l: List<ExtendedAlgebra>): Pair<List<ExtendedAlgebra>, List<ExtendedAlgebra>> {
        val len = l.size
        // l2Size is how many elements lie past n, clamped at zero; len 5 and n 3 give 2, while len
        // 2 and n 3 give 0.
        val l2Size = Math.max(0, len - n)
        val empty = emptyList<ExtendedAlgebra>()
        return when {
            // An exact fit returns the input list itself as the first part, with an empty
            // remainder.
            len == n -> l to empty
            len < n -> {
                val list = ArrayList<ExtendedAlgebra>(n)

                var i = 0
                while (i < len) {
                    list.add(l[i])
                    i += 1
                }

                // For example, a one-element list with n 3 becomes [l[0], Null, Null], and the
                // remainder is empty.
                repeat(n - len) { list.add(ExtendedAlgebra.Null) }

                list to empty
            }
            else -> {
                val l1 = ArrayList<ExtendedAlgebra>(n)
                val l2 = ArrayList<ExtendedAlgebra>(l2Size)

                var i = 0
                while (i < n) {
                    l1.add(l[i])
                    i += 1
                }

                // In this branch l2Size + n equals len, so the loop goes on from index n to the
                // end; len 5 and n 3 put indices 0 to 2 in l1 and 3 to 4 in l2.
                while (i < l2Size + n) {
                    l2.add(l[i])
                    i += 1
                }

                l1 to l2
            }
        }
    }

    /**
     * Applies each operation in turn to the next n elements of both tuples and joins the results.
     * For example, with operations of n 2 and n 1, l1 of size 4 and l2 of size 2: the first gets
     * l1[0..1] and l2[0..1], and the second gets [l1[2]] and a padded [Null]. The leftover [l1[3]]
     * and [] go to the fallback. Recursion depth equals the number of operations.
     */
    private fun combineOperations(
        combination: Combination,
        operations: List<PrimitiveOperation>,
        l1: List<ExtendedAlgebra>,
        l2: List<ExtendedAlgebra>
    ): List<ExtendedAlgebra> {
        if (operations.isEmpty()) {
            // Once the operations run out, the remaining elements of both sides are combined as a
            // whole under Max(1).
            return combination.combineLists(PrimitiveOperation.Max(1), l1, l2)
        }

        val operation = operations.first()
        val (l1Part, l1Remaining) = splitAt(operation.n, l1)
        val (l2Part, l2Remaining) = splitAt(operation.n, l2)

        // The remainders, not the original lists, go into the recursive call, so each element is
        // consumed by exactly one operation.
        return combination.combineLists(operation, l1Part, l2Part) + combineOperations(combination, operations.subList(1, operations.size), l1Remaining, l2Remaining)
    }

    /**
     * The result holds every key from both lists, and the output comes back in descending key
     * order. Both inputs must already be sorted ascending.
     */
    private fun combineSortedLists(
        binary: (CRDTState?, CRDTState?) -> CRDTState?,
        l1: List<Pair<Comparable<Any>, CRDTState>>,
        l2: List<Pair<Comparable<Any>, CRDTState>>
    ): MutableList<Pair<Comparable<Any>, CRDTState?>> {
        // The capacity covers the worst case, where no key appears in both lists.
        val result = ArrayList<Pair<Comparable<Any>, CRDTState?>>(l1.size + l2.size)
        var i = 0
        var j = 0
        while (i < l1.size && j < l2.size) {
            val (k1, v1) = l1[i]
            val (k2, v2) = l2[j]

            when {
                // Keys are compared through Comparable<Any>.compareTo. The smaller key exists only
                // on its own side, so binary gets null for the side that lacks it.
                k1 < k2 -> {
                    result.add(k1 to binary.invoke(v1, null))
                    i += 1
                }
                k1 > k2 -> {
                    result.add(k2 to binary.invoke(null, v2))
                    j += 1
                }
                else -> {
                    // A key present in both lists is merged once and both indices advance, so it
                    // appears only once in the result.
                    result.add(k2 to binary.invoke(v1, v2))
                    i += 1
                    j += 1
                }
            }
        }
        // After one list runs out, each remaining entry of the other is combined with null on the
        // missing side.
        while (i < l1.size) {
            val (key, value) = l1[i]
            result.add(key to binary.invoke(value, null))
            i += 1
        }
        while (j < l2.size) {
            val (key, value) = l2[j]
            result.add(key to binary.invoke(null, value))
            j += 1
        }
        // The merge builds ascending order, so reversing gives the descending order the result
        // promises.
        result.reverse()
        return result
    }

    private fun combineMaps(
        binary: (CRDTState?, CRDTState?) -> CRDTState?,
        m1: Map<Comparable<Any>, CRDTState>,
        m2: Map<Comparable<Any>, CRDTState>
    ): HashMap<Comparable<Any>, CRDTState> {
        // Sorts both maps' entries, merges them by key, and keeps only keys whose binary result is
        // not null, so returning null from binary removes a key.
        return combineSortedLists(
            binary,
            m1.toSortedPairs(),
            m2.toSortedPairs()
        ).let { pairs ->
            val m = HashMap<Comparable<Any>, CRDTState>(pairs.size, 1f)

            // Null results are skipped, so the map only holds present states.
            pairs.forEach { (key, optional) ->
                optional?.let { m[key] = it }
            }

            m
        }
    }

    /**
     * Copies the entries into a list sorted ascending by key, which combineSortedLists needs as
     * input.
     */
    private fun Map<Comparable<Any>, CRDTState>.toSortedPairs(): ArrayList<Pair<Comparable<Any>, CRDTState>> {
        val list = ArrayList<Pair<Comparable<Any>, CRDTState>>(size)

        forEach { key, value -> list.add(key to value) }

        // Lists of zero or one entry are already sorted.
        if (list.size > 1) {
            list.sortBy { (key) -> key }
        }
        return list
    }

    /**
     * Both groups must be the same variant, otherwise the result is an Error. binary merges each
     * key's pair of states.
     */
    private fun combineGroups(
        x1: CRDTGroup,
        x2: CRDTGroup,
        binary: (CRDTState?, CRDTState?) -> CRDTState?
    ): ExtendedAlgebra {
        return when {
            // An Unbounded merge that leaves no keys becomes Null rather than an empty group.
            x1 is CRDTGroup.Unbounded && x2 is CRDTGroup.Unbounded -> {
                combineMaps(binary, x1.value, x2.value)
                    .takeIf { it.isNotEmpty() }
                    ?.let { newGroup -> ExtendedAlgebra.Value(CRDTGroup.Unbounded(newGroup)) }
                    ?: ExtendedAlgebra.Null
            }

            x1 is CRDTGroup.Windowed && x2 is CRDTGroup.Windowed -> {
                val newGroup = combineMaps(binary, x1.group, x2.group)
                // Keeps whichever key is not null, or the larger of two keys; two null keys stay
                // null.
                val newKey = when {
                    x1.key == null -> x2.key
                    x2.key == null -> x1.key
                    else -> maxOf(x1.key, x2.key)
                }

                newGroup.takeIf { it.isNotEmpty() }
                    ?.let { CRDTGroup.Windowed(newKey, it) }
                    ?.let { ExtendedAlgebra.Value(it) }
                    ?: ExtendedAlgebra.Null
            }

            x1 is CRDTGroup.CountLimit && x2 is CRDTGroup.CountLimit -> {
                // CountLimit groups with different n cannot be merged and give an Error.
                if (x1.n == x2.n) {
                    val newGroup = combineMaps(binary, x1.group, x2.group)

                    // The merged limit is the larger of the two, with null meaning the side has
                    // none.
                    val newTime = when {
                        x1.limit == null -> x2.limit
                        x2.limit == null -> x1.limit
                        else -> maxOf(x1.limit, x2.limit)
                    }

                    val newState = CRDTGroup.CountLimit(x1.n, newTime, newGroup)

                    // The result is kept if the map is not empty or if the merged limit differs
                    // from x2's. For example, limits 5 and 3 with an empty map give 5 != 3 and
                    // keep a Value, while 3 and 5, or null and null, give Null.
                    if (newGroup.isNotEmpty() || newTime != x2.limit) {
                        ExtendedAlgebra.Value(newState)
                    } else {
                        ExtendedAlgebra.Null
                    }
                } else {
                    ExtendedAlgebra.Error("non matching counts")
                }
            }

            // UniqueLimit follows the same n check, limit merge and keep rule as CountLimit.
            x1 is CRDTGroup.UniqueLimit && x2 is CRDTGroup.UniqueLimit -> {
                if (x1.n == x2.n) {
                    val newGroup = combineMaps(binary, x1.group, x2.group)

                    val newTime = when {
                        x1.limit == null -> x2.limit
                        x2.limit == null -> x1.limit
                        else -> maxOf(x1.limit, x2.limit)
                    }

                    val newState = CRDTGroup.UniqueLimit(x1.n, newTime, newGroup)

                    if (newGroup.isNotEmpty() || newTime != x2.limit) {
                        ExtendedAlgebra.Value(newState)
                    } else {
                        ExtendedAlgebra.Null
                    }
                } else {
                    ExtendedAlgebra.Error("non matching counts")
                }
            }

            else -> ExtendedAlgebra.Error("non matching group types")
        }
    }

    /**
     * Combines two optional algebras of StateNodes. commands is the list used when the two nodes
     * do not both carry their own. Returns null when the outcome is Null or has an empty payload.
     */
    fun combineAlgebras(
        combination: Combination,
        algebra: ExtendedAlgebra?,
        algebra2: ExtendedAlgebra?,
        commands: List<PrimitiveOperation>?
    ): ExtendedAlgebra? {
        return ExtendedAlgebra.combine(combination, algebra, algebra2) { s1, s2 ->
            if (s1.commands != null || s2.commands != null) {
                if (s1.commands == null || s2.commands == null || s1.commands.size != s2.commands.size) {
                    return@combine ExtendedAlgebra.Error("Non matching primitive strings")
                } else {
                    val isCommandsOk =
                        s1.commands
                            .zip(s2.commands)
                            .all { (x, y) -> x == y || x is PrimitiveOperation.Bounded && y is PrimitiveOperation.Bounded && x::class == y::class && (x.bound == null || y.bound == null) }
                    if (!isCommandsOk) return@combine ExtendedAlgebra.Error("Non matching primitive strings")
                }
            }

            val resultCommands = if (s1.commands != null && s2.commands != null) {
                // At each position c1 is kept if it equals c2 or has a bound, otherwise c2; so a
                // set bound on either side wins over a null one.
                s1.commands.zip(s2.commands).map { (c1, c2) -> if (c1 == c2 || (c1 is PrimitiveOperation.Bounded && c1.bound != null)) c1 else c2 }
            } else {
                null
            }
            // Here resultCommands is null only when neither node has commands, and then the
            // caller's commands are passed on to child groups and tuple slicing.
            val activeCommands = resultCommands ?: commands

            when {
                // Each key's two child states are combined recursively through combination.combine
                // on their algebras. A null outcome gives a null CRDTState, which combineMaps then
                // drops.
                s1.payload is StatePayload.StringGroup && s2.payload is StatePayload.StringGroup -> combineGroups(
                    s1.payload.value,
                    s2.payload.value
                ) { x1, x2 ->
                    combination.combine({ a1: ExtendedAlgebra?, a2: ExtendedAlgebra? ->
                        combineAlgebras(
                            combination,
                            a1,
                            a2,
                            activeCommands
                        )
                    }, x1?.algebra, x2?.algebra)?.let { CRDTState(it) }
                }.map { StatePayload.StringGroup(it.trim()) }

                // Number-keyed groups are merged the same way as string groups.
                s1.payload is StatePayload.NumberGroup && s2.payload is StatePayload.NumberGroup -> combineGroups(
                    s1.payload.value,
                    s2.payload.value
                ) { x1, x2 ->
                    combination.combine({ a1: ExtendedAlgebra?, a2: ExtendedAlgebra? ->
                        combineAlgebras(
                            combination,
                            a1,
                            a2,
                            activeCommands
                        )
                    }, x1?.algebra, x2?.algebra)?.let { CRDTState(it) }
                }.map { StatePayload.NumberGroup(it.trim()) }

                s1.payload is StatePayload.Tuple && s2.payload is StatePayload.Tuple -> {
                    // With no commands at all, the whole tuples go through the Max(1) fallback in
                    // combineOperations.
                    val tuple = combineOperations(
                        combination,
                        activeCommands ?: emptyList(),
                        s1.payload.value,
                        s2.payload.value
                    )

                    // Trailing Null entries are dropped from the combined tuple
                    ExtendedAlgebra.Value(
                        StatePayload.Tuple(
                            if (tuple.isEmpty()) {
                                emptyList()
                            } else {
                                // For example, [a, Null, b, Null, Null] becomes [a, Null, b], and
                                // a tuple made only of Null becomes empty.
                                tuple
                                    .indexOfLast { it != ExtendedAlgebra.Null }
                                    .takeIf { it >= 0 }
                                    ?.let { lastNonEmptyIndex ->
                                        tuple.take(lastNonEmptyIndex + 1)
                                    } ?: emptyList()
                            }
                        )
                    )
                }

                else -> ExtendedAlgebra.Error("non matching payloads")
            }.map { StateNode(resultCommands, it) }
        }.let {
            // Post-processing: a Null outcome is returned as null.
            when (it) {
                ExtendedAlgebra.Null -> null

                else -> {
                    when {
                        // A payload reporting isEmpty() is dropped as null.
                        it.value?.payload?.isEmpty() == true -> null
                        // An empty tuple is kept, compacted, only when the node has commands.
                        // Otherwise ExtendedAlgebra.Null is returned, not null.
                        it.value?.payload is StatePayload.Tuple && (it.value?.payload as StatePayload.Tuple).value.isEmpty() -> {
                            if (it.value?.commands != null) {
                                it.map {
                                    StateNode(
                                        it.commands,
                                        it.payload.compact()
                                    )
                                }
                            } else {
                                ExtendedAlgebra.Null
                            }
                        }
                        else -> it.map { StateNode(it.commands, it.payload.compact()) }

                    }
                }
            }
        }
    }

    /**
     * Combines the two states' algebras and turns a null from func into Null, so the new CRDTState
     * is not built from a null algebra.
     */
    private fun combineStates(
        combination: Combination,
        state1: CRDTState,
        state2: CRDTState,
        func: (StateNode, StateNode) -> ExtendedAlgebra?
    ): CRDTState {
        return CRDTState(
            ExtendedAlgebra.combine(combination, state1.algebra, state2.algebra) { l, r ->
                func.invoke(l, r) ?: ExtendedAlgebra.Null
            }
        )
    }

    /**
     * Passes null commands, so top-level nodes rely only on their own command lists.
     */
    override fun delta(state1: CRDTState, state2: CRDTState): CRDTState {
        return combineStates(Combination.Delta, state1, state2) { s1, s2 ->
            combineAlgebras(
                Combination.Delta,
                ExtendedAlgebra.Value(s1),
                ExtendedAlgebra.Value(s2),
                null
            )
        }
    }

    /**
     * Same wiring as delta, but under Combination.Join.
     */
    override fun join(state1: CRDTState, state2: CRDTState): CRDTState {
        return combineStates(Combination.Join, state1, state2) { s1, s2 ->
            combineAlgebras(
                Combination.Join,
                ExtendedAlgebra.Value(s1),
                ExtendedAlgebra.Value(s2),
                null
            )
        }
    }

    /**
     * oldState is passed as the left side, so rules that compare against the second argument, such
     * as the limit check in combineGroups, use newState's values.
     */
    override fun append(oldState: CRDTState, newState: CRDTState): CRDTState {
        return combineStates(Combination.Append, oldState, newState) { s1, s2 ->
            combineAlgebras(
                Combination.Append,
                ExtendedAlgebra.Value(s1),
                ExtendedAlgebra.Value(s2),
                null
            )
        }
    }
}
