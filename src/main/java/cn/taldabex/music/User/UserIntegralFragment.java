/*
 * Shows the user's points page: the avatar, the login name, the total fortune, five earning
 * categories that each have a points figure and a description, and a list of notice strings.
 * onCreateView inflates the layout, binds every view into fields, and then starts one
 * HttpRequestTask tagged with mark 0. The task calls back into onRequestResult, which shows the
 * server message on error 1 and otherwise hands the JSON to bindUserInfo to fill the views. The
 * exchange image gets an ExchangeClickListener, which is given this fragment.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.framework.library.net.HttpRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class UserIntegralFragment extends Fragment implements HttpRequestTask.OnResultListener {

    private Activity activity;
    private View rootView;

    /**
     * Each count/detail pair comes from one response object, read from its points and text keys:
     * regis from reg, self from profile, invitation from topic, reviews from replay, and signin
     * from sign.
     */
    private TextView  integralCount,regisCount,regisDetail,selfCount,selfDetail,invitationCount,invitationDetail,reviewsCount,reviewsDetail,signinCount,signinDetail;
    private TextView nickName;
    private ListView listView;
    private ImageView exchangeButton;
    private ImageView avatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_integral_fragment, null);
        activity = getActivity();
        // The views must be bound before the request starts, because onRequestResult writes
        // straight into these fields.
        bindViews();
        requestScore();
        return rootView;
    }

    /**
     * 请求积分数据
     */
    private void requestScore() {
        // The user id comes from the "userid" extra of the hosting activity's launch intent, not
        // from stored session data.
        String uId = activity.getIntent().getStringExtra("userid");
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("userid", new StringBody(uId));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Mark 0 is the value onRequestResult switches on to send this reply to bindUserInfo.
        HttpRequestTask task = new HttpRequestTask(activity, "GetUserScoreLimit", entity, 0).setMode(1);
        task.setOnResultListener(this);
        task.setOption(100);
        task.execute();
    }

    public void bindViews(){
        // 兑换礼品
        exchangeButton = (ImageView) rootView.findViewById(R.id.inte_exchange);
        integralCount = (TextView) rootView.findViewById(R.id.integral_count);
        nickName = (TextView) rootView.findViewById(R.id.nick_name);
        regisCount = (TextView) rootView.findViewById(R.id.regis_count);
        regisDetail = (TextView) rootView.findViewById(R.id.regis_detail);
        selfCount = (TextView) rootView.findViewById(R.id.self_count);
        selfDetail = (TextView) rootView.findViewById(R.id.self_detail);
        invitationCount = (TextView) rootView.findViewById(R.id.invitation_count);
        invitationDetail = (TextView) rootView.findViewById(R.id.invitation_detail);
        reviewsCount = (TextView) rootView.findViewById(R.id.reviews_count);
        reviewsDetail = (TextView) rootView.findViewById(R.id.reviews_detail);
        signinCount = (TextView) rootView.findViewById(R.id.signin_count);
        signinDetail = (TextView) rootView.findViewById(R.id.signin_detail);
        listView = (ListView) rootView.findViewById(R.id.listview);
        avatar = (ImageView) rootView.findViewById(R.id.user_imgicon);

        exchangeButton.setOnClickListener(new ExchangeClickListener(this));
    }
    @Override
    public void onRequestResult(JSONObject data, int mark) {
        // optInt gives 0 when the error key is absent, so a reply without that key counts as a
        // success.
        int error = data.optInt("error");
        if (error == 1) {
            AppUtils.showToast(activity, data.optString("msg"));
        } else switch (mark) {
            case 0:
                bindUserInfo(data);
                break;

        }
    }
    /**
     * The work is split into three try blocks. A missing user.f_avatar does not stop the name and
     * category texts, and a failure there does not stop the notices. Inside each block, the first
     * missing key makes getString throw JSONException and skips every setText after it, so those
     * views keep whatever they showed before.
     */
    private void bindUserInfo(JSONObject data){
        try {
            String userFace = data.getJSONObject("user").getString("f_avatar");
            // An empty avatar string skips the image load.
            if (userFace != null && userFace.length() > 0) {
                AppUtils.loadImage(userFace, avatar, null, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String name = data.getJSONObject("user").getString("f_loginname");
            if (name != null) {
                nickName.setText(name);
            }
            String fortune = data.getJSONObject("user").getString("f_fortune");
            if (fortune != null) {
                integralCount.setText(fortune);
            }
            regisCount.setText(data.getJSONObject("reg").getString("points"));
            regisDetail.setText(data.getJSONObject("reg").getString("text"));
            selfCount.setText(data.getJSONObject("profile").getString("points"));
            selfDetail.setText(data.getJSONObject("profile").getString("text"));
            invitationCount.setText(data.getJSONObject("topic").getString("points"));
            invitationDetail.setText(data.getJSONObject("topic").getString("text"));
            reviewsCount.setText(data.getJSONObject("replay").getString("points"));
            reviewsDetail.setText(data.getJSONObject("replay").getString("text"));
            signinCount.setText(data.getJSONObject("sign").getString("points"));
            signinDetail.setText(data.getJSONObject("sign").getString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The notices become the list's adapter only when the array has at least one entry. An
        // empty array returns early and leaves the list as it was.
        JSONArray notices = null;
        try {
            notices = data.getJSONArray("notices");
            NoticeAdapter adapter;
            if (notices == null) {
                return;
            } else {
                if (notices.length() < 1) {
                    return;
                }
            }
            adapter = new NoticeAdapter(notices);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each notice element is read with getString and shown as one text row, and the row position
     * doubles as its id.
     */
    class NoticeAdapter extends BaseAdapter{
        private JSONArray notices;

        public NoticeAdapter(JSONArray notices) {
            this.notices = notices;
        }

        @Override
        public int getCount() {
            return notices.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * This inflates a new row on every call and ignores the recycled view, then fills the row
         * with notice i. A JSONException leaves the row's text as laid out.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // 构建对象
            LayoutInflater inflater = LayoutInflater.from(activity);
            // 引入布局
            view = inflater.inflate(R.layout.user_invitation_tv_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_invitation);
            try {
                textView.setText(notices.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
