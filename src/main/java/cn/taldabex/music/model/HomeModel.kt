/*
 * Holds three required lists and one nullable music model, mapped to and from JSON by Moshi.
 */
package cn.taldabex.music.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeModel(
    val special: List<HomeSpecialModel>,
    val music: HomeMusicModel?,
    val today: List<HomeToDayModel>,
    val bbs: List<HomeMomHotModel>
)
