/*
 * Converts between JSON objects and PregnancyIndexInfoModel. f_from may be absent or null, while
 * the other five properties must be present and non-null. Each key is matched by index against the
 * option table and decoded with a nullable String, String or Int adapter obtained from the
 * supplied Moshi. Values wait in nullable locals until the object closes. Then the required ones
 * are checked and the model is built. Writing emits all six keys in the declared order.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PregnancyIndexInfoModelJsonAdapter(moshi: Moshi) : JsonAdapter<PregnancyIndexInfoModel>() {

  /**
   * Indices 0 to 5 follow this order, so "f_title" selects 3 and a key not listed selects -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("f_from", "f_art_id", "f_id",
      "f_title", "f_keywords", "remind_from")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "f_from")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "f_art_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "remind_from")

  /**
   * The capacity 45 is the exact length: 21 for the prefix, 23 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String =
      buildString(45) {
          append("GeneratedJsonAdapter(").append("PregnancyIndexInfoModel").append(')')
      }

  override fun fromJson(reader: JsonReader): PregnancyIndexInfoModel {
    var f_from: String? = null
    var f_art_id: String? = null
    var f_id: String? = null
    var f_title: String? = null
    var f_keywords: String? = null
    var remind_from: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check here, so an explicit null and a missing key both leave f_from
        // null.
        0 -> f_from = nullableStringAdapter.fromJson(reader)
        1 -> f_art_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_art_id",
            "f_art_id", reader)
        2 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id", "f_id",
            reader)
        3 -> f_title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_title",
            "f_title", reader)
        4 -> f_keywords = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_keywords",
            "f_keywords", reader)
        // A JSON null for remind_from is rejected, and an absent one gets no default but fails the
        // missing-property check below.
        5 -> remind_from = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remind_from",
            "remind_from", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name drops nested arrays or objects whole, so the
          // reader stays aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PregnancyIndexInfoModel(
        f_from = f_from,
        f_art_id = f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id", reader),
        f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
        f_title = f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
        f_keywords = f_keywords ?: throw Util.missingProperty("f_keywords", "f_keywords", reader),
        remind_from = remind_from ?: throw Util.missingProperty("remind_from", "remind_from",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PregnancyIndexInfoModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("f_from")
    // Whether a null f_from appears in the output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.f_from)
    writer.name("f_art_id")
    stringAdapter.toJson(writer, value_.f_art_id)
    writer.name("f_id")
    stringAdapter.toJson(writer, value_.f_id)
    writer.name("f_title")
    stringAdapter.toJson(writer, value_.f_title)
    writer.name("f_keywords")
    stringAdapter.toJson(writer, value_.f_keywords)
    writer.name("remind_from")
    intAdapter.toJson(writer, value_.remind_from)
    writer.endObject()
  }
}
