/*
 * Holds one music item's id, name and size as three required strings.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeMusicModel (
    val f_id: String,
    val f_name: String,
    val f_music_size: String,
)
