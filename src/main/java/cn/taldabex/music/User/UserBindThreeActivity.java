/*
 * Lets a signed-in user link or unlink QQ, Sina Weibo and WeChat logins on one screen. On load it
 * asks the server for the current link status and password flag, then paints each platform icon
 * with the linked or grey lock image. Tapping an icon either starts that platform's authorization
 * through UMShareAPI and posts the returned id to the bind endpoint, or posts an unbind request,
 * going first through a set-password request while hasPassword is 1. Every request reports to
 * onResponse, which tells them apart by request id (0 status, 100 password, 101 unbind, 102 bind)
 * and reads the shared bindType to know which icon to update.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.PasswordDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import app.common.storage.prefs.impl.PrefsStore;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/***
 * 第三方账号（QQ、微博、微信）绑定与解绑
 */
public class UserBindThreeActivity extends BasicActivity implements ApiRequestTask.ResponseListener {
    /**
     * Icon views for the three platforms; their image (suo when linked, suo_grey when not) is the
     * only visible sign of link state and is changed only from onResponse.
     */
    private ImageView qqImage,sinaImage,weixinImage;
    private UMShareAPI shareApi;
    /**
     * These start as true, so a tap before the status reply (request 0) arrives takes the unbind
     * path rather than the bind path.
     */
    private boolean qqBound= true,weixinBound= true,sinaBound= true;

    /**
     * Filled by the authorization callbacks: openId holds the QQ openid, the Weibo uid or the
     * WeChat unionid, while unionId is set and sent only for QQ.
     */
    private String openId,unionId;
    /**
     * 0 is QQ, 1 is Sina and 2 is WeChat; set on tap and again in each auth callback, and read in
     * onResponse to pick which icon a bind or unbind reply updates, so it must still name the same
     * platform when that reply arrives.
     */
    private int bindType;
    /**
     * Taken from have_passwd in the status reply; while it is 1, unlinking goes through the
     * password dialog and request 100 before request 101.
     */
    private int hasPassword;
    /**
     * Static handle to the live screen, set in onLoader and cleared in finish.
     */
    public static UserBindThreeActivity instance;
    public boolean awaitingAuthReturn = false;


	/**
	 * Click handler for the three icons, chosen by view id; each branch records bindType first,
	 * because both the password flow and the bind flow read it later.
	 */
	public void AllTouch(final View v) {
		int id = v.getId();
		switch (id) {
            case R.id.user_iv_qq:
                bindType = 0;
                // Example: a QQ tap with qqBound true and hasPassword 0 sends request 101 straight
                // away; with qqBound false it starts QQ authorization instead.
                if (qqBound) {
                    if (hasPassword == 1) {
                        new PasswordDialog(this, new PasswordDialog.OnConfirmListener() {

                            @Override
                            public void onConfirm(String pwd1, String pwd2) {
                                // If the two entries differ, the confirm does nothing and no
                                // request is sent.
                                if (pwd1.equals(pwd2)) {
                                    editPassword(pwd1, pwd2);
                                }
                            }
                        }).show();
                    } else {
                        unbindAccount(bindType);
                    }
                } else {
                    bindByPlatform(bindType);
                }
                break;
            case R.id.user_iv_sina:
                bindType = 1;
                if (sinaBound) {
                    if (hasPassword == 1) {
                        new PasswordDialog(this, new PasswordDialog.OnConfirmListener() {

                            @Override
                            public void onConfirm(String pwd1, String pwd2) {
                                if (pwd1.equals(pwd2)) {
                                    editPassword(pwd1, pwd2);
                                }
                            }
                        }).show();
                    } else {
                        unbindAccount(bindType);
                    }
                } else {
                    bindByPlatform(bindType);
                }
                break;
            case R.id.user_iv_weixin:
                bindType = 2;
                if (weixinBound) {
                    if (hasPassword == 1) {
                        new PasswordDialog(this, new PasswordDialog.OnConfirmListener() {

                            @Override
                            public void onConfirm(String pwd1, String pwd2) {
                                if (pwd1.equals(pwd2)) {
                                    // Only the WeChat branch shows this hint, and it shows it just
                                    // before the password request goes out.
                                    AppUtils.showToast(thisActivity, "您的账号为第三方绑定账户，需要设置密码后解绑！");
                                    editPassword(pwd1, pwd2);

                                }
                            }
                        }).show();
                    } else {
                        unbindAccount(bindType);
                    }
                } else {
                    bindByPlatform(bindType);
                }

                break;
        }
	}

	@Override
    public TopWidget getTopWidget() {
        TopWidget topWidget=new TopWidget(this);
        topWidget.setTitle("第三方绑定");
        topWidget.showBackButton();
        return topWidget;
    }
    /**
     * Sends request 102 with the stored session values (uid, sid, code, btime), the platform
     * number as openfrom and the id from authorization; the reply is handled in onResponse case
     * 102.
     */
    private void bindAccount(String authid,int bindtype){
        MultipartEntity entity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        PrefsStore ps=MusicApplication.getInstance().getPrefs(this);
        try {
            entity.addPart("userid", new StringBody(ps.getString("uid"),Charset.forName("UTF-8")));
            entity.addPart("sid", new StringBody(ps.getString("sid"),Charset.forName("UTF-8")));
            entity.addPart("code", new StringBody(ps.getString("code"),Charset.forName("UTF-8")));
            entity.addPart("btime", new StringBody(ps.getString("btime")));
            entity.addPart("openfrom",new StringBody(bindtype + ""));
            entity.addPart("openid",new StringBody(authid));
            // Only QQ also sends its unionid, with qqbind set to the literal text unionid.
            if (bindtype==0) {
                entity.addPart("qqunionid",new StringBody(unionId + "",Charset.forName("UTF-8")));
                entity.addPart("qqbind",new StringBody("unionid",Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
        }
        // The last argument, 102, comes back as the id argument of onResponse and is how the bind
        // reply is recognised.
        final ApiRequestTask request=new ApiRequestTask(this,"BindAccountByLogined", entity,102);
        request.setRequestType(1);
        request.setListener(this);
        request.execute();
    }
    /**
     * Sends request 101 with only uid and the platform number, keeping a copy of that number in
     * openFrom; its reply either greys the icon or, on error 1, sends the user to
     * UserChangePassword.
     */
    public void unbindAccount(int bindtype){
        openFrom = bindtype;
        MultipartEntity entity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        PrefsStore ps=MusicApplication.getInstance().getPrefs(this);
        try {
            entity.addPart("uid", new StringBody(ps.getString("uid")));
            entity.addPart("openfrom", new StringBody(openFrom+""));
            String url="uid="+ps.getString("uid")+"::::openfrom="+openFrom;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final ApiRequestTask request=new ApiRequestTask(this,"UnBindAccount", entity,101);
        request.setRequestType(1);
        request.setListener(UserBindThreeActivity.this);
        request.execute();
    }

    /**
     * Sends request 100 with the session values and both password entries; unlike the other
     * requests it leaves the request type unset. On success onResponse stores the new session
     * values and then calls unbindAccount for the current bindType.
     */
    private void editPassword(String pwd1, String pwd2){
        MultipartEntity entity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        PrefsStore ps=MusicApplication.getInstance().getPrefs(this);
        try {
            entity.addPart("userid", new StringBody(ps.getString("uid"),Charset.forName("UTF-8")));
            entity.addPart("sid", new StringBody(ps.getString("sid"),Charset.forName("UTF-8")));
            entity.addPart("code", new StringBody(ps.getString("code"),Charset.forName("UTF-8")));
            entity.addPart("btime", new StringBody(ps.getString("btime")));
            entity.addPart("inputpwd", new StringBody(pwd1));
            entity.addPart("surepwd", new StringBody(pwd2));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final ApiRequestTask request=new ApiRequestTask(this,"EditPassword", entity,100);
        request.setListener(UserBindThreeActivity.this);
        request.execute();
    }
    /**
     * Requests link status and password flag; id is passed through as the request id, and onLoader
     * uses 0, which is the case onResponse parses as a status reply.
     */
    private void loadPlatformLimit(int id){
        MultipartEntity entity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        PrefsStore ps=MusicApplication.getInstance().getPrefs(this);
        try {
            entity.addPart("userid", new StringBody(ps.getString("uid"),Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final ApiRequestTask request=new ApiRequestTask(this,"GetPlatformLimit", entity,id);
        request.setListener(this);
        request.setRequestType(1);
        request.setModule("music");
        request.execute();
    }
    /**
     * Picks the authorization flow for a platform number; numbers other than 0, 1 and 2 do
     * nothing.
     */
    private void bindByPlatform(int type) {
        switch (type) {
            case 0: bindQq(); break;
            case 1: bindSina(); break;
            case 2:
                // WeChat alone sets isprebind, in a PrefsStore built on the activity, before its
                // authorization starts.
                new PrefsStore(thisActivity).setBoolean("isprebind",true);
                bindWeixin(); break;
        }
    }

    /**
     * Shows a loading dialog for the whole authorization; complete, error and cancel each dismiss
     * it.
     */
    private void bindQq() {
        final LoadingDialog dialog = AppUtils.showLoadingDialog(thisActivity);
        shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> info) {
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
                // QQ supplies both ids: unionid goes into the extra QQ form fields and openid is
                // sent as openid.
                unionId = info.get("unionid").toString();
                openId = info.get("openid").toString();
                bindType = 0;
                bindAccount(openId, bindType);
                // Removes the SDK's stored QQ authorization once the bind request has been
                // started.
                shareApi.deleteOauth(thisActivity, SHARE_MEDIA.QQ, null);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                AppUtils.showError(thisActivity, throwable.getMessage());
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
            }
        });
    }

    //三方绑定之微信绑定授权
    public void bindWeixin(){
        final LoadingDialog dialog = AppUtils.showLoadingDialog(thisActivity);
        shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> info) {
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
                // For WeChat the unionid, not an openid, is what gets sent in the openid field.
                openId = info.get("unionid").toString();
                bindType = 2;
                bindAccount(openId,bindType);
                shareApi.deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN, null);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                AppUtils.showError(thisActivity, throwable.getMessage());
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
            }
        });
    }

    /**
     * Same flow as bindQq, but for Sina with platform number 1.
     */
    private void bindSina() {
        final LoadingDialog dialog = AppUtils.showLoadingDialog(thisActivity);
        shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> info) {
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
                // Weibo's id is read from the uid key of the auth result.
                openId = info.get("uid").toString();
                bindType = 1;

                bindAccount(openId,bindType);
                shareApi.deleteOauth(thisActivity, SHARE_MEDIA.SINA, null);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                AppUtils.showError(thisActivity, throwable.getMessage());
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                AppUtils.dismissLoadingDialog(thisActivity, dialog);
            }
        });
    }
    /**
     * Platform number of the most recent unbind request, written in unbindAccount.
     */
    public int openFrom;
    @Override
    public void onResponse(JSONObject json, int id) {
        // Error 1 is handled here and returns, so the switch below sees error 0 or any other
        // value; for example, error 2 on request 102 changes nothing, and on request 101 only
        // shows the message.
        int error=json.optInt("error");
        if (error==1) {
            // An unbind rejected with error 1 is taken to mean a password must be set first, so
            // the user is sent to the password change screen.
            if (id == 101) {
                AppUtils.showToast(thisActivity, "您的账号为第三方绑定账户，需要设置密码后解绑！");
                Intent intent = new Intent();
                intent.setClass(thisActivity, UserChangePassword.class);
                thisActivity.startActivity(intent);
            }else
                AppUtils.showToast(UserBindThreeActivity.this,json.optString("msg"));
            return;
        }
        switch(id){
            // Status reply; if info is missing only the message is shown and the icons and flags
            // keep their current state.
            case 0:
                JSONObject result=json.optJSONObject("info");
                if (result == null) {
                    AppUtils.showToast(UserBindThreeActivity.this,json.optString("msg"));
                    break;
                }
                // optInt gives 0 for a missing key, so a missing qq, wx or wb entry counts as
                // unlinked and a missing have_passwd as no password.
                hasPassword = result.optInt("have_passwd");
                int qqStatus=result.optInt("qq");
                int weixinStatus=result.optInt("wx");
                int  weibostatus=result.optInt("wb");

                if (qqStatus==1){
                    qqImage.setImageResource(R.drawable.suo);
                    qqBound = true;
                }else {
                    qqImage.setImageResource(R.drawable.suo_grey);
                    qqBound = false;
                }
                if (weixinStatus==1){
                    weixinImage.setImageResource(R.drawable.suo);
                    weixinBound = true;
                }else {
                    weixinImage.setImageResource(R.drawable.suo_grey);
                    weixinBound = false;
                }
                if (weibostatus==1){
                    sinaImage.setImageResource(R.drawable.suo);
                    sinaBound = true;
                }else {
                    sinaImage.setImageResource(R.drawable.suo_grey);
                    sinaBound = false;
                }
            break;
            case 102:
                if (error == 0) {
                    AppUtils.showToast(this,json.optString("msg"));
                    PrefsStore ps= MusicApplication.getInstance().getPrefs(this);

                    // Writes the session values from the bind reply back to prefs; uid and btime
                    // go through optInt, so a missing one is stored as "0".
                    ps.setString(json.optInt("uid") + "", "uid");
                    ps.setString(json.optInt("btime") + "", "btime");
                    ps.setString(json.optString("code"), "code");
                    ps.setString(json.optString("sid"), "sid");
                    // bindType here is the value set in the auth callback, so the icon that lights
                    // up belongs to the platform just authorized.
                    switch (bindType) {
                        case 0:
                            qqImage.setImageResource(R.drawable.suo);
                            qqBound = true;
                            break;
                        case 1:
                            sinaImage.setImageResource(R.drawable.suo);
                            sinaBound = true;
                            break;
                        case 2:
                            weixinImage.setImageResource(R.drawable.suo);
                            weixinBound = true;
                            break;
                    }
                }
                break;

            // After the password is set, the refreshed session values are stored first, because
            // unbindAccount reads uid from the same prefs. The icon changes only when the unbind
            // response arrives; on failure the code falls into case 101 to show the message.
            case 100:
                if (error==0) {
                    PrefsStore ps= MusicApplication.getInstance().getPrefs(this);
                    ps.setString(json.optString("sid"),"sid");
                    ps.setString(json.optString("uid"),"uid");
                    ps.setString(json.optString("code"),"code");
                    ps.setString(json.optString("btime"),"btime");
                    unbindAccount(bindType);
                    break;
                }
                // 设置密码失败时显示提示
            case 101:
                AppUtils.showToast(UserBindThreeActivity.this,json.optString("msg"));
                // Icons turn grey only for error 0; for any other non-1 error, including a failed
                // password request falling through from case 100, only the message is shown.
                if (error == 0)
                    switch (bindType) {
                        case 0:
                            qqImage.setImageResource(R.drawable.suo_grey);
                            qqBound = false;
                            break;
                        case 1:
                            sinaImage.setImageResource(R.drawable.suo_grey);
                            sinaBound = false;
                            break;
                        case 2:
                            weixinImage.setImageResource(R.drawable.suo_grey);
                            weixinBound = false;
                            break;
                    }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to UMShareAPI as well, so the SDK sees the result of the
        // authorization screens it launched for the listeners above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_userbindthree;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onLoader() {
        // Sets up state after the layout is in place: the static handle, the share API, the three
        // icons and then the status request; shareApi must exist before any tap, since every bind
        // flow calls it.
        instance = this;
        shareApi = UMShareAPI.get(this);
        qqImage=(ImageView)findViewById(R.id.user_iv_qq);
        sinaImage=(ImageView)findViewById(R.id.user_iv_sina);
        weixinImage=(ImageView)findViewById(R.id.user_iv_weixin);
        loadPlatformLimit(0);
    }
    @Override
    public void onResume(){
        super.onResume();
        if (bindType!=2 || awaitingAuthReturn){
            awaitingAuthReturn = false;
        }
    }
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

	}

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void finish() {
        // Clearing the static handle here keeps it from pointing at a finished screen.
        instance = null;
        super.finish();
    }
}
