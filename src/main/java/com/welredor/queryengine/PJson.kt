@file:JvmName("PJson")

package com.welredor.queryengine

import kotlinx.serialization.json.Json

/**
 * Json instance that ignores unknown keys when decoding.
 */
val json: Json = Json { ignoreUnknownKeys = true }
