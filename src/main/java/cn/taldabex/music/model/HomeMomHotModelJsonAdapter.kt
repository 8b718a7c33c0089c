/*
 * Converts between JSON objects and HomeMomHotModel with Moshi, using the keys f_id, f_art_id,
 * f_title, f_from, f_serialize and itemType. fromJson reads the object once, matches each key by
 * its index in options and hands the value to the String, BBSSerializeModel or Int adapter taken
 * from the Moshi instance at construction. The five non-Int keys must be present and non-null.
 * itemType may be absent, and mask0 records that so the reflective default-argument constructor,
 * cached in constructorRef, fills it in. toJson writes all six keys in a fixed order.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeMomHotModelJsonAdapter(moshi: Moshi) : JsonAdapter<HomeMomHotModel>() {
    /**
     * The order of these names fixes the indexes selectName returns, so each when branch in
     * fromJson must keep the same position as its name here; any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("f_id",
            "f_art_id",
            "f_title",
            "f_from",
            "f_serialize",
            "itemType")

    /**
     * One String adapter serves all four string keys; the field name passed here is only what
     * Moshi uses in its error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "f_id")

    private val bBSSerializeModelAdapter: JsonAdapter<BBSSerializeModel> =
            moshi.adapter(BBSSerializeModel::class.java, emptySet(), "f_serialize")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "itemType")

    @Volatile
    private var constructorRef: Constructor<HomeMomHotModel>? = null

    /**
     * Capacity 37 is the exact output length: 21 characters of "GeneratedJsonAdapter(", 15 of
     * "HomeMomHotModel" and 1 for ')'.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("HomeMomHotModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeMomHotModel {
        var f_id: String? = null
        var f_art_id: String? = null
        var f_title: String? = null
        var f_from: String? = null
        var f_serialize: BBSSerializeModel? = null
        // Starts at 0 as a placeholder passed to the default-argument constructor when the key is
        // absent; the set mask bit makes that constructor ignore it.
        var itemType: Int? = 0
        // -1 has every bit set, meaning "default every parameter". Only bit 5 (0x20, the sixth
        // parameter, itemType) is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required key fails here at once, while a key
                    // that never appears is only reported after the loop by missingProperty.
                    f_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("f_id",
                            "f_id", reader)
                }
                1 -> {
                    f_art_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "f_art_id", "f_art_id", reader)
                }
                2 -> {
                    f_title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "f_title", "f_title", reader)
                }
                3 -> {
                    f_from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "f_from", "f_from", reader)
                }
                4 -> {
                    f_serialize = bBSSerializeModelAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("f_serialize",
                                    "f_serialize", reader)
                }
                5 -> {
                    itemType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "itemType", "itemType", reader)
                    // 0xffffffdf is -1 with bit 0x20 cleared, so -1 and 0xffffffdf leaves
                    // 0xffffffdf, marking itemType as supplied.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // itemType was read, so no default value is needed
        if (mask0 == 0xffffffdf.toInt()) {
            return HomeMomHotModel(
                    f_id = f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                    f_art_id = f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id",
                            reader),
                    f_title = f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
                    f_from = f_from ?: throw Util.missingProperty("f_from", "f_from", reader),
                    f_serialize = f_serialize ?: throw Util.missingProperty("f_serialize",
                            "f_serialize", reader),
                    itemType = itemType!!
            )
        } else {
            // The signature is the six declared parameters, then the Int mask, then the marker
            // type; this lookup breaks if HomeMomHotModel's primary constructor changes shape.
            val localConstructor: Constructor<HomeMomHotModel> = this.constructorRef
                    ?: HomeMomHotModel::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            BBSSerializeModel::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Here mask0 is still -1, so bit 5 is set and the constructor replaces the placeholder
            // itemType 0 with the class's own default; null fills the marker slot.
            return localConstructor.newInstance(
                    f_id ?: throw Util.missingProperty("f_id", "f_id", reader),
                    f_art_id ?: throw Util.missingProperty("f_art_id", "f_art_id", reader),
                    f_title ?: throw Util.missingProperty("f_title", "f_title", reader),
                    f_from ?: throw Util.missingProperty("f_from", "f_from", reader),
                    f_serialize ?: throw Util.missingProperty("f_serialize", "f_serialize",
                            reader),
                    itemType,
                    mask0,
                    null
            )
        }
    }

    /**
     * itemType is always written, so reading this output back takes the ordinary-constructor path
     * rather than the reflective one.
     */
    override fun toJson(writer: JsonWriter, value_: HomeMomHotModel?) {
        if (value_ == null) {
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
        writer.name("f_serialize")
        bBSSerializeModelAdapter.toJson(writer, value_.f_serialize)
        writer.name("itemType")
        intAdapter.toJson(writer, value_.itemType)
        writer.endObject()
    }
}
