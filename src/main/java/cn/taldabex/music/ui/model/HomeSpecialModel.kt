package cn.taldabex.music.ui.model

import com.squareup.moshi.JsonClass

/**
 *首页-专题（专题列表）
 * */
@JsonClass(generateAdapter = true)
data class HomeSpecialModel(
    val f_id: String,
    val f_name: String,
    val f_picurl: String
)
