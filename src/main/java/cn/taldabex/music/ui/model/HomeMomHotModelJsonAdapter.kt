/*
 * Converts HomeMomHotModel to and from JSON objects with Moshi, using the property names as keys.
 * fromJson walks the object once. It matches each name against options and hands each value to the
 * string, nested-model or int adapter. It then builds the model directly, or through a cached
 * reflective constructor when itemType was absent. toJson writes every property, itemType
 * included, in declaration order.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeMomHotModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeMomHotModel>() {
    /**
     * The order matters, because selectName returns the index of the matched name here and the
     * when branches in fromJson rely on positions 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_id", "f_art_id", "f_title",
            "f_from", "f_serialize", "itemType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "f_id")

    private val bBSSerializeModelAdapter: JsonAdapter<BBSSerializeModel> =
            moshi.adapter(BBSSerializeModel::class.java, emptySet(), "f_serialize")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "itemType")

    /**
     * The constructor is looked up on the first use of the defaults path and then reused. It is
     * volatile so other threads see the stored reference, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<HomeMomHotModel>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("HomeMomHotModel").append(')')
        }

    override fun fromJson(reader: JsonReader): HomeMomHotModel {
        var f_id: String? = null
        var f_art_id: String? = null
        var f_title: String? = null
        var f_from: String? = null
        var f_serialize: BBSSerializeModel? = null
        var itemType: Int = 0
        // This is a bit mask of parameters still missing, and it starts with all bits set. Bit 5
        // (0x20) belongs to itemType, the sixth constructor parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required field throws at once, and a repeated key
                // simply overwrites the earlier value.
                0 -> f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id",
                            "f_id", reader)
                1 -> f_art_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_art_id",
                            "f_art_id", reader)
                2 -> f_title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_title",
                            "f_title", reader)
                3 -> f_from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_from",
                            "f_from", reader)
                4 -> f_serialize = bBSSerializeModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_serialize",
                            "f_serialize", reader)
                5 -> {
                    itemType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemType",
                            "itemType", reader)
                    // Clearing bit 5 records that itemType came from the JSON, so -1 and
                    // 0xffffffdf gives 0xffffffdf.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Only itemType has a default, so mask0 equals 0xffffffdf exactly when it was read and is
        // otherwise still -1.
        if (mask0 == 0xffffffdf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return HomeMomHotModel(
                f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                f_art_id = f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id", reader),
                f_title = f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
                f_from = f_from ?: throw Util.missingProperty("f_from", "f_from", reader),
                f_serialize = f_serialize ?: throw Util.missingProperty("f_serialize", "f_serialize",
                        reader),
                itemType = itemType
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor which applies the default values for
            // parameters not set in JSON
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    HomeMomHotModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, BBSSerializeModel::class.java,
                    Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // A mask of -1 tells the defaults constructor to replace the passed itemType 0 with
            // its default of 3, and the trailing null fills the marker parameter. Missing required
            // fields still throw before construction.
            return localConstructor.newInstance(
                f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id", reader),
                f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
                f_from ?: throw Util.missingProperty("f_from", "f_from", reader),
                f_serialize ?: throw Util.missingProperty("f_serialize", "f_serialize", reader),
                itemType,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: HomeMomHotModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, so itemType is always emitted and a round trip through
        // fromJson takes the direct constructor path.
        writer.beginObject()
        writer.name("f_id")
        stringAdapter.toJson(writer, value_.f_id)
        writer.name("f_art_id")
        stringAdapter.toJson(writer, value_.f_art_id)
        writer.name("f_title")
        stringAdapter.toJson(writer, value_.f_title)
        writer.name("f_from")
        stringAdapter.toJson(writer, value_.f_from)
        writer.name("f_serialize")
        bBSSerializeModelAdapter.toJson(writer, value_.f_serialize)
        writer.name("itemType")
        intAdapter.toJson(writer, value_.itemType)
        writer.endObject()
    }
}
