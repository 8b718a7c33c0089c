/*
 * Binds the home page's multi-type list: types 2, 4 and 3 each get their own layout, but only type
 * 2 rows holding a HomeToDayModel receive a title, description and picture.
 */
package cn.taldabex.music.ui.index

import android.widget.ImageView
import cn.taldabex.music.R
import cn.taldabex.music.model.HomeToDayModel
import cn.taldabex.music.utils.GlideUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *  Description: 首页数据adapter
 */
class HomeIndexAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

    init {
        // 今日推荐
        addItemType(2, R.layout.item_index_song)
        addItemType(4, R.layout.item_index_vod)
        addItemType(3, R.layout.item_index_download)
    }

    public override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        // Rows of type 3 or 4 return unbound, and a type 2 item that is not a HomeToDayModel is
        // skipped by the safe cast below.
        if (holder.itemViewType != 2) {
            return
        }
        (item as? HomeToDayModel)?.apply {
            holder.setText(R.id.song_name, f_title)
                .setText(R.id.album_name, f_description)
            GlideUtils.loadImg(context, f_picurl, R.mipmap.bg_banner_defual, holder.getView<ImageView>(R.id.imageview))
        }
    }
}
