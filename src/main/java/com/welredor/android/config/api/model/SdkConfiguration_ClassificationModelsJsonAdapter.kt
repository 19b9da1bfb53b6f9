/*
 * Moshi adapter that reads and writes SdkConfiguration.ClassificationModels under the JSON keys
 * is_enabled and debounce_ms. fromJson records in a bit mask which keys appeared. When both appear
 * it calls the constructor directly. Otherwise it looks up the synthetic defaults constructor
 * once, caches it, and passes the mask so absent fields take their Kotlin defaults. toJson always
 * writes both keys.
 */
package com.welredor.android.config.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * GENERATED CODE
 */
public class SdkConfiguration_ClassificationModelsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SdkConfiguration.ClassificationModels>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_enabled", "debounce_ms")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isEnabled")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "debounceMs")

  @Volatile
  private var constructorRef: Constructor<SdkConfiguration.ClassificationModels>? = null

  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("SdkConfiguration.ClassificationModels").append(')') }

  override fun fromJson(reader: JsonReader): SdkConfiguration.ClassificationModels {
    var isEnabled: Boolean? = false
    var debounceMs: Long? = 0L

    // Each set bit marks a parameter not yet read: bit 0 is isEnabled and bit 1 is debounceMs, and
    // reading a key clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key present with a JSON null throws here instead of falling back to the default.
          isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled", "is_enabled",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          debounceMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("debounceMs", "debounce_ms",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Example: reading both keys gives -1 and 0xfffffffe and 0xfffffffd = 0xfffffffc. Reading only
    // is_enabled leaves 0xfffffffd, so the reflective path runs.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SdkConfiguration.ClassificationModels(
          isEnabled = isEnabled!!,
          debounceMs = debounceMs!!
      )
    } else {
      // The constructor is cached in a volatile field, so concurrent first calls at worst repeat
      // the lookup.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SdkConfiguration.ClassificationModels> =
          this.constructorRef ?: SdkConfiguration.ClassificationModels::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      // The trailing null fills the DefaultConstructorMarker slot, and the mask tells the
      // constructor which arguments to replace with defaults.
      return localConstructor.newInstance(isEnabled, debounceMs, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: SdkConfiguration.ClassificationModels?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("is_enabled")
    booleanAdapter.toJson(writer, value.isEnabled)
    writer.name("debounce_ms")
    longAdapter.toJson(writer, value.debounceMs)
    writer.endObject()
  }
}
