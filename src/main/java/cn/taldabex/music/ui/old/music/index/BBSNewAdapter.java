/*
 * Binds one forum topic (a BBSNewTopicModel) into an item_new_discuss row for a BaseQuickAdapter
 * list. convert fills the text fields, the like icon and a circle-cropped avatar. It then chooses
 * one of three image layouts by counting f_images. Rows are recycled, so every branch sets the
 * visibility of all three image containers.
 */
package cn.taldabex.music.ui.old.music.index;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.model.BBSNewTopicModel;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BBSNewAdapter extends BaseQuickAdapter<BBSNewTopicModel, BaseViewHolder> {
    public BBSNewAdapter() {
        super(R.layout.item_new_discuss);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, BBSNewTopicModel item) {
        // The release time is passed through Utils.getStandardDate before display; the other text
        // fields are shown as stored.
        holder.setText(R.id.item_discuss_user_name, item.getF_uname())
                .setText(R.id.tv_release_time, Utils.getStandardDate(item.getF_timefield()))
                .setText(R.id.item_discuss_title, item.getF_title())
                .setText(R.id.tv_description, item.getF_content())
                .setText(R.id.tv_praise_number, item.getF_likes())
                .setText(R.id.tv_discuss_number, item.getF_reviews())
                .setText(R.id.tv_look_number, item.getF_views());
        ImageView imageView = holder.getView(R.id.iv_vhand_small);
        // Only f_is_goods 0 shows the plain hand icon; any other value shows the highlighted one.
        if (item.getF_is_goods() == 0) {
            imageView.setImageResource(R.drawable.ic_handicon_n);
        } else {
            imageView.setImageResource(R.drawable.ic_handicon_d);
        }
        // CenterCrop then CircleCrop fills the avatar area and then clips it to a circle.
        Glide.with(getContext()).load(item.getF_avatar())
                .apply(new RequestOptions().transform(new CenterCrop(), new CircleCrop()))
                .into((ImageView) holder.getView(R.id.item_discuss_avatar));
        List<String> f_images = item.getF_images();
        RequestOptions requestOptions = new RequestOptions();
        // A missing image list is treated as empty, so the size checks below stay simple.
        if (f_images == null) {
            f_images = new ArrayList();//设置为空
        }
        // No images hides the single view and both photo rows.
        if (f_images.size() == 0) {//隐藏多余的而已控件
            holder.setGone(R.id.iv_avatar, true);
            holder.setGone(R.id.ll_two_photos, true);
            holder.setGone(R.id.ll_three_photos, true);
        }
        // One image uses the single large view.
        if (f_images.size() == 1) {
            Glide.with(getContext()).load(f_images.get(0))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into((ImageView) holder.getView(R.id.iv_avatar));
            holder.setGone(R.id.iv_avatar, false);
            holder.setGone(R.id.ll_two_photos, true);
            holder.setGone(R.id.ll_three_photos, true);
        }
        // Two images fill the two-photo row; the second has no placeholder or error image, unlike
        // the first.
        if (f_images.size() == 2) {
            Glide.with(getContext()).load(f_images.get(0))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into((ImageView) holder.getView(R.id.iv_two_photos_1));
            Glide.with(getContext()).load(f_images.get(1)).apply(requestOptions)
                    .into((ImageView) holder.getView(R.id.iv_two_photos_2));
            holder.setGone(R.id.iv_avatar, true);
            holder.setGone(R.id.ll_two_photos, false);
            holder.setGone(R.id.ll_three_photos, true);
        }
        // Three or more images show only the first three, in the three-photo row; with five
        // images, images four and five are not shown.
        if (f_images.size() >= 3) {
            Glide.with(getContext()).load(f_images.get(0))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into((ImageView) holder.getView(R.id.iv_three_photos_1));
            Glide.with(getContext()).load(f_images.get(1))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into((ImageView) holder.getView(R.id.iv_three_photos_2));
            Glide.with(getContext()).load(f_images.get(2))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into((ImageView) holder.getView(R.id.iv_three_photos_3));
            holder.setGone(R.id.iv_avatar, true);
            holder.setGone(R.id.ll_two_photos, true);
            holder.setGone(R.id.ll_three_photos, false);
        }
    }
}
