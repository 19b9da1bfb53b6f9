/*
 * Adds a pass-through logging step to a flow of lists: for each emitted list it logs the header,
 * then each element on its own line.
 */
package com.welredor.android.common

import com.welredor.android.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

fun <T> Flow<List<T>>.log(logger: Logger, header: String): Flow<List<T>> =
    this
        .onEach {
            logger.v {
                "$header:"
            }
            it.forEach {
                logger.v {
                    it.toString()
                }
            }
        }
