/*
 * Converts BBSSerializeModel to and from a JSON object. All three fields are strings, so one
 * string adapter handles every value. fromJson gathers each value into a nullable local while
 * walking the object, then builds the model only when all three were found. toJson writes the
 * fields in a fixed order.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BBSSerializeModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BBSSerializeModel>() {
    /**
     * selectName returns each name's position in this list, 0 to 2, and fromJson's branches depend
     * on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_lasttime",
            "f_reviews", "f_uname")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "f_lasttime")

    /**
     * 39 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 17 for the
     * class name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BBSSerializeModel").append(')')
    }

    override fun fromJson(reader: JsonReader): BBSSerializeModel {
        var f_lasttime: String? = null
        var f_reviews: String? = null
        var f_uname: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any of the three keys throws at once instead of leaving the
                // field unset. If a key repeats, the last value wins.
                0 -> f_lasttime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_lasttime", "f_lasttime", reader)
                1 -> f_reviews = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_reviews", "f_reviews",
                        reader)
                2 -> f_uname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_uname", "f_uname",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Any key never seen leaves its local null, and that field throws missingProperty. For
        // example, an object with only f_lasttime and f_reviews fails on f_uname.
        reader.endObject()
        return BBSSerializeModel(
                f_lasttime = f_lasttime ?: throw Util.missingProperty("f_lasttime", "f_lasttime", reader),
                f_reviews = f_reviews ?: throw Util.missingProperty("f_reviews", "f_reviews", reader),
                f_uname = f_uname ?: throw Util.missingProperty("f_uname", "f_uname", reader)
        )
    }

    /**
     * A null value is rejected, and nullSafe() must wrap the adapter to write one. Fields are
     * written in declaration order, whatever order they were read in.
     */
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
