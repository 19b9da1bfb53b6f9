/*
 * Models a result that is missing (Null), present (Value) or failed (Error), and fixes how two
 * such results merge. Only Value gives a non-null value(), so the comparators rank Error like
 * Null.
 */
package com.welredor.queryengine.state

sealed interface ExtendedAlgebra<out A> {
  fun value(): A?

  public object Null : ExtendedAlgebra<Nothing> {
    override fun value(): Nothing? = null
  }
  public data class Value<out A>(public val v: A) : ExtendedAlgebra<A> {
    override fun value(): A = v
  }
  public data class Error(public val error: String) : ExtendedAlgebra<Nothing> {
    override fun value(): Nothing? = null
  }

  public companion object {
    /** Combines two values according to the given combination. */
    internal fun combine(
      combination: Combination,
      left: ExtendedAlgebra<*>,
      right: ExtendedAlgebra<*>,
      valueCombine: (Any?, Any?) -> ExtendedAlgebra<*>
    ): ExtendedAlgebra<*> =
      if (
        combination == Combination.Delta &&
        // if both are errors keep left only when it is the greater error
        left is Error && right is Error &&
        compareValues<String>(left.error, right.error) > 0
      ) {
        // Under Delta, a lower left error gives Null, and equal errors fall through and return
        // that error.
        left
      } else if (
        combination == Combination.Delta &&
        left is Error && right is Error && left.error < right.error
      ) {
        Null
      } else if (combination == Combination.Delta && right is Null) {
        left
      } else if (
        combination == Combination.Delta &&
        left is Null
      ) {
        Null
      } else {
        // Null yields the other side, Error beats Value, two errors keep the greater message, and
        // only two Values reach valueCombine.
        when (left) {
          is Null -> right
          is Error -> when (right) {
            is Null -> left
            is Error ->
              Error(maxOf(left.error, right.error))
            is Value -> left
          }
          is Value -> when (right) {
            is Null -> left
            is Error -> right
            is Value -> valueCombine(left.v, right.v)
          }
        }
      }
  }

  /**
   * Only Value is transformed; Error passes through unchanged.
   */
  public fun <B> map(f: (A) -> B): ExtendedAlgebra<B> =
    when (this) {
      is Value -> Value(v = f(v))
      is Null -> Null
      is Error -> this
    }
}
