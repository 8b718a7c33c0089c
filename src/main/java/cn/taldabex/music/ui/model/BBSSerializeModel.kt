/*
 * Holds three strings that Moshi reads and writes by their field names.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BBSSerializeModel(
    val f_lasttime: String,
    val f_reviews: String,
    val f_uname: String
)
