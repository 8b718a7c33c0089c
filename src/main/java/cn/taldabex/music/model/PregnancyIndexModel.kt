/*
 * Holds one parsed pregnancy index response; only name is non-null, and @JsonClass links it to
 * PregnancyIndexModelJsonAdapter for Moshi.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PregnancyIndexModel(
    val babypic: PregnancyIndexBabyPic?,
    val babydetail: PregnancyIndexBabyDetail?,
    val orders: List<String>?,
    val keyinfo: Map<String, PregnancyIndexKeyInfo>?,
    val info: Map<String,List<PregnancyIndexInfoModel>>?,
    val name: String
)
