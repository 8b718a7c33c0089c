/*
 * Converts between JSON objects and HomeToDayModel, sending all six string fields through one
 * shared Moshi String adapter. fromJson reads keys in whatever order they arrive into nullable
 * locals, then requires each one to be set before calling the constructor. toJson always emits the
 * six keys in declaration order, and itemType is never written.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeToDayModelJsonAdapter(moshi: Moshi) : JsonAdapter<HomeToDayModel>() {
    /**
     * The order of these names defines the indices 0 to 5 matched in fromJson. Reordering them
     * without also changing the branches would put values into the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "f_id", "f_art_id", "f_title", "f_from", "f_description", "f_picurl"
    )
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "f_id")

    /**
     * The capacity of 36 is 21 characters of prefix, 14 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HomeToDayModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeToDayModel {
        reader.beginObject()
        var f_id: String? = null
        var f_art_id: String? = null
        var f_title: String? = null
        var f_from: String? = null
        var f_description: String? = null
        var f_picurl: String? = null
        while (reader.hasNext()) {
            // A result of -1 means the key is not listed; that key and its value are skipped, so
            // extra server fields are tolerated. A repeated key overwrites the earlier value,
            // while a null value throws straight away.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id", "f_id", reader)
                1 -> f_art_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_art_id", "f_art_id", reader)
                2 -> f_title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_title", "f_title", reader)
                3 -> f_from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_from", "f_from", reader)
                4 -> f_description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "f_description", "f_description", reader
                )
                5 -> f_picurl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_picurl", "f_picurl", reader)
            }
        }
        // The missing-key checks below run only after the object has closed. If several keys are
        // absent, only the first one in constructor order is reported.
        reader.endObject()
        return HomeToDayModel(
            f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
            f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id", reader),
            f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
            f_from ?: throw Util.missingProperty("f_from", "f_from", reader),
            f_description ?: throw Util.missingProperty("f_description", "f_description", reader),
            f_picurl ?: throw Util.missingProperty("f_picurl", "f_picurl", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HomeToDayModel?) {
        // A null model cannot be written here. A caller that needs JSON null must wrap this
        // adapter with nullSafe.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("f_id"); stringAdapter.toJson(writer, value_.f_id)
        writer.name("f_art_id"); stringAdapter.toJson(writer, value_.f_art_id)
        writer.name("f_title"); stringAdapter.toJson(writer, value_.f_title)
        writer.name("f_from"); stringAdapter.toJson(writer, value_.f_from)
        writer.name("f_description"); stringAdapter.toJson(writer, value_.f_description)
        writer.name("f_picurl"); stringAdapter.toJson(writer, value_.f_picurl)
        writer.endObject()
    }
}
