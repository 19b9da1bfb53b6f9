/*
 * Wraps a callback as a LiveData Observer and passes each new value on to it.
 */
package com.taltanix.main.inbox.activitys

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ConversationDiscussionObserver(function: ConversationUpdateCallback) : Observer<Any?>, FunctionAdapter {

    val function: (Any?) -> Any? = function

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(data: Any?) {
        function.invoke(data)
    }

    /**
     * Equality and hash follow the wrapped function, so two wrappers around the same function
     * count as one observer.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }

        return function == other.getFunctionDelegate()
    }

    override fun hashCode() = function.hashCode()
}
