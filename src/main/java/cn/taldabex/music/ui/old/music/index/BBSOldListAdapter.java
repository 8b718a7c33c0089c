/*
 * Binds forum boards, one JSONObject per item, to the item_bbs_list layout through
 * BaseQuickAdapter, which calls convert for each row with its holder. Text fields are copied
 * straight from the JSON. The board picture uses the same order as the post list: a placeholder
 * first, then a bundled drawable, then an async download.
 */
package cn.taldabex.music.ui.old.music.index;

import android.graphics.drawable.Drawable;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Rounded.RoundedImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.json.JSONObject;

public class BBSOldListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public BBSOldListAdapter() {
        super(R.layout.item_bbs_list);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, JSONObject jsonObject) {
        baseViewHolder.setText(R.id.community_name, jsonObject.optString("f_description"));
        baseViewHolder.setText(R.id.community_thread_num, "  " + jsonObject.optString("f_threads"));
        baseViewHolder.setText(R.id.community_reply_num, "  " + jsonObject.optString("f_reviews"));
        baseViewHolder.setText(R.id.community_notice, " " + jsonObject.optString("f_rule"));
        baseViewHolder.setText(R.id.tv_today_comment, "今日 : " + jsonObject.optString("f_todayreviews"));
        String href = jsonObject.optString("f_picurl");
        RoundedImageView communityPic       = baseViewHolder.getView(R.id.community_pic);
        communityPic.setCornerRadius(3.0F);
        // banner_icon is shown for an empty f_picurl, or when isWifi is 1 on a "mobile" network;
        // otherwise the bbs_ drawable for f_id wins over downloading href.
        if ((DataSave.getDataSave().Load_Int("isWifi") == 1 && Utils.checkNetworkInfo(getContext()).equals("mobile")) || href.length() == 0) {
            communityPic.setImageResource(R.mipmap.banner_icon);
        } else {
            Drawable dr = Utils.getDrawableResource(getContext(), "bbs_" + jsonObject.optString("f_id"));
            if (dr != null) {
                communityPic.setImageDrawable(dr);
            } else {
                Utils.asyncImageLoad(href, communityPic, null, 0);
            }
        }
    }
}
