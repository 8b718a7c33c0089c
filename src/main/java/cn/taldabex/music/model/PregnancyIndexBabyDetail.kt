/*
 * Holds one required title string, parsed through PregnancyIndexBabyDetailJsonAdapter.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PregnancyIndexBabyDetail(
    val f_title: String
)
