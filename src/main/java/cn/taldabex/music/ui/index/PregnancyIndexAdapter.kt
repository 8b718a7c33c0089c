/*
 * Shows a mixed list in which each item's own type field picks one of four layouts. The init block
 * first installs a delegate that reads that type, then registers a layout for each type code. When
 * the list binds a row, convert branches on the row's view type, which came from that same
 * delegate, so each branch only sees the layout it expects. The adapter starts with no items.
 */
package cn.taldabex.music.ui.index

import android.graphics.Color
import android.os.Build
import android.text.Html

import cn.taldabex.music.R
import cn.taldabex.music.model.PregnancyIndexListModel

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PregnancyIndexAdapter : BaseDelegateMultiAdapter<PregnancyIndexListModel,BaseViewHolder>(null){
    init  {
        // 布局类型取自每条数据的 type
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<PregnancyIndexListModel>() {
            // The position indexes the adapter's own data list, so the view type is simply the
            // item's type. It must be one of the codes registered below for a layout to be found.
            override fun getItemType(data: List<PregnancyIndexListModel>, position: Int): Int {
                return data[position].type
            }
        })
        //设置布局类型
        getMultiTypeDelegate()?.addItemType(114, R.layout.item_pregnancy_menu)
        getMultiTypeDelegate()?.addItemType(112, R.layout.item_pregnancy_carousel)
        getMultiTypeDelegate()?.addItemType(111, R.layout.item_pregnancy_article)
        getMultiTypeDelegate()?.addItemType(113, R.layout.item_pregnancy_inspection_report)
    }
    /**
     * The holder's view type equals the item's type, so the branch always matches the inflated
     * layout. A type with no branch here binds nothing.
     */
    override fun convert(holder: BaseViewHolder, item: PregnancyIndexListModel) {
        when(holder.itemViewType){
            /* 菜单项：img 为 0 时隐藏图标并高亮标题 */
            114->{
                if(item.img == 0){
                    holder.setGone(R.id.mItemPregnancyMenuImg,true)
                    holder.setTextColor(R.id.mItemPregnancyTitle, Color.parseColor("#f26685"))
                }else{
                    // Rows are recycled, so the icon visibility and title colour must be reset
                    // here too. Without this, a row that once held an item with img 0 would keep a
                    // hidden icon and a highlighted title.
                    holder.setGone(R.id.mItemPregnancyMenuImg,false)
                    holder.setTextColor(R.id.mItemPregnancyTitle, Color.parseColor("#333333"))
                    holder.setImageResource(R.id.mItemPregnancyMenuImg,item.img)
                }
                holder.setText(R.id.mItemPregnancyTitle,item.name)
            }
            113->{
                // A missing data object or title shows as an empty string rather than failing. The
                // 112 branch below does the same.
                holder.setText(R.id.mItemPregnancyTitle,item.data?.f_title?:"")
            }
            112->{
                holder.setText(R.id.mItemPregnancyTitle,item.data?.f_title?:"")
            }
            /* 标题按 HTML 显示，并附关键词 */
            111->{
                // The flags overload of Html.fromHtml exists only from API 24 (N); older devices
                // use the one-argument form. setText returns the holder, so the keyword text can
                // be chained onto it, and it is shown as plain text.
                holder.setText(R.id.mItemPregnancyTitle,if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    Html.fromHtml(item.data?.f_title?:"", Html.FROM_HTML_MODE_LEGACY)
                else
                    Html.fromHtml(item.data?.f_title?:"")
                ).setText(R.id.mItemPregnancyArticleKey,item.data?.f_keywords?:"")
            }
        }
    }
}
