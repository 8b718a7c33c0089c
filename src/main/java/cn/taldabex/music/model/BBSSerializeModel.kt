/*
 * Moshi-generated adapter for three non-null strings; a missing or null field makes parsing fail.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BBSSerializeModel(val f_lasttime: String,
                             val f_reviews: String,
                             val f_uname: String)
