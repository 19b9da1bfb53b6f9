package com.welredor.queryengine.state

/**
 * A node in the CRTD state tree, contains the value at that node as well
 * as any commands not yet realised.
 */
data class StateNode(val commands: PrimitiveCommands?, val payload: StatePayload) {
    /**
     * Empty, so that extension functions can be declared on StateNode.Companion.
     */
    companion object
}
