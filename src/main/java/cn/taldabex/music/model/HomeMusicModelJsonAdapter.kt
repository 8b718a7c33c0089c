/*
 * Converts between JSON objects and HomeMusicModel with Moshi, using one String adapter for f_id,
 * f_name and f_music_size. fromJson accepts the keys in any order and skips unknown ones, and
 * toJson writes the three keys in a fixed order. All three are required and non-null, so no
 * defaults mask or reflective constructor is involved.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeMusicModelJsonAdapter(moshi: Moshi) : JsonAdapter<HomeMusicModel>() {
    /**
     * The index of each name here matches its when branch in fromJson, and unrecognised keys come
     * back as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_id",
            "f_name",
            "f_music_size")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "f_id")

    /**
     * Capacity 36 is the exact length: 21 for "GeneratedJsonAdapter(", 14 for "HomeMusicModel" and
     * 1 for ')'.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HomeMusicModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeMusicModel {
        var f_id: String? = null
        var f_name: String? = null
        var f_music_size: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null fails immediately with unexpectedNull, while a key that never
                    // appears is reported by missingProperty after endObject.
                    f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id",
                            "f_id", reader)
                }
                1 -> {
                    f_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_name",
                            "f_name", reader)
                }
                2 -> {
                    f_music_size = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "f_music_size", "f_music_size", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Duplicate keys are not rejected; a later value simply overwrites the earlier one before
        // this constructor call.
        return HomeMusicModel(
                f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                f_name = f_name ?: throw Util.missingProperty("f_name", "f_name", reader),
                f_music_size = f_music_size ?: throw Util.missingProperty("f_music_size",
                        "f_music_size", reader)
        )
    }

    /**
     * Every model field is non-null, so the three values are written without null checks, always
     * in this key order.
     */
    override fun toJson(writer: JsonWriter, value_: HomeMusicModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("f_id")
        stringAdapter.toJson(writer, value_.f_id)
        writer.name("f_name")
        stringAdapter.toJson(writer, value_.f_name)
        writer.name("f_music_size")
        stringAdapter.toJson(writer, value_.f_music_size)
        writer.endObject()
    }
}
