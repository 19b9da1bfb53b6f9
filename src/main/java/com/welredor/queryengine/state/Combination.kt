/*
 * Merges pairs of results in three ways (Join, Delta and Append) at two levels: combine settles
 * one pair of raw values, and combineLists merges two lists of ExtendedAlgebra according to the
 * PrimitiveOperation case. For Add and Mul, Join and Append pass each element pair to
 * ExtendedAlgebra.combine with themselves as the combination, so that function sorts out the Null,
 * Error and Value cases and only two present values reach the numeric lambda. Max and Min never
 * merge elements; they rank the whole lists with compareLists and one of the two comparators
 * below, then return one list.
 */
package com.welredor.queryengine.state

/**
 * Every implementation shown is a stateless object, which lets ExtendedAlgebra.combine test for
 * Delta by equality.
 */
interface Combination {
  fun combine(
    valueOperation: (Any?, Any?) -> Any?,
    leftValue: Any?,
    rightValue: Any?
  ): Any?

  fun combineLists(
    operation: PrimitiveOperation,
    left: List<ExtendedAlgebra<*>>,
    right: List<ExtendedAlgebra<*>>
  ): List<ExtendedAlgebra<*>>

  /**
   * When only one raw value is present, combine returns it, and two missing values give null.
   */
  object Join : Combination {
    override fun combine(
      valueOperation: (Any?, Any?) -> Any?,
      leftValue: Any?,
      rightValue: Any?
    ): Any? =
      when {
        leftValue == null -> rightValue
        rightValue == null -> leftValue
        else -> valueOperation(leftValue, rightValue)
      }

    override fun combineLists(
      operation: PrimitiveOperation,
      left: List<ExtendedAlgebra<*>>,
      right: List<ExtendedAlgebra<*>>
    ): List<ExtendedAlgebra<*>> =
      when (operation) {
        is PrimitiveOperation.Add -> {
          // Join's Add keeps the larger value, not the sum, and caps it at the bound when one is
          // set; 3 and 7 give 7, or 5 with bound 5.
          val valueOperation: (Any?, Any?) -> Any? = { l: Any?, r: Any? ->
            operation.bound?.let { minOf(it, maxOf(l as Num, r as Num)) } ?: maxOf(l as Num, r as Num)
          }
          // zip stops at the shorter list, so trailing elements of the longer list are dropped.
          left.zip(right) { l, r -> ExtendedAlgebra.combine(this, l, r) { l: Any?, r: Any? ->
            ExtendedAlgebra.Value(valueOperation(l, r))
          } }
        }
        is PrimitiveOperation.Mul -> {
          // Mul works the same as Add here: the larger value, capped by the bound.
          val valueOperation: (Any?, Any?) -> Any? = { l: Any?, r: Any? ->
            operation.bound?.let { minOf(it, maxOf(l as Num, r as Num)) } ?: maxOf(l as Num, r as Num)
          }
          left.zip(right) { l, r -> ExtendedAlgebra.combine(this, l, r) { l: Any?, r: Any? ->
            ExtendedAlgebra.Value(valueOperation(l, r))
          } }
        }
        is PrimitiveOperation.Max -> {
          // Ties keep left; under nullsFirstOrdering a missing element at the first difference
          // ranks lower, so that list loses.
          if (compareLists(left, right, nullsFirstOrdering) >= 0) {
            left
          } else {
            right
          }
        }
        is PrimitiveOperation.Min -> {
          // Under nullsLastOrdering a missing element ranks above any value, so for Min a list
          // with a missing element at the first difference loses; ties keep left.
          if (compareLists(left, right, nullsLastOrdering) <= 0) {
            left
          } else {
            right
          }
        }
      }
  }

  /**
   * A missing left value yields null even when right is present, so nothing comes from right
   * alone.
   */
  object Delta : Combination {
    override fun combine(
      valueOperation: (Any?, Any?) -> Any?,
      leftValue: Any?,
      rightValue: Any?
    ): Any? =
      when {
        leftValue == null -> null
        rightValue == null -> leftValue
        else -> valueOperation(leftValue, rightValue)
      }

    /**
     * Bounded caps each left value at the bound and keeps it only where it still ranks above the
     * right element; Null and Error have no value, so they pass uncapped. With bound 10, left 12
     * and right 8 give Value(10), while left 7 and right 8 give Null.
     */
    override fun combineLists(
      operation: PrimitiveOperation,
      left: List<ExtendedAlgebra<*>>,
      right: List<ExtendedAlgebra<*>>
    ): List<ExtendedAlgebra<*>> =
      when (operation) {
        is PrimitiveOperation.Bounded ->
          left.zip(right) { l, r ->
            // bound left
            val lb = operation.bound?.let { bound ->
              if (l.value() != null) ExtendedAlgebra.Value(minOf(l.value() as Num, bound)) else l
            } ?: l
            // If the bounded left is not greater than right then delta is null
            if (nullsFirstOrdering.compare(lb, r) > 0) lb else ExtendedAlgebra.Null
          }
        is PrimitiveOperation.Min -> {
          // If left does not rank strictly below right, the result is Null for every element of
          // right.
          if (compareLists(left, right, nullsLastOrdering) >= 0) {
            right.map { ExtendedAlgebra.Null }
          } else {
            left
          }
        }
        is PrimitiveOperation.Max -> {
          // Mirrors Min: left survives only when it ranks strictly above right.
          if (compareLists(left, right, nullsFirstOrdering) <= 0) {
            right.map { ExtendedAlgebra.Null }
          } else {
            left
          }
        }
      }
  }

  /**
   * Right is checked first, but the outcome matches Join: a lone present value wins, and two
   * missing give null.
   */
  object Append : Combination {
    override fun combine(
      valueOperation: (Any?, Any?) -> Any?,
      leftValue: Any?,
      rightValue: Any?
    ): Any? =
      when {
        rightValue == null -> leftValue
        leftValue == null -> rightValue
        else -> valueOperation(leftValue, rightValue)
      }

    override fun combineLists(
      operation: PrimitiveOperation,
      left: List<ExtendedAlgebra<*>>,
      right: List<ExtendedAlgebra<*>>
    ): List<ExtendedAlgebra<*>> =
      when (operation) {
        is PrimitiveOperation.Add -> {
          // Here Add really sums; 3 and 7 give 10, or 5 with bound 5.
          val valueOperation: (Any?, Any?) -> Any? = { l: Any?, r: Any? ->
            operation.bound?.let { minOf((l as Num) + (r as Num), it) } ?: (l as Num) + (r as Num)
          }
          left.zip(right) { l, r -> ExtendedAlgebra.combine(this, l, r) { l: Any?, r: Any? ->
            ExtendedAlgebra.Value(valueOperation(l, r))
          } }
        }
        is PrimitiveOperation.Mul -> {
          // Product capped by the bound; 3 and 4 with bound 10 give 10.
          val valueOperation: (Any?, Any?) -> Any? = { l: Any?, r: Any? ->
            operation.bound?.let { minOf((l as Num) * (r as Num), it) } ?: (l as Num) * (r as Num)
          }
          left.zip(right) { l, r -> ExtendedAlgebra.combine(this, l, r) { l: Any?, r: Any? ->
            ExtendedAlgebra.Value(valueOperation(l, r))
          } }
        }
        is PrimitiveOperation.Max -> {
          // Max and Min behave exactly as in Join.
          if (compareLists(left, right, nullsFirstOrdering) >= 0) {
            left
          } else {
            right
          }
        }
        is PrimitiveOperation.Min -> {
          if (compareLists(left, right, nullsLastOrdering) <= 0) {
            left
          } else {
            right
          }
        }
      }
  }
}

// Orders by value, with a missing value before any present one.
private val nullsFirstOrdering: Comparator<ExtendedAlgebra<*>> = Comparator { l, r ->
  compareValues(l.value() as Comparable<Any>?, r.value() as Comparable<Any>?)
}

// Orders by value, with a missing value after any present one.
private val nullsLastOrdering: Comparator<ExtendedAlgebra<*>> = Comparator { l, r ->
  nullsLast<Comparable<Any>>().compare(l.value() as Comparable<Any>?, r.value() as Comparable<Any>?)
}

// Compares two lists element by element; a list that is a prefix of the other orders first.
private fun compareLists(
  left: List<ExtendedAlgebra<*>>,
  right: List<ExtendedAlgebra<*>>,
  comparator: Comparator<ExtendedAlgebra<*>>
): Int {
  // The same instance is equal without scanning.
  if (left === right) return 0
  var l = left
  var r = right
  while (true) {
    // [1, 2] against [1, 3] returns the comparison of 2 with 3; [1] against [1, 2] returns -1.
    if (l.isEmpty()) return if (r.isEmpty()) 0 else -1
    if (r.isEmpty()) return 1
    // The comparators cast values to Comparable<Any>, so elements must hold mutually comparable
    // values or this throws ClassCastException.
    val result = comparator.compare(l.first(), r.first())
    if (result != 0) return result
    l = l.drop(1)
    r = r.drop(1)
  }
}
