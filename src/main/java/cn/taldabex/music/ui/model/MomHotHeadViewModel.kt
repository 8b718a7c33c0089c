/*
 * Data-free list item whose view type defaults to 4.
 */
package cn.taldabex.music.ui.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class MomHotHeadViewModel(override val itemType: Int = 4)
    :MultiItemEntity {
}
