package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.Interpreter

interface QueryManager<Err> {
    data class Result<Err>(val userState: UserState, val errors: List<Err>)

    val queryIds: Set<String>

    fun run(userState: UserState, environment: PartialEnvironment): Result<Err>

    fun track(userState: UserState, caller: String, eventBatch: List<Err>): Result<Err>

    fun lookup(userState: UserState, caller: String): Pair<UserState, Err?>

    fun processAll(userState: UserState, events: List<PartialEnvironment>): Result<Err>

    fun calculateDelta(before: QueryStates, after: QueryStates): String

    companion object {
        fun create(
            project: ProjectDefinition,
            propertyType: PropertyType<Err>,
            segmentActivation: (String) -> Any?,
            evaluationContext: (String) -> Any?
        ): QueryManager<Err> {
            // Only the interpreter gets the segment and context callbacks; the manager gets the
            // parsed queries.
            val argo =
                Interpreter(
                    propertyType = propertyType,
                    updateSegments = segmentActivation,
                    evaluationContext = evaluationContext
                )

            // Query definitions are parsed once, when the manager is created.
            val queries = argo.parseQueries(project.queryDefinitions)

            // Event properties and munger come straight from the project, not from the
            // interpreter.
            return QueryManagerImpl(
                interpretedQueries = queries,
                eventProperties = project.queryDefinitions.queryProperties,
                propertyType = propertyType,
                munger = project.munger
            )
        }
    }
}
