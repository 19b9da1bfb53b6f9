/*
 * Saves each given alias's identity, wrapped as an Option, under its tag, in list order.
 */
package com.welredor.android.identify

import arrow.core.toOption
import com.welredor.android.Alias

class CustomAliasProvider(
    private val aliasStorage: AliasStorage
)  {

    fun setAliases(aliases: List<Alias>): Unit =
        aliases.forEach { aliasStorage.associateIdentity(it.identity.toOption(), it.tag) }
}
