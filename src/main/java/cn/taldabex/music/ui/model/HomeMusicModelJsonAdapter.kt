/*
 * Converts HomeMusicModel to and from JSON objects with Moshi, using one string adapter for all
 * three fields. fromJson accepts names in any order, ignores unknown ones and builds the model
 * only after the object closes. toJson writes the three fields in a fixed order.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeMusicModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeMusicModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("f_id", "f_name", "f_music_size")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "f_id")

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("HomeMusicModel").append(')')
        }

    override fun fromJson(reader: JsonReader): HomeMusicModel {
        var f_id: String? = null
        var f_name: String? = null
        var f_music_size: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index returned here follows the order of options: 0 is f_id, 1 is f_name and 2
            // is f_music_size. A return of -1 means an unknown name, which is skipped along with
            // its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id",
                            "f_id", reader)
                1 -> f_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_name",
                            "f_name", reader)
                2 -> f_music_size = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_music_size",
                            "f_music_size", reader)
            }
        }
        reader.endObject()
        // No field has a default, so a name absent from the JSON throws a missing-property error
        // here. An explicit null has already thrown inside the loop.
        return HomeMusicModel(
            f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
            f_name = f_name ?: throw Util.missingProperty("f_name", "f_name", reader),
            f_music_size = f_music_size ?: throw Util.missingProperty("f_music_size",
                    "f_music_size", reader)
        )
    }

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
