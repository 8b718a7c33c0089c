/*
 * Maps a JSON object with a single f_title string to PregnancyIndexBabyDetail and back. Other keys
 * are skipped on read, and a null or absent title throws.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PregnancyIndexBabyDetailJsonAdapter(moshi: Moshi) : JsonAdapter<PregnancyIndexBabyDetail>() {
    private val options = JsonReader.Options.of("f_title")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "f_title")

    /**
     * The capacity of 46 is 21 characters of prefix, 24 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("PregnancyIndexBabyDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): PregnancyIndexBabyDetail {
        reader.beginObject()
        var f_title: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit JSON null throws here, while the key is being read; an absent key is
                // only caught after the loop.
                0 -> f_title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_title", "f_title", reader)
            }
        }
        reader.endObject()
        // This is where an object with no f_title key fails, after endObject has already consumed
        // it.
        return PregnancyIndexBabyDetail(f_title ?: throw Util.missingProperty("f_title", "f_title", reader))
    }

    override fun toJson(writer: JsonWriter, value_: PregnancyIndexBabyDetail?) {
        // Writing a null model throws here; to write JSON null instead, wrap the adapter with
        // nullSafe.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("f_title"); stringAdapter.toJson(writer, value_.f_title)
        writer.endObject()
    }
}
