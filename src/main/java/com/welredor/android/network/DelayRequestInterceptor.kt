/*
 * Blocks outgoing OkHttp calls with an IOException until a lazily computed end time passes, then
 * forwards requests unchanged.
 */
package com.welredor.android.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

internal class DelayRequestInterceptor(
    private val jitterTimeEnd: Lazy<Long>,
    private val currentTimeFunc: () -> Long
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Equal times let the request pass; the end time is computed at the first intercept.
        return if (jitterTimeEnd.value > currentTimeFunc.invoke()) {
            throw IOException()
        } else {
            val request = chain.request()
            return chain.proceed(request)
        }
    }
}
