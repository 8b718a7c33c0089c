/*
 * Converts PregnancyIndexModel to and from a JSON object with six members. Each member has its own
 * delegate adapter, obtained from the Moshi instance at construction, including parameterized
 * adapters for the list and the two maps. fromJson fills local variables as names arrive in any
 * order, skips unknown names and builds the model after endObject; toJson writes all six names in
 * a fixed order. Only name is required: a null or missing name fails the read, while the other
 * five may be null or absent.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PregnancyIndexModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PregnancyIndexModel>() {
  /**
   * The position of each name in this list is the number selectName returns, so this order must
   * match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("babypic", "babydetail",
      "orders", "keyinfo", "info", "name")

  private val nullablePregnancyIndexBabyPicAdapter: JsonAdapter<PregnancyIndexBabyPic?> =
      moshi.adapter(PregnancyIndexBabyPic::class.java, emptySet(), "babypic")

  private val nullablePregnancyIndexBabyDetailAdapter: JsonAdapter<PregnancyIndexBabyDetail?> =
      moshi.adapter(PregnancyIndexBabyDetail::class.java, emptySet(), "babydetail")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "orders")

  private val nullableMapOfStringPregnancyIndexKeyInfoAdapter: JsonAdapter<Map<String,
      PregnancyIndexKeyInfo>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      PregnancyIndexKeyInfo::class.java), emptySet(), "keyinfo")

  /**
   * Nested parameterized type: a map from string keys to lists of PregnancyIndexInfoModel.
   */
  private val nullableMapOfStringListOfPregnancyIndexInfoModelAdapter:
      JsonAdapter<Map<String, List<PregnancyIndexInfoModel>>?> =
          moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, PregnancyIndexInfoModel::class.java)),
      emptySet(), "info")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * 41 is the initial capacity: 21 characters of prefix, 19 of the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PregnancyIndexModel").append(')') }

  override fun fromJson(reader: JsonReader): PregnancyIndexModel {
    reader.beginObject()
    var babypic: PregnancyIndexBabyPic? = null
    var babydetail: PregnancyIndexBabyDetail? = null
    var orders: List<String>? = null
    var keyinfo: Map<String, PregnancyIndexKeyInfo>? = null
    var info: Map<String, List<PregnancyIndexInfoModel>>? = null
    var name: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // This delegates to a nullable adapter, so an explicit JSON null leaves the field null
        // instead of failing; a repeated name overwrites the earlier value.
        0 -> babypic = nullablePregnancyIndexBabyPicAdapter.fromJson(reader)
        1 -> babydetail = nullablePregnancyIndexBabyDetailAdapter.fromJson(reader)
        2 -> orders = nullableListOfStringAdapter.fromJson(reader)
        3 -> keyinfo = nullableMapOfStringPregnancyIndexKeyInfoAdapter.fromJson(reader)
        4 -> info = nullableMapOfStringListOfPregnancyIndexInfoModelAdapter.fromJson(reader)
        // Unlike the other members, name rejects an explicit null here, and a missing name is
        // rejected when the model is built.
        5 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PregnancyIndexModel(
        babypic = babypic,
        babydetail = babydetail,
        orders = orders,
        keyinfo = keyinfo,
        info = info,
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PregnancyIndexModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("babypic")
    nullablePregnancyIndexBabyPicAdapter.toJson(writer, value_.babypic)
    writer.name("babydetail")
    nullablePregnancyIndexBabyDetailAdapter.toJson(writer, value_.babydetail)
    writer.name("orders")
    nullableListOfStringAdapter.toJson(writer, value_.orders)
    writer.name("keyinfo")
    nullableMapOfStringPregnancyIndexKeyInfoAdapter.toJson(writer, value_.keyinfo)
    writer.name("info")
    nullableMapOfStringListOfPregnancyIndexInfoModelAdapter.toJson(writer, value_.info)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
