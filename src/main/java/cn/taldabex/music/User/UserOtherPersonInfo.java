/*
 * Shows another user's profile screen and lets the viewer follow that user, message them, or open
 * their posts and replies. onLoader reads the profile id from the intent, looks up the views,
 * wires clicks, then starts UserInfoLoadTask, which sends that id and the viewer's own "uid" from
 * preferences to "GetUserInfoByStrangerId". When the reply is a success, fillUserInfo copies its
 * "userinfo" object into the views and keeps it in userInfo. The follow and message clicks do
 * nothing until userInfo is set. A successful follow changes the button, marks userInfo as
 * followed and stores the session values the server returns.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.data.prefs.store.PrefsStore;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOtherPersonInfo extends BasicActivity implements View.OnClickListener{
   private TextView loginNameView;
   private TextView levelView;
   private TextView fortuneView;
   private TextView followFriendView;
   private TextView friendTotalView;
   private TextView babyBirthView;
    private ImageButton followButton;
    private ImageButton messageButton;
   private ImageView avatarView;
   /**
    * Written by the background thread in UserInfoLoadTask and read in onPostExecute on the UI
    * thread; stays null if the request fails.
    */
   private JSONObject remoteUserInfo;
   /**
    * The "userinfo" object inside remoteUserInfo. It is null until a successful load, and onClick
    * checks it before following or messaging.
    */
   private JSONObject userInfo;
    /**
     * Taken from the "uid" intent extra; if that extra is absent, ""+strangerId sends the text
     * "null".
     */
    private String strangerId;
    private Activity activity;
    private RelativeLayout postsLayout,reviewsLayout;
   @Override
   public void onLoader() {
       // Order matters: readIntent sets activity, which both tasks use as their context, and views
       // must exist before listeners are bound and before the load can fill them.
       readIntent();
       initViews();
       bindListeners();
       loadUserInfo();

   }

    private void loadUserInfo() {
        // An AsyncTask can run only once, so each load builds a new one; the "" argument is
        // ignored.
        UserInfoLoadTask userInfoLoadTask=new UserInfoLoadTask();
       userInfoLoadTask.execute("");
    }
    private class UserInfoLoadTask extends AsyncTask<String,Integer,String>
    {

        @Override
        protected String doInBackground(String... params) {
            ApiClient apiClient=new ApiClient(activity);
            try {
                MultipartEntity multipartEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                PrefsStore store=new PrefsStore(activity);
                multipartEntity.addPart("strangid",new StringBody(""+strangerId));
                multipartEntity.addPart("userid",new StringBody(store.getString("uid")));
                // If any of the caught exceptions occurs, remoteUserInfo keeps its previous value,
                // which on the first load is null, so onPostExecute fills nothing.
                remoteUserInfo= apiClient.fetchJson("GetUserInfoByStrangerId", multipartEntity);
                AppUtils.log("test",remoteUserInfo.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result travels through the remoteUserInfo field rather than through this return
            // value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // optInt yields 0 when "error" is missing, so a reply without that key is also treated
            // as success.
            if(remoteUserInfo!=null&&remoteUserInfo.optInt("error")==0)
            {
                fillUserInfo();
            }
        }
    }

    private void fillUserInfo() {
       userInfo=remoteUserInfo.optJSONObject("userinfo");
        String avatar = userInfo.optString("f_avatar");
        if (!TextUtils.isEmpty(avatar)) {

            AppUtils.loadImage(avatar, avatarView, null, 0);

        } else {// 如果没有avatar 显示inspak
            avatarView.setBackgroundResource(R.drawable.inspak_user);
        }
        loginNameView.setText(userInfo.optString("f_loginname"));
        levelView.setText(userInfo.optString("f_level"));
        fortuneView.setText(userInfo.optString("f_fortune"));
        followFriendView.setText(userInfo.optString("f_follow_friend"));
        friendTotalView.setText(userInfo.optString("f_friend_total"));
        String babyBirth = userInfo.optString("f_babybirth");
        babyBirthView.setText(babyBirth);
        int f_is_friend = userInfo.optInt("f_is_friend");
        // 0 means not yet followed, shown with the coll_red icon; any other value shows
        // coll_icon_small. onClick repeats the same test before following.
        if(userInfo.optInt("f_is_friend")==0)
        {
            followButton.setBackgroundResource(R.drawable.coll_red);
        }else{
            followButton.setBackgroundResource(R.drawable.coll_icon_small);
        }
    }

    private void bindListeners() {
        // All four views share onClick, which switches on the view id.
        followButton.setOnClickListener(this);messageButton.setOnClickListener(this);
        postsLayout.setOnClickListener(this);reviewsLayout.setOnClickListener(this);
    }

    private void readIntent() {
        // Kept as the context for the tasks and intents, since the inner task classes need an
        // outer Activity.
        activity=this;
       Intent intent=getIntent();
        strangerId=intent.getStringExtra("uid");
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.user_posts_review_avatar);
        loginNameView = (TextView) findViewById(R.id.user_posts_review_name);
        babyBirthView = (TextView) findViewById(R.id.user_posts_review_createtime);
        fortuneView = (TextView) findViewById(R.id.user_posts_fortune);
        levelView = (TextView) findViewById(R.id.user_posts_level);
        friendTotalView = (TextView) findViewById(R.id.user_posts_friend);
        followFriendView = (TextView) findViewById(R.id.user_posts_fans);
        followButton = (ImageButton) findViewById(R.id.user_otherperson_follow);
        messageButton= (ImageButton) findViewById(R.id.user_otherperson_msgbox);
        postsLayout= (RelativeLayout)findViewById(R.id.user_posts_review_post);
        reviewsLayout=(RelativeLayout)findViewById(R.id.user_posts_review_reply);

    }

    @Override
    public int getLayout() {
        return R.layout.user_posts_and_review;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget=new TopWidget(this);
        topWidget.showRightButton();
        topWidget.showBackButton();
        topWidget.setTitle("用户信息");
        return topWidget;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId())
        {
            case R.id.user_otherperson_follow:
                // Follows only once the profile is loaded and only when not already followed;
                // otherwise the click is ignored.
                if(userInfo!=null){
                if(userInfo.optInt("f_is_friend")==0)
                {
                    FollowUserTask followUserTask=new FollowUserTask();
                    followUserTask.execute("");
                }}
                break;
            case R.id.user_otherperson_msgbox:
                // The message screen needs the loaded login name, so nothing opens before the
                // profile arrives.
                if(userInfo==null) break;
                i=new Intent(activity,UserMsgBoxPostActivity.class);
                i.putExtra("acepter",userInfo.optString("f_loginname"));
                i.putExtra("acepterid",strangerId);
                startActivity(i);
                break;
            case R.id.user_posts_review_post:
                // Posts and replies open the same screen; UserPostandReview picks its fragment by
                // comparing this exact title text.
                i=new Intent(activity,UserPostandReview.class);
                i.putExtra("title","发表的帖子");
                i.putExtra("userid",strangerId);
                activity.startActivity(i);
                break;
            case R.id.user_posts_review_reply:
                i=new Intent(activity,UserPostandReview.class);
                i.putExtra("title","回复的帖子");
                i.putExtra("userid",strangerId);
                activity.startActivity(i);
                break;
        }
    }
    private class FollowUserTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays null when the request throws, which makes onPostExecute return silently.
         */
        private JSONObject result;
        @Override
        protected String doInBackground(String... params) {
            try {
                ApiClient client = new ApiClient(activity);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                PrefsStore prefsStore = new PrefsStore(activity);
                // The token comes from the "userId" preference key, while "userid" is filled from
                // "uid"; they are separate stored values.
                entity.addPart("token", new StringBody(prefsStore.getString("userId")));
                entity.addPart("userid", new StringBody(prefsStore.getString("uid")));
                entity.addPart("frienduid",new StringBody(strangerId));
                entity.addPart("sid", new StringBody(prefsStore.getString("sid")));
                entity.addPart("code", new StringBody(prefsStore.getString("code")));
                entity.addPart("btime", new StringBody(prefsStore.getString("btime")));
                result = client.postJson("FollowUser", entity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String aVoid) {
            if (result == null) {
                return;
            }
            // Here success is error == 1, unlike the profile load, which treats 0 as success.
            if (result.optInt("error") == 1) {
                AppUtils.showSuccessToast(activity,"关注成功！");
                followButton.setBackgroundResource(R.drawable.coll_icon_small);
                try {
                    // Marking userInfo as followed makes later follow clicks no-ops without
                    // reloading the profile.
                    userInfo.put("f_is_friend", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PrefsStore prefsStore = new PrefsStore(activity);
                // saveString takes the value first and the key second, matching its use in
                // registration; the session fields returned by the server replace the stored ones.
                prefsStore.saveString(result.optString("sid"), "sid");
                prefsStore.saveString(result.optString("uid"), "uid");
                prefsStore.saveString(result.optString("code"), "code");
                prefsStore.saveString(result.optString("btime"), "btime");
            } else {
                // On any other error code the server's "msg" text is shown.
                AppUtils.showToast(activity, result.optString("msg"));
            }
        }
    }
}
