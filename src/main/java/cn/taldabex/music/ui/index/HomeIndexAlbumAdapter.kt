/*
 * Fills each grid cell of the album row with the album's name and its picture, passing
 * R.mipmap.defual along to GlideUtils.
 */
package cn.taldabex.music.ui.index

import android.widget.ImageView
import cn.taldabex.music.R
import cn.taldabex.music.model.HomeSpecialModel
import cn.taldabex.music.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *  Description: 胎教专辑Adapter
 */
class HomeIndexAlbumAdapter : BaseQuickAdapter<HomeSpecialModel, BaseViewHolder>(R.layout.item_library_goodspage_gridview) {
    /**
     * Binding reads only f_name and f_picurl; the fragment reads f_id on click.
     */
    public override fun convert(holder: BaseViewHolder, item: HomeSpecialModel) {
        with(item) {
            holder.setText(R.id.album_name, f_name)
            GlideUtils.loadImg(context, f_picurl, R.mipmap.defual, holder.getView<ImageView>(R.id.albumpic))
        }
    }

}
