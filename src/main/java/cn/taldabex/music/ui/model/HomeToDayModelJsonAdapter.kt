/*
 * Converts between JSON objects and HomeToDayModel with Moshi, following the same path for all six
 * String fields. fromJson walks the object key by key, maps each known name to an index, reads the
 * value through a single shared String adapter and skips unknown keys with their values; after the
 * object closes it requires every field to be set. toJson writes the six fields in the same order
 * as the options list. Explicit JSON nulls fail while reading, absent keys fail when the model is
 * built.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeToDayModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeToDayModel>() {
    /**
     * The position of each name is the index matched in fromJson, so reordering this list without
     * reordering the when branches would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_id", "f_art_id",
            "f_title", "f_from", "f_description", "f_picurl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "f_id")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HomeToDayModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeToDayModel {
        var f_id: String? = null
        var f_art_id: String? = null
        var f_title: String? = null
        var f_from: String? = null
        var f_description: String? = null
        var f_picurl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch throws at once if the value is a JSON null, for example "f_title": null,
            // rather than keeping the earlier value.
            when (reader.selectName(options)) {
                0 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id",
                        "f_id", reader)
                1 -> f_art_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_art_id",
                        "f_art_id", reader)
                2 -> f_title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_title",
                        "f_title", reader)
                3 -> f_from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_from",
                        "f_from", reader)
                4 -> f_description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("f_description", "f_description", reader)
                5 -> f_picurl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("f_picurl", "f_picurl", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned on the next
                    // key so the loop can continue.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Locals still null here mean the key was never in the object; the first missing one in
        // argument order, starting with f_id, is the one reported.
        return HomeToDayModel(
                f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                f_art_id = f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id", reader),
                f_title = f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
                f_from = f_from ?: throw Util.missingProperty("f_from", "f_from", reader),
                f_description = f_description ?: throw Util.missingProperty("f_description",
                        "f_description", reader),
                f_picurl = f_picurl ?: throw Util.missingProperty("f_picurl", "f_picurl", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HomeToDayModel?) {
        if (value_ == null) {
            // A null model cannot be written by this adapter; only an adapter wrapped with
            // nullSafe writes JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("f_id")
        stringAdapter.toJson(writer, value_.f_id)
        writer.name("f_art_id")
        stringAdapter.toJson(writer, value_.f_art_id)
        writer.name("f_title")
        stringAdapter.toJson(writer, value_.f_title)
        writer.name("f_from")
        stringAdapter.toJson(writer, value_.f_from)
        writer.name("f_description")
        stringAdapter.toJson(writer, value_.f_description)
        writer.name("f_picurl")
        stringAdapter.toJson(writer, value_.f_picurl)
        writer.endObject()
    }
}
