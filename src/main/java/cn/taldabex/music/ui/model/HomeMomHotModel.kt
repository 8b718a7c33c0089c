/*
 * Holds one hot entry with an id, art id, title, source and nested serialize model, and itemType
 * defaults to 3 for the multi-item list adapter.
 */
package cn.taldabex.music.ui.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeMomHotModel (
    val f_id: String,
    val f_art_id: String,
    val f_title: String,
    val f_from: String,
    val f_serialize: BBSSerializeModel,
    override val itemType: Int = 3
): MultiItemEntity
