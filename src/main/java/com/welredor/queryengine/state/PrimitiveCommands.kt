/*
 * Gives the command list its own type, usually without a wrapper object.
 */
package com.welredor.queryengine.state

@JvmInline
value class PrimitiveCommands(val commands: ArrayList<PrimitiveCommand>)
