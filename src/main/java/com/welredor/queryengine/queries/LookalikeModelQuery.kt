/*
 * Scores the effect's active property values against a lookalike weight table taken from the
 * effect's tags under key, then passes the score to transform.
 */
package com.welredor.queryengine.queries

class LookalikeModelQuery(
    override val monoid: LookalikeModelQueryMonoid,
    override val delta: LookalikeModelQueryDelta,
    private val transform: (Double) -> Any,
    private val queries: Queries,
    private val key: String,
) : Query<Unit, Any> {
    override fun transform(effect: QueryEffect, o: Any): QueryResultType {
        val actives = effect.properties
        val lookAlike = effect.tags[key] as Map<String, Map<String, Double>>? ?: mapOf()
        val score =
            if (!actives.any { (p, vs) -> vs.any { lookAlike[p]?.containsKey(it) ?: false } }) 0.0
            else {
                val propScore = actives.map { (p, vs) -> vs.map { lookAlike[p]?.get(it) ?: 0.0 }.sum() }
                // Constant -1 with weights summing to 1 gives 1/(e^0+1) = 0.5.
                val constant = lookAlike["1p"]?.get("const") ?: 0.0
                // logistic function of the summed weights
                1.0 / (Math.pow(Math.E, -propScore.fold(constant) { acc, s -> acc + s }) + 1.0)
            }
        return transform(score).toResultType()
    }
}
