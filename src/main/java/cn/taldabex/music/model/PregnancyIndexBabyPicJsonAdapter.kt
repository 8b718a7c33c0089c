/*
 * Converts between JSON objects and PregnancyIndexBabyPic, and requires all three properties to be
 * present and non-null. Reading matches each key against a fixed option table. It decodes the
 * value with a String or List<String> adapter obtained from the supplied Moshi and holds it in a
 * local until the object closes. Writing emits the three keys in a fixed order.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PregnancyIndexBabyPicJsonAdapter(moshi: Moshi) : JsonAdapter<PregnancyIndexBabyPic>() {

  /**
   * selectName returns a key's index in this order, so "f_picurl_max" gives 1 and any key not
   * listed gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("f_picurl", "f_picurl_max",
      "mergeinfo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "f_picurl")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "mergeinfo")

  /**
   * The capacity 43 is the exact length: 21 for the prefix, 21 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String =
      buildString(43) {
          append("GeneratedJsonAdapter(").append("PregnancyIndexBabyPic").append(')')
      }

  override fun fromJson(reader: JsonReader): PregnancyIndexBabyPic {
    var f_picurl: String? = null
    var f_picurl_max: String? = null
    var mergeinfo: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null makes the String adapter return null, which is rejected here instead of
        // being stored.
        0 -> f_picurl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_picurl",
            "f_picurl", reader)
        1 -> f_picurl_max = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_picurl_max",
            "f_picurl_max", reader)
        2 -> mergeinfo = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mergeinfo",
            "mergeinfo", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key seen twice keeps its last value, while a key never seen throws here, only after the
    // whole object has been consumed.
    return PregnancyIndexBabyPic(
        f_picurl = f_picurl ?: throw Util.missingProperty("f_picurl", "f_picurl", reader),
        f_picurl_max = f_picurl_max ?: throw Util.missingProperty("f_picurl_max", "f_picurl_max",
            reader),
        mergeinfo = mergeinfo ?: throw Util.missingProperty("mergeinfo", "mergeinfo", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PregnancyIndexBabyPic?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("f_picurl")
    stringAdapter.toJson(writer, value_.f_picurl)
    writer.name("f_picurl_max")
    stringAdapter.toJson(writer, value_.f_picurl_max)
    writer.name("mergeinfo")
    listOfStringAdapter.toJson(writer, value_.mergeinfo)
    writer.endObject()
  }
}
