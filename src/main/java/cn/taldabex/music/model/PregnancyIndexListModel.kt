/*
 * Holds one list row: type selects a kind from the ITEM_ constants, alongside a name, a drawable
 * resource id and optional payloads.
 */
package cn.taldabex.music.model

import androidx.annotation.DrawableRes

data class PregnancyIndexListModel(val type: Int,val name: String, @DrawableRes val img:Int,val data: PregnancyIndexInfoModel? = null, val babydetail: PregnancyIndexBabyDetail? = null){
    companion object {
        const val ITEM_WEB = 0x6f
        const val ITEM_ARTICEL = 0x70
        const val ITEM_MORE = 0x71
        const val ITEM_TITLE = 0x72
    }
}
