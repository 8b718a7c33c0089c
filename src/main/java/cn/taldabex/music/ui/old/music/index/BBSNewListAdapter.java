/*
 * Binds a JSON array of forum posts to list rows. setList stores the array and refreshes, and
 * getCount reports its length. getView inflates or reuses a row, caches its child views in a
 * ViewHolder tag, then fills in the text, an optional ad banner, a layout for one, two or three
 * images, and the avatar. Share, comment and like taps are checked for network access, and for
 * login where needed, before they go to the ItemChildrenClick callback with the row position. The
 * comment tap also starts the posting or login screen itself.
 */
package cn.taldabex.music.ui.old.music.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class BBSNewListAdapter extends BaseAdapter {

    private final Context mContext;
    private JSONArray newBBSArray;
    /**
     * May be null; every callback site checks for null before calling it.
     */
    private ItemChildrenClick itemChildrenClick;

    public BBSNewListAdapter(Context mContext,ItemChildrenClick itemChildrenClick) {
        this.mContext = mContext;
        this.itemChildrenClick = itemChildrenClick;

    }
    @Override
    public int getCount() {
        if (null == newBBSArray){
            return 0;
        }
        return newBBSArray.length();
    }

    /**
     * Stores the array reference as given rather than copying it, then notifyDataSetChanged makes
     * the list query getCount and getView again; passing null empties the list.
     */
    public void setList(JSONArray newBBSArray){
        this.newBBSArray = newBBSArray;
        this.notifyDataSetChanged();

    }
    @Override
    public JSONObject getItem(int i) {
        // optJSONObject returns null instead of throwing when the index is out of range or the
        // entry is not an object; it relies on setList having supplied an array.
        return newBBSArray.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        int i = position;
        // With no row to recycle, the layout is inflated with attachToRoot false and each child is
        // looked up once and stored as the tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_bbs, viewGroup,false);
            holder = new ViewHolder();
            holder.communityPic = convertView.findViewById(R.id.community_pic);
            holder.communityName = convertView.findViewById(R.id.community_name);
            holder.communityTime = convertView.findViewById(R.id.community_time);
            holder.communityGuanzhuNum = convertView.findViewById(R.id.community_guanzhu_num);
            holder.communityTitle = convertView.findViewById(R.id.community_title);
            holder.communityContent = convertView.findViewById(R.id.community_content);
            holder.communityLike = convertView.findViewById(R.id.community_like);
            holder.communityComment = convertView.findViewById(R.id.community_comment);
            holder.communityShare = convertView.findViewById(R.id.community_share);
            holder.ivLinear = convertView.findViewById(R.id.iv_pic);
            holder.linearMid = convertView.findViewById(R.id.ll_mid);
            holder.linearSmall = convertView.findViewById(R.id.ll_small);
            holder.ivBig = convertView.findViewById(R.id.iv_big);
            holder.ivMidOne = convertView.findViewById(R.id.iv_mid_one);
            holder.ivMidTwo = convertView.findViewById(R.id.iv_mid_two);
            holder.ivSmallOne = convertView.findViewById(R.id.iv_small_one);
            holder.ivSmallTwo = convertView.findViewById(R.id.iv_small_two);
            holder.ivSmallThree = convertView.findViewById(R.id.iv_small_three);
            holder.linearLayoutDianzan = convertView.findViewById(R.id.linear_dianzan);
            holder.linearCommunityComment = convertView.findViewById(R.id.ll_comment);
            holder.linear_share = convertView.findViewById(R.id.linear_share);
            holder.adLinearlayout = convertView.findViewById(R.id.ad_linearlayout);
            holder.ivDianzan = convertView.findViewById(R.id.iv_like);
            holder.adImg = convertView.findViewById(R.id.ad_img);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The click lambdas below capture these effectively final copies of the holder and
        // position i; listeners are set again on every bind so they refer to the current row.
        ViewHolder finalHolder = holder;
        JSONObject jo = newBBSArray.optJSONObject(position);

        try {
            // getJSONObject throws JSONException when adment is missing or not an object, and the
            // catch then hides both ad views.
            JSONObject ad = jo.getJSONObject("adment");

            if (ad != null && ad.length() != 0) {
                final String adPicUrl = ad.optString("f_picurl");

                // optString gives an empty string for a missing f_picurl, so an ad without a
                // picture URL is hidden too.
                if (adPicUrl != null && adPicUrl.length() > 0 && !adPicUrl.equals("")) {
                    holder.adLinearlayout.setVisibility(View.VISIBLE);
                    holder.adImg.setVisibility(View.VISIBLE);
                    Utils.asyncImageLoad(ad.optString("f_picurl"), holder.adImg, null, 9);
                    holder.adImg.setOnClickListener(v -> Utils.checkGoto(mContext, ad.optString("f_from"),
                                    ad.optString("f_art_id"), ad));

                }else {
                    holder.adLinearlayout.setVisibility(View.GONE);
                    holder.adImg.setVisibility(View.GONE);
                }

            } else {
                holder.adLinearlayout.setVisibility(View.GONE);
                holder.adImg.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            holder.adLinearlayout.setVisibility(View.GONE);
            holder.adImg.setVisibility(View.GONE);

        }
        // optInt defaults to 0, so a post without f_id yields the string "0".
        final String f_id = "" + jo.optInt("f_id");
        // The tap reaches the callback only when Utils.isNetWorkAvailable is true; otherwise only
        // a message is shown.
        holder.linear_share.setOnClickListener(v -> {

            if (Utils.isNetWorkAvailable(mContext)){
                if (itemChildrenClick != null) {
                    itemChildrenClick.itemChildClick(finalHolder.linear_share, i);
                }
            }else {
                Utils.showMessageToast(mContext,"网络状态异常,请稍后重试！");
            }

        });
        holder.linearCommunityComment.setOnClickListener(view -> {
            if (Utils.isNetWorkAvailable(mContext)){
                Intent communityComment = new Intent();
                communityComment.putExtra("aid", f_id);
                communityComment.putExtra("title", jo.optString("f_title"));
                // Logged-in users go straight to BBSPostingActivity. Other users go to
                // UserLoginActivity, which also receives an "activity" extra naming the posting
                // screen, along with the same aid and title.
                if (Utils.isLogin()) {
                    communityComment.setClass(mContext, BBSPostingActivity.class);
                } else {
                    communityComment.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    communityComment.setClass(mContext, UserLoginActivity.class);
                }
                mContext.startActivity(communityComment);
                if (itemChildrenClick != null) {
                    itemChildrenClick.itemChildClick(finalHolder.linearCommunityComment, i);
                }
            }else {
                Utils.showMessageToast(mContext,"网络状态异常,请稍后重试！");
            }

        });
        holder.communityName.setText(jo.optString("f_uname"));
        holder.communityContent.setText("" + jo.optString("f_content"));
        holder.communityGuanzhuNum.setText(" " + jo.optString("f_views"));
        holder.communityLike.setText("  " + jo.optString("f_likes"));
        String href = jo.optString("f_avatar");
        // Only the exact string "0" selects like_a_star; any other value, including the empty
        // string from a missing key, selects like_a_stars.
        if(jo.optString("f_is_goods").equals("0")){
            holder.ivDianzan.setImageResource(R.mipmap.like_a_star);
        }else {
            holder.ivDianzan.setImageResource(R.mipmap.like_a_stars);
        }

        holder.linearLayoutDianzan.setOnClickListener(v -> {

            if (Utils.isNetWorkAvailable(mContext)){
                // Liking requires login: without it the user sees a toast and is sent to
                // UserLoginActivity, and the callback is not called.
                if (Utils.isLogin()) {
                    if (itemChildrenClick != null) {
                        itemChildrenClick.itemChildClick(finalHolder.linearLayoutDianzan, i);
                    }
                } else {
                    Toast.makeText(mContext, "亲，您还未登陆，请先登录哦~", Toast.LENGTH_SHORT).show();
                    Utils.goToActivity(mContext, UserLoginActivity.class);
                }
            }else {
                Utils.showMessageToast(mContext,"网络状态异常,请稍后重试！");
            }
        });
        holder.communityComment.setText("  " + jo.optString("f_reviews"));
        holder.communityGuanzhuNum.setText("  "+jo.optString("f_views"));
        String date1 = jo.optString("f_timefield");
        holder.communityTime.setText("" + Utils.getStandardDate(date1));
        JSONArray picurl = jo.optJSONArray("f_images");
        // A recycled row may still show the previous post's images, so every container is hidden
        // first and only the one matching the image count is shown again.
        holder.ivLinear.setVisibility(View.GONE);
        holder.ivBig.setVisibility(View.GONE);
        holder.linearMid.setVisibility(View.GONE);
        holder.linearSmall.setVisibility(View.GONE);
        if(picurl != null && picurl.length() > 0){
            holder.ivLinear.setVisibility(View.VISIBLE);
            // At most one branch runs: 1 URL fills ivBig, 2 fill the middle pair, and 3 or more
            // fill the small row from indices 0 to 2, so a post with 5 images shows only the first
            // three.
            if (picurl.length() == 1){    //一个图片
                Utils.asyncImageLoad(picurl.optString(0), holder.ivBig, null, 0);
                holder.ivBig.setVisibility(View.VISIBLE);
            }
            if (picurl.length() == 2){  //2个图片
                Utils.asyncImageLoad(picurl.optString(0), holder.ivMidOne, null, 0);
                Utils.asyncImageLoad(picurl.optString(1), holder.ivMidTwo, null, 0);
                holder.linearMid.setVisibility(View.VISIBLE);
            }
            if(picurl.length() >= 3){   //多个图片
                Utils.asyncImageLoad(picurl.optString(0), holder.ivSmallOne, null, 0);
                Utils.asyncImageLoad(picurl.optString(1), holder.ivSmallTwo, null, 0);
                Utils.asyncImageLoad(picurl.optString(2), holder.ivSmallThree, null, 0);
                holder.linearSmall.setVisibility(View.VISIBLE);
            }
        }

        // The title collapses when f_title is missing or empty.
        if (jo.optString("f_title") != null && jo.optString("f_title").length() > 0) {
            holder.communityTitle.setVisibility(View.VISIBLE);
            holder.communityTitle.setText("" + jo.optString("f_title"));
        } else {
            holder.communityTitle.setVisibility(View.GONE);
        }
        // The banner_icon placeholder is used when href is empty, or when the saved isWifi value
        // is 1 and checkNetworkInfo reports "mobile". Otherwise a bundled drawable named bbs_ plus
        // the post id is preferred, and href is downloaded only when that drawable is absent.
        if ((DataSave.getDataSave().Load_Int("isWifi") == 1 && Utils.checkNetworkInfo(mContext).equals("mobile")) || href.length() == 0) {
            holder.communityPic.setImageResource(R.mipmap.banner_icon);
        } else {
            Drawable dr = Utils.getDrawableResource(mContext, "bbs_" + jo.optString("f_id"));
            if (dr != null) {
                holder.communityPic.setImageDrawable(dr);
            } else {
                Utils.asyncImageLoad(href, holder.communityPic, null, 0);
            }
        }

        return convertView;
    }

    public  static class ViewHolder {
        public RoundedImageView communityPic;
        public  TextView communityName;
        public  TextView communityTime;
        public TextView communityGuanzhuNum;
        public TextView communityTitle;
        public  TextView communityContent;
        public  TextView communityLike;
        public  TextView communityComment;
        public  TextView communityShare;
        public ImageView ivBig;
        public LinearLayout linearMid;
        public LinearLayout linearSmall;
        public ImageView ivDianzan;
        public LinearLayout ivLinear;
        public ImageView ivMidOne;
        public ImageView ivMidTwo;
        //小图
        public ImageView ivSmallOne;
        public ImageView ivSmallTwo;
        public ImageView ivSmallThree;

        public LinearLayout linearLayoutDianzan; //点赞按钮
        public LinearLayout linearCommunityComment;//评论按钮
        public LinearLayout linear_share; //分享按钮
        public LinearLayout adLinearlayout;// 广告图显示布局
        public ImageView adImg;  // 广告图
    }


    /**
     * The owner acts on the tap here; v is the tapped container, so one handler can tell share,
     * comment and like apart.
     */
    public interface ItemChildrenClick{
        void itemChildClick(View v,int position);
    }

}
