/*
 * Shows whether the signed-in account is linked to QQ, WeChat and Sina Weibo, and links or unlinks
 * each one when its lock image is tapped. onLoader asks the server for the current state; its
 * reply paints each image and sets the qqbind/wxbind/wbbind flags that later taps read. Linking
 * runs an OAuth login through UMShareAPI, then posts the platform id as a bind request. Unlinking
 * posts an unbind request, going through a password dialog and an EditPassword request first when
 * have_passwd is 1. Every server reply comes back through finishExecute, keyed by the request
 * flag, and the shared openfrom field decides which image a bind or unbind reply updates.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.ChangePwdDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONObject;

public class UserBindThreeActivity extends BasicActivity implements
		IbaybyTask.IbabyTaskListener {

	/**
	 * Request flags given to IbaybyTask and handed back to finishExecute, which uses them to tell
	 * the replies apart.
	 */
	private static final int INITDATA = 0;// 初始化本页面数据
	private static final int EDITTASK = 100;// 从绑定QQ,wei信,weibo,三方登录的UID进主系统,需先修改密码
	private static final int UNBINDTASK = 101;// 任务到这一步皆可以确定有密码,去执行解绑的task
	private static final int BINDTASK = 102;// 去执行绑定的task

	private ImageView img_QQ;// 是否绑定QQ的图片
	private ImageView img_weixin;// 是否绑定微信的图片
	private ImageView img_weibo;// 是否绑定新浪微薄的图片
	/**
	 * All three start true, but the INITDATA reply overwrites them; a tap before that reply
	 * arrives takes the unbind path.
	 */
	private boolean qqbind = true;// qq是否 绑定状态
	private boolean wxbind = true;// 微信是否绑定的状态
	private boolean wbbind = true;// 微薄是否绑定的状态
	/**
	 * Filled from the INITDATA reply. A value of 1 sends a tap on a linked platform to the
	 * password dialog, and any other value (0 before the reply) goes straight to unbind.
	 */
	private int have_passwd;// 是否设置密码

	/**
	 * Public and static: set in onLoader and cleared in finish, so it refers to the open screen
	 * only while it is showing.
	 */
	public static  UserBindThreeActivity mActivity;
	/**
	 * Also records which platform the latest tap or OAuth completion was for; finishExecute reads
	 * it to choose which image to change.
	 */
	private int openfrom;// 登录来源 ，openfrom=０是qq登录，openfrom=１是新浪微薄登录，openfrom=2是微信登录
	private String openid;// 第三方提供的，不可修改的唯一识别用户的标识，如qq是openid，微博是uid
	/**
	 * Set by runUnbindTask to the platform code of the last unbind request.
	 */
	public int cFrom;
	private UMShareAPI oShareAPI;
	/**
	 * Set only in the QQ OAuth completion and sent as qqunionid in the QQ bind request.
	 */
	private String sQQUnionid;
	public boolean isUnBin =false;

	@Override
	public TopWidget getTopWidget() {
		TopWidget vTop = new TopWidget(this);
		vTop.setTitle("第三方绑定");
		vTop.hidePostInvidition();
		return vTop;
	}

	@Override
	public void onLoader() {
		mActivity = this;
		oShareAPI = UMShareAPI.get(this);
		img_QQ = (ImageView) findViewById(R.id.qqbind_image);
		img_weibo = (ImageView) findViewById(R.id.weibobind_image);
		img_weixin = (ImageView) findViewById(R.id.weixinbind_image);
		getData(INITDATA);// 初始化页面数据
	}

	@Override
	public void onResume() {
		super.onResume();
		// Either branch leaves isUnBin false, because the empty branch is taken only when it is
		// already false.
		if (openfrom==2&&!isUnBin) {
			
		}else {
			isUnBin = false;
		}
		
	}

	/**
	 * 第三方绑定的点击事件
	 * 
	 * @param v
	 */
	public void AllTouch(View v) {
		// Each branch sets openfrom before any request starts, so the reply handled in
		// finishExecute updates the image that was tapped.
		switch (v.getId()) {
		case R.id.qqbind_image:
			openfrom = 0;
			if (qqbind) {
				if (have_passwd == 1) {
					ChangePwdDialog mChangePwdDialog = new ChangePwdDialog(
							this, new ChangePwdDialog.ChangePwdDialogCallback() {

								@Override
								public void cancel() {
								}

								@Override
								public void makesure(String newPwd,
										String newConPwd) {
									// Entries that do not match are dropped without a message and
									// no request is sent.
									if (newPwd.equals(newConPwd)) {
										runEditpwdTask(newPwd, newConPwd);

									}
								}
							});
					mChangePwdDialog.show();
				} else {
					runUnbindTask(0);
				}
			} else {
				preRunBindTask(0);
			}
			break;
		case R.id.weixinbind_image:
			openfrom = 2;
			if (wxbind) {
				if (have_passwd == 1) {
					ChangePwdDialog mChangePwdDialog = new ChangePwdDialog(
							this, new ChangePwdDialog.ChangePwdDialogCallback() {

								@Override
								public void cancel() {
								}

								@Override
								public void makesure(String newPwd,
										String newConPwd) {
									if (newPwd.equals(newConPwd)) {
										// Only the WeChat branch shows this toast, before the
										// password change is sent.
										Utils.showMessageToast(thisActivity,
												"您的账号为第三方绑定账户，需要设置密码后解绑！");
										runEditpwdTask(newPwd, newConPwd);
									}
								}
							});
					mChangePwdDialog.show();
				} else {
					runUnbindTask(2);
				}
			} else {
				preRunBindTask(2);
			}
			break;
		case R.id.weibobind_image:
			// 判断是否通过授权，绑定新浪微薄
			openfrom = 1;
			if (wbbind) {
				if(have_passwd ==1){
					ChangePwdDialog mChangePwdDialog = new ChangePwdDialog(
							this, new ChangePwdDialog.ChangePwdDialogCallback() {

								@Override
								public void cancel() {
								}

								@Override
								public void makesure(String newPwd,
										String newConPwd) {
									if (newPwd.equals(newConPwd)) {
										runEditpwdTask(newPwd, newConPwd);
									}
								}
							});
					mChangePwdDialog.show(); 
				}else{
					runUnbindTask(1);
				}	
			} else {
				preRunBindTask(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击绑定 设置runBindTask绑定所需参数
	 * @param openfrom
	 */
	private void preRunBindTask(int openfrom) {
		// Codes match the openfrom values: 0 QQ, 1 Weibo, 2 WeChat; any other value does nothing.
		switch (openfrom) {
		case 0:
			//qq登陆
			startQQWeibo();
			break;
		case 1:
			//微博登陆
			startSinaWeiboLogin();
			break;
		case 2:
			//微信登陆
			DataSave.getDataSave().save_boolean("isprebind", true);
			startWeiXin();
			break;
		default:
			break;
		}
	}
	/**
	 * 绑定
	 */
	private void startRunBindTask(String openId ,int openfrom) {
		// Reuses the session values (uid, sid, code, btime) that earlier replies saved in
		// DataSave; the reply to this request saves new ones.
		DataSave datasave = DataSave.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("userid", datasave.Load_String("uid"));
		params.add("sid", datasave.Load_String("sid"));
		params.add("code", datasave.Load_String("code"));
		params.add("btime", datasave.Load_String("btime"));// 本页面所有任务共有的参数
		params.add("openfrom", openfrom+"");
		params.add("openid", openId);
		// Only QQ sends the extra unionid pair next to its openid.
		if (openfrom == 0) {
			// String concatenation turns a null into the text "null" instead of throwing.
			params.add("qqunionid", sQQUnionid+"");
			params.add("qqbind", "unionid");
		}
		IbaybyTask addnewOrdertask = new IbaybyTask(this, "BindAccountByLogined",
				params, BINDTASK);
		addnewOrdertask.showDialog(1);
		addnewOrdertask.setListener(this);
		addnewOrdertask.execute();
	}

	/**
	 * 微信开始登录
	 */
	public void startWeiXin() {
		// The wait dialog is hidden in onError, onComplete and onCancel, but not in onStart.
		final AppProgressDialog vWait = Utils.showWait(this.thisActivity);
		oShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA arg0) {
				
			}
			
			@Override
			public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
				Utils.showMessage(thisActivity, arg2.getMessage());
				Utils.hideWait(vWait);
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1,
					Map<String, String> arg2) {

				Utils.hideWait(vWait);
				// For WeChat the unionid value is what gets sent as openid.
				openid = arg2.get("unionid").toString();
				openfrom = 2;
				startRunBindTask(openid ,openfrom);
				// Drops the stored WeChat authorization once the bind request has been sent.
				oShareAPI.deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN, null);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
				Utils.hideWait(vWait);
			}
		});
	}


	/**
	 * 点击微薄授权按钮
	 */
	private void startSinaWeiboLogin() {
        final AppProgressDialog vWait = Utils.showWait(this.thisActivity);
        oShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA arg0) {
				
			}
			
			@Override
			public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
			    Utils.showMessage(thisActivity, arg2.getMessage());
			    Utils.hideWait(vWait);
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1,
					Map<String, String> arg2) {
				Utils.hideWait(vWait);
				// For Weibo the uid value is sent as openid.
				openid = arg2.get("uid").toString();
				openfrom = 1;
				startRunBindTask(openid ,openfrom);
				oShareAPI.deleteOauth(thisActivity, SHARE_MEDIA.SINA, null); 
			}
			
			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
				Utils.hideWait(vWait);
			}
		});
	}

	/**
	 * 打开QQ授权
	 */
	private void startQQWeibo() {
		final AppProgressDialog vWait = Utils.showWait(this.thisActivity);
        oShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA arg0) {
				
			}
			
			@Override
			public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
			    Utils.showMessage(thisActivity, arg2.getMessage());
			    Utils.hideWait(vWait);
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1,
					Map<String, String> arg2) {
				Utils.hideWait(vWait);
				// QQ supplies two ids: unionid goes to a field for the qqunionid parameter, and
				// openid becomes the openid parameter.
				sQQUnionid = arg2.get("unionid").toString();
				openid = arg2.get("openid").toString();
				openfrom = 0;
				startRunBindTask(openid ,openfrom);
				oShareAPI.deleteOauth(thisActivity, SHARE_MEDIA.QQ, null); 
			}
			
			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
				Utils.hideWait(vWait);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the auth listeners above receive the platform's
        // answer after returning from its login screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改密码,绑定过第三方的账号进来,需要先修改密码才能解绑
	 */
	private void runEditpwdTask(String newPwd, String newConPwd) {
		// Unlike the other requests on this screen, no dialog is shown; the reply (EDITTASK)
		// starts the unbind on success.
		DataSave datasave = DataSave.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("userid", datasave.Load_String("uid"));
		params.add("sid", datasave.Load_String("sid"));
		params.add("code", datasave.Load_String("code"));
		params.add("btime", datasave.Load_String("btime"));// 本页面所有任务共有的参数
		params.add("inputpwd", newPwd);
		params.add("surepwd", newConPwd);
		IbaybyTask addnewOrdertask = new IbaybyTask(this, "EditPassword",
				params, EDITTASK);
		addnewOrdertask.setListener(this);
		addnewOrdertask.execute();
	}

	/**
	 * 去执行解绑的task
	 */
	public void runUnbindTask(int cFrom) {
		// This request sends only uid and openfrom, under the key "uid" rather than "userid", and
		// none of the session values.
		this.cFrom = cFrom;
		DataSave datasave = DataSave.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", datasave.Load_String("uid"));
		params.add("openfrom", cFrom+"");
		String uid = datasave.Load_String("uid");
		IbaybyTask addnewOrdertask = new IbaybyTask(this, "UnBindAccount",
				params, UNBINDTASK);
		addnewOrdertask.showDialog(1);
		addnewOrdertask.setListener(this);
		addnewOrdertask.execute();
	}

	/**
	 * Called with INITDATA, so its reply fills the lock images; this request alone is pointed at
	 * "music" through setURL.
	 */
	private void getData(int flag) {
		DataSave datasave = DataSave.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("userid", datasave.Load_String("uid"));
		IbaybyTask addnewOrdertask = new IbaybyTask(this, "GetPlatformLimit",
				params, flag);
		addnewOrdertask.setListener(this);
		addnewOrdertask.showDialog(1);
		addnewOrdertask.setURL("music");
		addnewOrdertask.execute();
	}

	@Override
	public void finishExecute(JSONObject jsonObject, int flag) {
		// optInt gives 0 when "error" is missing, so such a reply is handled as a success.
		int error = jsonObject.optInt("error");
		// An error of 1 returns before the switch. For an unbind it opens UserChangePassword; for
		// any other request it only shows the server's msg.
		if (error == 1) {
			if (flag == UNBINDTASK) {
				Utils.showMessageToast(thisActivity, "您的账号为第三方绑定账户，需要设置密码后解绑！");
				Intent intent = new Intent();
				intent.setClass(thisActivity, UserChangePassword.class);
				thisActivity.startActivity(intent);
			} else {
				Utils.showMessageToast(this, jsonObject.optString("msg"));
			}
			return;
		}
		switch (flag) {
		case INITDATA:// 初始化数据

			JSONObject info_json = jsonObject.optJSONObject("info");
			if (info_json == null) {
				Utils.showMessageToast(this, jsonObject.optString("msg"));
				break;
			}
			// optInt gives 0 for missing fields, so a missing qq, wx or wb shows as unlinked.
			have_passwd = info_json.optInt("have_passwd");
			int qq_bool = info_json.optInt("qq");// 当前用户是否绑定了qq
			int wx_bool = info_json.optInt("wx");// 当前用户是否绑定了微信
			int wb_bool = info_json.optInt("wb");// 当前用户是否绑定了微薄
			// Example: qq = 1 shows lock_open and sets qqbind true, so the next QQ tap takes the
			// unbind path.
			if (qq_bool == 1) {
				img_QQ.setImageResource(R.drawable.lock_open);
				qqbind = true;
			} else {
				img_QQ.setImageResource(R.drawable.close_lock);
				qqbind = false;
			}
			if (wx_bool == 1) {
				img_weixin.setImageResource(R.drawable.lock_open);
				wxbind = true;
			} else {
				img_weixin.setImageResource(R.drawable.close_lock);
				wxbind = false;
			}
			if (wb_bool == 1) {
				img_weibo.setImageResource(R.drawable.lock_open);
				wbbind = true;
			} else {
				img_weibo.setImageResource(R.drawable.close_lock);
				wbbind = false;
			}
			break;
		case BINDTASK:
			if (error == 0) {
				Utils.showMessageToast(this, jsonObject.optString("msg"));// 显示绑定结果
				DataSave datasave = DataSave.getDataSave();
				// uid and btime are read as ints, so a missing one is saved as "0"; Save_String
				// takes the value first and the key second.
				datasave.Save_String(jsonObject.optInt("uid")+"", "uid");// 保存最后的uid
				datasave.Save_String(jsonObject.optInt("btime")+"", "btime");// 保存最后的btime
				datasave.Save_String(jsonObject.optString("code"), "code");// 保存最后的code
				datasave.Save_String(jsonObject.optString("sid"), "sid");// 保存最后的sid

				// openfrom still holds the platform set by the OAuth completion that sent this
				// bind request.
				switch (openfrom) {
				case 0:
					img_QQ.setImageResource(R.drawable.lock_open);
					qqbind = true;
					break;
				case 1:
					img_weibo.setImageResource(R.drawable.lock_open);
					wbbind = true;
					break;
				case 2:
					img_weixin.setImageResource(R.drawable.lock_open);
					wxbind = true;
					break;

				default:
					break;
				}
			}
			break;
		case EDITTASK:// 修改密码
			if (error == 0) {// 解绑是判断是否需要先修改密码,到了这一步就意味着密码修改完成了
				DataSave datasave = DataSave.getDataSave();
				datasave.Save_String(jsonObject.optString("sid"), "sid");// 保存最后的sid
				// Here all four values are read as strings, unlike the int reads in the bind
				// branch.
				datasave.Save_String(jsonObject.optString("uid"), "uid");// 保存最后的uid
				datasave.Save_String(jsonObject.optString("code"), "code");// 保存最后的code
				datasave.Save_String(jsonObject.optString("btime"), "btime");// 保存最后的btime
				// The unbind reply comes back through this method as UNBINDTASK and switches the
				// image to close_lock.
				runUnbindTask(openfrom);// 执行解绑任务
				break;
			}
			// 修改密码失败时显示提示
		case UNBINDTASK:
			// Reached for unbind replies and also, by falling through, for EDITTASK replies whose
			// error is neither 0 nor 1; those show msg and leave the images alone.
			Utils.showMessageToast(this, jsonObject.optString("msg"));// 显示解绑结果
			if (error == 0) {
				switch (openfrom) {
				case 0:
					img_QQ.setImageResource(R.drawable.close_lock);
					qqbind = false;
					break;
				case 1:
					img_weibo.setImageResource(R.drawable.close_lock);
					wbbind = false;
					break;
				case 2:
					img_weixin.setImageResource(R.drawable.close_lock);
					wxbind = false;
					break;

				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * The refresh and load-more hooks do nothing on this screen.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void finish() {
		// Clears the static reference before the activity closes.
		mActivity = null;
		super.finish();
	}
	/**
	 * 获取布局文件
	 *
	 * @return 目标布局文件id
	 */
	@Override
	public int getLayout() {
		return R.layout.usersetting_bindthree;
	}

	@Override
	public boolean isUseAccount() {
		// Returning false and a null PublicWidgets leaves these base-class options unused on this
		// screen.
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
}
