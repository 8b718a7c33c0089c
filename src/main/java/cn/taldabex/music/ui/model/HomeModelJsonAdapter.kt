/*
 * Converts HomeModel to and from a JSON object. It builds one delegate adapter per property when
 * it is created, and every call reuses them. fromJson passes each known key's value to its
 * delegate, skips unknown keys, and builds the model only after all four were found. toJson writes
 * the four properties in a fixed order through the same delegates.
 */
package cn.taldabex.music.ui.model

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
     * The order of these names sets the index that selectName returns, 0 for special to 3 for bbs,
     * and fromJson's branches must follow it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("special",
            "music", "today", "bbs")

    /**
     * Types.newParameterizedType builds the generic List<HomeSpecialModel> type, so Moshi can
     * supply an adapter that parses each element. The other two list adapters are built the same
     * way.
     */
    private val listOfHomeSpecialModelAdapter: JsonAdapter<List<HomeSpecialModel>> =
        moshi.adapter<List<HomeSpecialModel>>(Types.newParameterizedType(List::class.java,
            HomeSpecialModel::class.java), emptySet(), "special")

    private val homeMusicModelAdapter: JsonAdapter<HomeMusicModel> =
        moshi.adapter<HomeMusicModel>(HomeMusicModel::class.java, emptySet(), "music")

    private val listOfHomeToDayModelAdapter: JsonAdapter<List<HomeToDayModel>> =
        moshi.adapter<List<HomeToDayModel>>(Types.newParameterizedType(List::class.java,
            HomeToDayModel::class.java), emptySet(), "today")

    private val listOfHomeMomHotModelAdapter: JsonAdapter<List<HomeMomHotModel>> =
        moshi.adapter<List<HomeMomHotModel>>(Types.newParameterizedType(List::class.java,
            HomeMomHotModel::class.java), emptySet(), "bbs")

    /**
     * 31 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 9 for the
     * class name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("HomeModel").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeModel {
        var special: List<HomeSpecialModel>? = null
        var music: HomeMusicModel? = null
        var today: List<HomeToDayModel>? = null
        var bbs: List<HomeMomHotModel>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is not one of the four names, and that case skips both
            // the name and its whole value, even if it is nested. If a key repeats, its last value
            // is kept.
            when (reader.selectName(options)) {
                // A JSON null for any property throws unexpectedNull here. An empty list is
                // accepted, since only null fails.
                0 -> special = listOfHomeSpecialModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("special", "special", reader)
                1 -> music = homeMusicModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("music", "music", reader)
                2 -> today = listOfHomeToDayModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("today", "today", reader)
                3 -> bbs = listOfHomeMomHotModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bbs", "bbs", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Each local still null here had its key missing, so the model cannot be built. For
        // example, an object without "bbs" throws missingProperty for bbs.
        reader.endObject()
        return HomeModel(
                special = special ?: throw Util.missingProperty("special", "special", reader),
                music = music ?: throw Util.missingProperty("music", "music", reader),
                today = today ?: throw Util.missingProperty("today", "today", reader),
                bbs = bbs ?: throw Util.missingProperty("bbs", "bbs", reader)
        )
    }

    /**
     * A null HomeModel is rejected. The nested lists and the music object are written by their own
     * delegates in declaration order.
     */
    override fun toJson(writer: JsonWriter, value_: HomeModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("special")
        listOfHomeSpecialModelAdapter.toJson(writer, value_.special)
        writer.name("music")
        homeMusicModelAdapter.toJson(writer, value_.music)
        writer.name("today")
        listOfHomeToDayModelAdapter.toJson(writer, value_.today)
        writer.name("bbs")
        listOfHomeMomHotModelAdapter.toJson(writer, value_.bbs)
        writer.endObject()
    }
}
