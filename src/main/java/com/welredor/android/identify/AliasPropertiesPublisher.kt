/*
 * Sends alias properties that the DAO reports as stale to the identify API, one request per alias.
 * Empty lists are skipped. Each request's failure becomes an Either value instead of a stream
 * error. That way one failing alias does not stop the others. Successes are written back as
 * published, and the returned Completable carries no values.
 */
package com.welredor.android.identify

import arrow.core.Either
import com.welredor.android.common.log
import com.welredor.android.common.mapToWelredorException
import com.welredor.android.common.model.RequestError
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.SetPropertiesBody
import com.welredor.android.identify.api.model.SetPropertiesResponse
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.logging.Logger
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import java.io.IOException

internal class AliasPropertiesPublisher(
    private val api: IdentifyApi,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) {

    private val processAliasTransformer: FlowableTransformer<AliasEntity, Either<Throwable, SetPropertiesResponse>> =
        FlowableTransformer { upstream -> upstream.flatMap { publishAlias(it) } }

    /**
     * Completes when the DAO stream completes; a DAO error, or an exception thrown while handling
     * a result, ends it with that error.
     */
    internal fun publish(): Completable =
        dao.stalePropertyAliases()
            .filter(::hasAliases)
            .log(logger, "Attempting to publish alias properties")
            .flatMap(::publishAliases)
            .ignoreElements()

    private fun publishAliases(aliases: List<AliasEntity>) =
        Flowable.fromIterable(aliases)
            .compose(processAliasTransformer)

    private fun hasAliases(list: List<AliasEntity>) = list.isNotEmpty()

    private fun publishAlias(alias: AliasEntity) =
        api.setProperties(alias.welredorId, SetPropertiesBody(alias.properties))
            .mapErrorToEither()
            .doOnSuccess { handlePublishResult(alias, it) }
            .toFlowable()

    private fun handlePublishResult(
        alias: AliasEntity,
        either: Either<Throwable, SetPropertiesResponse>
    ) {
        when (either) {
            is Either.Right -> {
                // Stores a copy with published set to true; all other fields stay as they were
                // sent.
                dao.insertAliases(alias.copy(published = true))
                logger.v { "Alias properties published: ${either.b}" }
            }
            is Either.Left -> {
                // The check runs on the mapped exception, so only failures still an IOException
                // after mapping skip reporting; either way the alias is not rewritten.
                if (either.a !is IOException) {
                    errorReporter.report("Unable to publish alias properties: $alias", either.a)
                }
            }
        }
    }

    /**
     * API errors are mapped through the error adapter into Left, so the Single always succeeds and
     * flatMap keeps processing later aliases.
     */
    private fun Single<out SetPropertiesResponse>.mapErrorToEither(): Single<Either<Throwable, SetPropertiesResponse>> =
        map<Either<Throwable, SetPropertiesResponse>> { Either.Right(it) }
            .onErrorReturn { Either.Left(it.mapToWelredorException(errorAdapter)) }
}
