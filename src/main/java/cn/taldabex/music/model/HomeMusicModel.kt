/*
 * Holds the required String fields f_id, f_name and f_music_size for Moshi.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeMusicModel(val f_id:String,
                          val f_name:String,
                          val f_music_size:String
)
