package com.welredor.queryengine.queries

/**
 * Result of a query, readable either as a number or as a boolean.
 */
public sealed interface QueryResultType {
  public companion object {
    internal const val ZERO = 0
  }

  public fun asNumber(): Number

  public fun asBoolean(): Boolean

  @JvmInline
  public value class NumberResult(
    public val value: Number
  ) : QueryResultType {
    override fun asNumber(): Number = value

    /**
     * Any value other than zero counts as true, e.g. 0.5 gives true. NaN also gives true, since
     * NaN != 0.0.
     */
    override fun asBoolean(): Boolean = value.toDouble() != 0.0
  }

  @JvmInline
  public value class BooleanResult(
    public val value: Boolean
  ) : QueryResultType {
    /**
     * Maps true to 1 and false to 0, so asBoolean on NumberResult(asNumber()) gives back the same
     * value.
     */
    override fun asNumber(): Number = if (value) 1 else 0

    override fun asBoolean(): Boolean = value
  }
}
