/*
 * Helpers that pull typed values out of CRDT state payloads and turn raw values into query
 * results.
 */
@file:JvmName("QueriesKt")

package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.welredor.queryengine.state.Num
import com.welredor.queryengine.state.StatePayload

/**
 * Returns null unless the payload is a string group that holds an unbounded group.
 */
fun CRDTState.unboundedValues(): Map<*, *>? =
    ((node.value?.payload as? StatePayload.StringGroup)?.value as? CRDTGroup.Unbounded)?.value

/**
 * Only numbers and booleans convert; anything else, including null, throws.
 */
fun Any?.toResultType(): QueryResultType = when (this) {
    is Number -> QueryResultType.NumberResult(this)
    is Boolean -> QueryResultType.BooleanResult(this)
    else -> throw IllegalArgumentException("Cannot coerce to QueryResultType: $this")
}

/**
 * Returns null unless the payload is a tuple of exactly one element.
 */
fun CRDTState.singleNumber(): Num? =
    (node.value?.payload as? StatePayload.Tuple)
        ?.values
        ?.takeIf { it.size == 1 }
        ?.let { (it.first() as ExtendedAlgebra<*>).value() as Num? }
