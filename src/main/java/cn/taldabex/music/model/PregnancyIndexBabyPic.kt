/*
 * Holds picture URLs and merge strings, read and written through its JSON adapter.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PregnancyIndexBabyPic(
    val f_picurl: String,
    val f_picurl_max: String,
    val mergeinfo: List<String>
)
