/*
 * Converts between JSON objects and BBSSerializeModel, whose three string fields are all required.
 * fromJson matches each name against options, decodes the value with one shared string adapter and
 * skips unknown names together with their values. toJson writes the same three keys in a fixed
 * order. An explicit JSON null fails at once, while a key that never appears fails only after the
 * object closes.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BBSSerializeModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BBSSerializeModel>() {
    /**
     * selectName returns the position in this list, so this order must match the 0, 1 and 2
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_lasttime", "f_reviews",
        "f_uname")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "f_lasttime")

    /**
     * The capacity of 39 is the exact length of the result: 21 characters of prefix, 17 for the
     * class name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BBSSerializeModel").append(')')
    }

    override fun fromJson(reader: JsonReader): BBSSerializeModel {
        reader.beginObject()
        var f_lasttime: String? = null
        var f_reviews: String? = null
        var f_uname: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> f_lasttime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_lasttime", "f_lasttime", reader)
                1 -> f_reviews = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_reviews", "f_reviews", reader)
                2 -> f_uname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_uname", "f_uname", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the input leaves its local variable null, and that case is reported
        // here as a missing property.
        return BBSSerializeModel(
                f_lasttime = f_lasttime ?: throw Util.missingProperty("f_lasttime", "f_lasttime", reader),
                f_reviews = f_reviews ?: throw Util.missingProperty("f_reviews", "f_reviews", reader),
                f_uname = f_uname ?: throw Util.missingProperty("f_uname", "f_uname", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BBSSerializeModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("f_lasttime")
        stringAdapter.toJson(writer, value_.f_lasttime)
        writer.name("f_reviews")
        stringAdapter.toJson(writer, value_.f_reviews)
        writer.name("f_uname")
        stringAdapter.toJson(writer, value_.f_uname)
        writer.endObject()
    }
}
