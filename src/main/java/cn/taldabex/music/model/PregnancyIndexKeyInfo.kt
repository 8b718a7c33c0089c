/*
 * Record holding a single required f_name string.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PregnancyIndexKeyInfo(
    val f_name: String
)
