/*
 * Turns a CRDTState tree into compact JSON and can also collapse JSON into a simpler shape.
 * stateToJson recurses through the nodes: an error becomes its text, a null becomes JsonNull, and
 * a value node becomes an array. That array holds the tuple slots, or the group parts followed by
 * the child states, and a command string is put first when commands exist. dispatchGroup provides
 * the four-way branch over group kinds that stateToJson uses three times for each group. printOne
 * and operationCode encode the commands. simplifyJson works apart from the rest, and no state is
 * shared between calls.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Serialize {
    /**
     * Puts JSON into a quasi-canonical form.
     *
     * - A list of one item is represented as that one item.
     * - A list of no items is represented as <code>JsonNull</code>.
     * - Lists and objects are simplified recursively; object entries whose value is null are dropped.
     */
    fun simplifyJson(jSON: JsonElement): JsonElement = when (jSON) {
        is JsonArray -> if (jSON.isEmpty()) {
            JsonNull
        } else if (jSON.size == 1) {
            // The single item is itself simplified, so nested singletons collapse all the way
            // down: [[5]] becomes 5, and [[]] becomes JsonNull.
            simplifyJson(jSON[0])
        } else {
            JsonArray(jSON.map { simplifyJson(it) })
        }

        is JsonObject -> JsonObject(jSON.filterValues { it != JsonNull }.mapValues {
            simplifyJson(it.value)
        })

        else -> jSON
    }

    /**
     * Lets a caller supply one lambda per group kind, and all of them must return the same R. The
     * when has no else branch, so it compiles only while these four cases cover every CRDTGroup
     * kind.
     */
    fun <T, R> dispatchGroup(
        group: CRDTGroup<T>,
        unbounded: (CRDTGroup.Unbounded<T>) -> R,
        windowed: (CRDTGroup.Windowed<T>) -> R,
        uniqueLimit: (CRDTGroup.UniqueLimit<T>) -> R,
        countLimit: (CRDTGroup.CountLimit<T>) -> R
    ) = when (group) {
        is CRDTGroup.Unbounded -> unbounded(group)
        is CRDTGroup.Windowed -> windowed(group)
        is CRDTGroup.UniqueLimit -> uniqueLimit(group)
        is CRDTGroup.CountLimit -> countLimit(group)
    }

    /**
     * Each operation gets its own letter, which keeps the operations apart inside the string that
     * printOne builds.
     */
    fun operationCode(operation: PrimitiveOperation): Char = when (operation) {
        is PrimitiveOperation.Max -> 'v'
        is PrimitiveOperation.Min -> 'n'
        is PrimitiveOperation.Mul -> 'm'
        is PrimitiveOperation.Add -> 'p'
    }

    private fun printOne(operation: PrimitiveOperation): String {
        // A bound prefix exists only for Add and Mul, and only when their bound is non-null: it is
        // "b" followed by the bound's number. Max, Min and unbounded operations get an empty
        // prefix.
        val bound = when (operation) {
            is PrimitiveOperation.Add -> operation.bound?.let { "b${it.number}" } ?: ""
            is PrimitiveOperation.Mul -> operation.bound?.let { "b${it.number}" } ?: ""
            else -> ""
        }

        // The count is written only when n differs from 1. Add with n 1 and no bound gives "p",
        // and Mul with n 3 and a bound gives "b", the bound's number, then "m3".
        return if (operation.n == 1) {
            bound + operationCode(operation)
        } else {
            bound + operationCode(operation) + operation.n
        }
    }

    fun stateToJson(state: CRDTState): JsonElement =
        when (val algebra = state.algebra) {
            is  ExtendedAlgebra.Error -> JsonPrimitive(algebra.error)
            // An error state maps to its error text and a null state to JsonNull, and neither of
            // them is wrapped in an array.
            ExtendedAlgebra.Null -> JsonNull
            is  ExtendedAlgebra.Value -> {
                // This cast and the later casts to Num and CRDTState throw ClassCastException when
                // a value has some other runtime type.
                val numberNode = algebra.value as StateNode
                val tupleRep = when (val payload = numberNode.payload) {
                    is StatePayload.Tuple -> payload.value.map {
                        when (it) {
                            ExtendedAlgebra.Null -> JsonNull
                            is ExtendedAlgebra.Error -> JsonPrimitive(it.error)
                            is ExtendedAlgebra.Value -> {
                                val number = it.value as Num
                                JsonPrimitive(number.number)
                            }
                        }
                    }
                    is StatePayload.NumberGroup -> {
                        val groupRep = payload.value

                        // listOfNotNull drops only the Kotlin nulls that Unbounded returns, so an
                        // unbounded group gives [children] and the other kinds give [tag, key or
                        // limit, children]. A UniqueLimit with n 2 gives ["u2", limit, {...}]. A
                        // missing key or limit becomes JsonNull, which is not a Kotlin null and so
                        // stays in the list. Child keys are the numbers written as strings.
                        listOfNotNull(
                            dispatchGroup(
                                group = groupRep,
                                unbounded = { null },
                                windowed = { JsonPrimitive("w") },
                                uniqueLimit = { JsonPrimitive(if (it.n != 1) "u${it.n}" else "u") },
                                countLimit = { JsonPrimitive(if (it.n != 1) "x${it.n}" else "x") }
                            ),
                            dispatchGroup(
                                group = groupRep,
                                unbounded = { null },
                                windowed = { JsonPrimitive(it.key?.number) },
                                uniqueLimit = { JsonPrimitive(it.limit?.number) },
                                countLimit = { JsonPrimitive(it.limit?.number) }
                            ),
                            dispatchGroup(
                                group = groupRep,
                                unbounded = {
                                    JsonObject(
                                        it.value.map { (k, v) ->
                                            k.number.toString() to stateToJson(v as CRDTState)
                                        }.toMap()
                                    )
                                },
                                windowed = {
                                    JsonObject(
                                        it.group.map { (k, v) ->
                                            k.number.toString() to stateToJson(v as CRDTState)
                                        }.toMap()
                                    )
                                },
                                uniqueLimit = {
                                    JsonObject(
                                        it.group.map { (k, v) ->
                                            k.number.toString() to stateToJson(v as CRDTState)
                                        }.toMap()
                                    )
                                },
                                countLimit = {
                                    JsonObject(
                                        it.group.map { (k, v) ->
                                            k.number.toString() to stateToJson(v as CRDTState)
                                        }.toMap()
                                    )
                                }
                            )
                        )
                    }
                    is StatePayload.StringGroup -> {
                        val groupRep = payload.value

                        // Same layout as the number group, with two differences: a missing key or
                        // limit becomes "" instead of JsonNull, and the child maps keep their own
                        // string keys through mapValues.
                        listOfNotNull(
                            dispatchGroup(
                                group = groupRep,
                                unbounded = { null },
                                windowed = { JsonPrimitive("w") },
                                uniqueLimit = { JsonPrimitive(if (it.n != 1) "u${it.n}" else "u") },
                                countLimit = { JsonPrimitive(if (it.n != 1) "x${it.n}" else "x") }
                            ),
                            dispatchGroup(
                                group = groupRep,
                                unbounded = { null },
                                windowed = { JsonPrimitive(it.key as String? ?: "") },
                                uniqueLimit = { JsonPrimitive(it.limit as String? ?: "") },
                                countLimit = { JsonPrimitive(it.limit as String? ?: "") }
                            ),
                            dispatchGroup(
                                group = groupRep,
                                unbounded = {
                                    JsonObject(
                                        it.value.mapValues { (_, v) ->
                                            stateToJson(v as CRDTState)
                                        }
                                    )
                                },
                                windowed = {
                                    JsonObject(
                                        it.group.mapValues { (_, v) ->
                                            stateToJson(v as CRDTState)
                                        }
                                    )
                                },
                                uniqueLimit = {
                                    JsonObject(
                                        it.group.mapValues { (_, v) ->
                                            stateToJson(v as CRDTState)
                                        }
                                    )
                                },
                                countLimit = {
                                    JsonObject(
                                        it.group.mapValues { (_, v) ->
                                            stateToJson(v as CRDTState)
                                        }
                                    )
                                }
                            )
                        )
                    }
                }

                // When commands is non-null, their encodings are joined with no separator and
                // placed before every other element. An empty command list still puts "" first,
                // while null commands add nothing.
                val withOps = numberNode.commands?.let { c ->
                    val ops = JsonPrimitive(c.joinToString("") { printOne(it) })
                    listOf(ops) + tupleRep
                } ?: tupleRep

                // The result is always an array, even with one element or none. Collapsing
                // singletons is left to simplifyJson.
                JsonArray(withOps)
            }
        }
}
