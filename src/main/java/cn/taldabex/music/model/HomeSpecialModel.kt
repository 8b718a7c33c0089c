/*
 * Holds the required String fields f_id, f_name and f_picurl for Moshi.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeSpecialModel(val f_id:String,
                            val f_name:String,
                            val f_picurl:String
)
