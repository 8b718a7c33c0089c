/*
 * Groups three lists and one music object, and JSON parsing requires every one of them.
 */
package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeModel (
        val special: List<HomeSpecialModel>,
        val music: HomeMusicModel,
        val today: List<HomeToDayModel>,
        val bbs: List<HomeMomHotModel>
)
