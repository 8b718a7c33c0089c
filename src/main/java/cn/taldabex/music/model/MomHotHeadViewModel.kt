/*
 * Carries no data, only a list item type that defaults to 4.
 */
package cn.taldabex.music.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class MomHotHeadViewModel(override val itemType: Int = 4) : MultiItemEntity
