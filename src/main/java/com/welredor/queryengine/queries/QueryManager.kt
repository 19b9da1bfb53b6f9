package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.Interpreter

interface QueryManager<Err> {
    data class Result(val userState: UserState, val errors: List<String>)

    val queryIds: Set<String>

    fun run(userState: UserState, environment: PartialEnvironment): Result

    fun track(userState: UserState, caller: String, eventBatch: List<Event>): Result

    fun lookup(userState: UserState, caller: String): Pair<Result, String>

    fun processAll(userState: UserState, events: List<Event>): Result

    fun calculateDelta(before: QueryStates, after: QueryStates): String

    companion object {
        fun <Err> create(
            project: ProjectDefinition,
            propertyType: PropertyType<Err>,
            digestFunction: (ByteArray) -> ByteArray,
            encodeFunction: (ByteArray) -> String
        ): QueryManager<Err> {
            // Only the interpreter gets the hash and encoding functions; the manager gets the
            // parsed queries.
            val argo =
                Interpreter(
                    propertyType = propertyType,
                    digestFunction = digestFunction,
                    encodeFunction = encodeFunction
                )

            // Query definitions are parsed once, when the manager is created.
            val queries = argo.parseQueries(project.queries)

            // The ids by event name and the query properties come straight from the project, not
            // from the interpreter.
            return QueryManagerImpl(
                queries = queries,
                idsByEventName = project.queries.eventSegments,
                propertyType = propertyType,
                queryProperties = project.queriesMetadata
            )
        }
    }
}
