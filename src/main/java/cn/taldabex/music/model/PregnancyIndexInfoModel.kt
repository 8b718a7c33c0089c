/*
 * Article record in which f_from may be null and every other property is required.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PregnancyIndexInfoModel(
    val f_from: String?,
    val f_art_id: String,
    val f_id: String,
    val f_title: String,
    val f_keywords: String,
    val remind_from: Int
)
