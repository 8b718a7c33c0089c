/*
 * Converts PregnancyIndexKeyInfo to and from a JSON object with one string member, f_name.
 * fromJson matches each name against options, keeps the last f_name seen and skips any other
 * member; toJson writes f_name back. A null or missing f_name fails the read instead of producing
 * an object.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PregnancyIndexKeyInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PregnancyIndexKeyInfo>() {
  /**
   * Name table for selectName: index 0 maps to f_name, and any other name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("f_name")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "f_name")

  /**
   * 43 is the initial capacity: 21 characters of prefix, 21 of the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PregnancyIndexKeyInfo").append(')') }

  override fun fromJson(reader: JsonReader): PregnancyIndexKeyInfo {
    reader.beginObject()
    var f_name: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> f_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_name", "f_name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PregnancyIndexKeyInfo(
        f_name = f_name ?: throw Util.missingProperty("f_name", "f_name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PregnancyIndexKeyInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("f_name")
    stringAdapter.toJson(writer, value_.f_name)
    writer.endObject()
  }
}
