/*
 * Describes one post with ids, title, source and a nested serialize model; itemType defaults to 3
 * for multi-type list adapters.
 */
package cn.taldabex.music.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeMomHotModel(
        val f_id: String,
        val f_art_id: String,
        val f_title: String,
        val f_from: String,
        val f_serialize: BBSSerializeModel,
        override val itemType: Int = 3
) : MultiItemEntity
