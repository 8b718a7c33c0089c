/*
 * Holds one headline entry read from JSON and reports list view type 2.
 */
package cn.taldabex.music.ui.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.squareup.moshi.JsonClass

/*
* 首页 - 今日头条
* */
@JsonClass(generateAdapter = true)
data class HomeToDayModel(
    val f_id:String,
    val f_art_id:String,
    val f_title:String,
    val f_from:String,
    val f_description:String,
    val f_picurl:String
):MultiItemEntity{
    override val itemType: Int
        get() = 2
}
