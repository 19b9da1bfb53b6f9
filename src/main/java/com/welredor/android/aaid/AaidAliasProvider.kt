/*
 * Fetches the device advertising ID once, on the io scheduler, when the provider is constructed.
 * It stores the ID as the "aaid" alias through setAlias, or clears the alias when limit ad
 * tracking is on. IO and Play services availability failures are dropped silently, and any other
 * error goes to reportError.
 */
package com.welredor.android.aaid

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.RequiresPermission
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.welredor.android.identity.AliasProvider
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException

@Keep
internal class AaidAliasProvider @RequiresPermission constructor(
    private val context: Context
) : AliasProvider("aaid") {
    /**
     * The lookup starts in init, so the alias arrives asynchronously some time after construction,
     * and the subscription is not stored anywhere.
     */
    init {
        Single
            .fromCallable<AdvertisingIdClient.Info> { AdvertisingIdClient.getAdvertisingIdInfo(context) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    when (it) {
                        is IOException,
                        is GooglePlayServicesNotAvailableException,
                        is GooglePlayServicesRepairableException -> {
                            // these failures are not reported
                        }
                        else -> reportError(it)
                    }
                },
                onSuccess = {
                    if (it.isLimitAdTrackingEnabled) {
                        // With limit ad tracking on, a previously set alias is removed rather than
                        // kept.
                        clearAlias()
                    } else {
                        // A null id leaves whatever alias is already set unchanged.
                        it.id?.let(this::setAlias)
                    }
                }
            )
    }

    private companion object {
        private const val TAG = "aaid"
    }
}
