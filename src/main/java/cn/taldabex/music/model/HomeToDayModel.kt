/*
 * Describes one list entry with six required strings; Moshi reads and writes it through
 * HomeToDayModelJsonAdapter.
 */
package cn.taldabex.music.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeToDayModel(
    val f_id: String,
    val f_art_id: String,
    val f_title: String,
    val f_from: String,
    val f_description: String,
    val f_picurl: String
) : MultiItemEntity {
    /**
     * Declared in the body, not the constructor, so the JSON adapter neither reads nor writes it;
     * each instance reports type 2.
     */
    override val itemType: Int = 2
}
