/*
 * Reads and writes HomeSpecialModel as a JSON object with three string keys, all through one Moshi
 * String adapter. fromJson collects values into nullable locals and builds the model only after
 * the object closes. toJson writes the same three keys in a fixed order.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeSpecialModelJsonAdapter(moshi: Moshi) : JsonAdapter<HomeSpecialModel>() {
    /**
     * The position of each name here is the index selectName returns, so it must match the
     * numbered branches in fromJson.
     */
    private val options = JsonReader.Options.of("f_id", "f_name", "f_picurl")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "f_id")

    /**
     * The capacity of 38 is 21 characters of prefix, 16 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("HomeSpecialModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeSpecialModel {
        reader.beginObject()
        var f_id: String? = null
        var f_name: String? = null
        var f_picurl: String? = null
        while (reader.hasNext()) {
            // A key outside the table yields -1 and is skipped along with its value. If a key
            // repeats, its last value wins. An explicit JSON null for a known key throws at once
            // instead of being stored.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id", "f_id", reader)
                1 -> f_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_name", "f_name", reader)
                2 -> f_picurl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_picurl", "f_picurl", reader)
            }
        }
        reader.endObject()
        // A key that never appeared is reported only here, after the whole object has been
        // consumed.
        return HomeSpecialModel(
            f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
            f_name ?: throw Util.missingProperty("f_name", "f_name", reader),
            f_picurl ?: throw Util.missingProperty("f_picurl", "f_picurl", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HomeSpecialModel?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("f_id"); stringAdapter.toJson(writer, value_.f_id)
        writer.name("f_name"); stringAdapter.toJson(writer, value_.f_name)
        writer.name("f_picurl"); stringAdapter.toJson(writer, value_.f_picurl)
        writer.endObject()
    }
}
