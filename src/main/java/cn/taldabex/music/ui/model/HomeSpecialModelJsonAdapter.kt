/*
 * Converts between JSON objects and HomeSpecialModel with Moshi. fromJson matches each key against
 * a fixed option list, reads every known field through one shared String adapter, skips any other
 * key, and only builds the model once the object is closed; toJson writes the three fields back in
 * a fixed order. A null value and an absent key both throw instead of falling back to a default.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeSpecialModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeSpecialModel>() {
    /**
     * Index order here must match the when branches in fromJson: f_id is 0, f_name is 1 and
     * f_picurl is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_id", "f_name",
        "f_picurl")

    /**
     * One String adapter serves all three fields because each is a non-null String; the last
     * argument only names the property in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "f_id")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("HomeSpecialModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeSpecialModel {
        var f_id: String? = null
        var f_name: String? = null
        var f_picurl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a key outside options; a repeated key overwrites the value
            // read before it.
            when (reader.selectName(options)) {
                0 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id",
                    "f_id", reader)
                1 -> f_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_name",
                    "f_name", reader)
                2 -> f_picurl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("f_picurl", "f_picurl", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so missingProperty throws here; for
        // example {"f_id":"1","f_name":"a"} fails on f_picurl.
        return HomeSpecialModel(
                f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                f_name = f_name ?: throw Util.missingProperty("f_name", "f_name", reader),
                f_picurl = f_picurl ?: throw Util.missingProperty("f_picurl", "f_picurl", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HomeSpecialModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("f_id")
        stringAdapter.toJson(writer, value_.f_id)
        writer.name("f_name")
        stringAdapter.toJson(writer, value_.f_name)
        writer.name("f_picurl")
        stringAdapter.toJson(writer, value_.f_picurl)
        writer.endObject()
    }
}
