/*
 * Maps JSON objects to HomeModel and back, using one Moshi adapter per property type, each fetched
 * once in the constructor. fromJson reads names in any order, routes each through options to its
 * adapter and skips unknown keys with their values. A required list that is explicitly null fails
 * immediately, and one that is never seen fails once the object ends. Only music accepts a null
 * value or an absent key. toJson writes the keys in declaration order.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HomeModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeModel>() {
    /**
     * The index order here must stay aligned with branches 0 to 3 in fromJson, since selectName
     * returns the list position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("special", "music", "today",
        "bbs")

    private val listOfHomeSpecialModelAdapter: JsonAdapter<List<HomeSpecialModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeSpecialModel::class.java),
        emptySet(), "special")

    private val nullableHomeMusicModelAdapter: JsonAdapter<HomeMusicModel?> =
        moshi.adapter(HomeMusicModel::class.java, emptySet(), "music")

    private val listOfHomeToDayModelAdapter: JsonAdapter<List<HomeToDayModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeToDayModel::class.java),
        emptySet(), "today")

    private val listOfHomeMomHotModelAdapter: JsonAdapter<List<HomeMomHotModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeMomHotModel::class.java),
        emptySet(), "bbs")

    /**
     * The capacity of 31 is the exact output length: 21 characters of prefix, 9 for the name and 1
     * for the closing bracket.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("HomeModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeModel {
        reader.beginObject()
        var special: List<HomeSpecialModel>? = null
        var music: HomeMusicModel? = null
        var today: List<HomeToDayModel>? = null
        var bbs: List<HomeMomHotModel>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> special = listOfHomeSpecialModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("special", "special", reader)
                // There is no null check here, so both a JSON null and a missing key leave music
                // as null.
                1 -> music = nullableHomeMusicModelAdapter.fromJson(reader)
                2 -> today = listOfHomeToDayModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("today", "today", reader)
                3 -> bbs = listOfHomeMomHotModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bbs", "bbs", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HomeModel(
                special = special ?: throw Util.missingProperty("special", "special", reader),
                music = music,
                today = today ?: throw Util.missingProperty("today", "today", reader),
                bbs = bbs ?: throw Util.missingProperty("bbs", "bbs", reader)
        )
    }

    /**
     * A null top-level value is rejected here; wrapping this adapter with nullSafe lets a null
     * pass through as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: HomeModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("special")
        listOfHomeSpecialModelAdapter.toJson(writer, value_.special)
        writer.name("music")
        nullableHomeMusicModelAdapter.toJson(writer, value_.music)
        writer.name("today")
        listOfHomeToDayModelAdapter.toJson(writer, value_.today)
        writer.name("bbs")
        listOfHomeMomHotModelAdapter.toJson(writer, value_.bbs)
        writer.endObject()
    }
}
