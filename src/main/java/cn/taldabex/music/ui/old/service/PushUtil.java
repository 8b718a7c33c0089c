/*
 * Static helpers for push messages. sendCode stores the push registration id and UDID in DataSave,
 * broadcasts a "province" message and, if a main screen exists, asks it to send its token.
 * goAction reads the "type" field of a notification's extra JSON and opens the matching screen,
 * starts a download or launches the app. It passes ids and the title as intent extras. Each check
 * is a separate if on one string, so at most one branch runs. Every screen opened by a branch goes
 * through startActivityByMain, which first starts MainActivity when no instance is recorded.
 */
package cn.taldabex.music.ui.old.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoHFActivity;
import cn.taldabex.music.ui.old.music.Ibox.GiftActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.music.User.UserMsgBoxListActivity;
import cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil
{

	public static void sendCode(Context context, String regId, String udid)
	{
		// The registration id is stored under "userId" and the UDID under "channelId"; other code
		// reads them by these keys.
		DataSave.getDataSave().Save_String(regId, "userId");
		DataSave.getDataSave().Save_String(udid, "channelId");

		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "province");
		context.sendBroadcast(intent);
		if (MainActivity.mActivity != null)
		{
			MainActivity.mActivity.sendToken();
		}
	}

	public static void goAction(Context context, JSONObject json, String title)
	{
		// optString gives "" when "type" is missing, so no branch matches and nothing happens.
		String type = json.optString("type");
		if (type.equals("open"))
		{// 通知点击
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// CLEAR_TOP brings the launch screen to the front and closes any screens above it in
			// its task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		if (type.equals("activity"))
		{// 帖子
			try
			{
				// getInt throws JSONException when "id" is missing or not a number; the catch
				// prints it and nothing opens.
				String aid = "" + json.getInt("id");
				Intent i = new Intent("bccsclient.action.RESPONSE");
				i.putExtra("title", title);
				i.putExtra("aid", aid);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, BBSWebInfoActivity.class);
				startActivityByMain(context, i);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("article"))
		{// 文章
			try
			{
				String aid = "" + json.getInt("id");
				Intent i = new Intent("bccsclient.action.RESPONSE");
				i.putExtra("title", title);
				i.putExtra("aid", aid);
				// isWeekly false is passed along with the id to the article screen.
				i.putExtra("isWeekly", false);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, KnowledgeActivityInfo.class);
				startActivityByMain(context, i);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("adment3g"))
		{// 广告页
			try
			{
				String aid = "" + json.getInt("id");
				Intent i = new Intent("bccsclient.action.RESPONSE");
				i.putExtra("title", title);
				i.putExtra("aid", aid);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, AdvActivity.class);
				startActivityByMain(context, i);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("adment"))
		{// 广告链接
			try
			{
				// Opens the given URL in whatever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(json.getString("url") + "");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityByMain(context, it);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("ibox"))
		{// 产品

			Intent i = new Intent("bccsclient.action.RESPONSE");
			i.putExtra("title", title);
			i.putExtra("isPush", true);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, GiftActivity.class);
			startActivityByMain(context, i);

		}
		if (type.equals("appdown"))
		{// APP下载通知
			// The download service is started only if Utils.isWorked says it is not running; the
			// DOWNLOAD broadcast is sent either way.
			if (!Utils.isWorked(context, DownAppService.class.getName()))
			{
				Intent download = new Intent();
				download.setClass(context, DownAppService.class);
				context.startService(download);
			}
			// optInt gives 0 for a missing id, so "0" is broadcast instead of failing.
			String aid = json.optInt("id") + "";
			Intent intent = new Intent();
			intent.setAction("cn.taldabex.music");
			intent.putExtra("msg", "DOWNLOAD");
			intent.putExtra("id", aid);
			context.sendBroadcast(intent);

		}
		if (type.equals("appdownh5"))
		{// APP下载通知
			try
			{
				String aid = "" + json.getInt("id");
				Intent i = new Intent("bccsclient.action.RESPONSE");
				i.putExtra("title", title);
				i.putExtra("aid", aid);
				i.putExtra("isAPPDown", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, AdvActivity.class);
				startActivityByMain(context, i);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (type.equals("topic"))
		{// 帖子
			try
			{
				// Topics carry their id under "tid", not "id".
				String aid = json.getInt("tid") + "";
				Intent i = new Intent("bccsclient.action.RESPONSE");
				i.putExtra("aid", aid);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				i.setClass(context, BBSWebInfoActivity.class);
				startActivityByMain(context, i);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("inbox"))
		{// 站内信
			try
			{
				String aid = json.getInt("id") + "";
				// A user who is not logged in is sent to the login screen with a toast instead of
				// to the message.
				if (Utils.isLogin())
				{
					Intent i = new Intent("bccsclient.action.RESPONSE");
					i.putExtra("mid", aid);
					i.putExtra("type", "inBox");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClass(context, UserMsgBoxListActivity.class);
					startActivityByMain(context, i);
				}
				else
				{
					Intent i = new Intent("bccsclient.action.RESPONSE");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClass(context, UserLoginActivity.class);
					startActivityByMain(context, i);
					Toast.makeText(context, "请登录后再查看站内信", Toast.LENGTH_LONG).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("review"))
		{// 评论
			try
			{
				String aid = json.getInt("tid") + "";
				// A review needs both "tid" and "rid"; if either is missing, nothing opens.
				String rid = json.getInt("rid") + "";
				Intent i = new Intent("bccsclient.action.RESPONSE");
				i.putExtra("aid", aid);
				i.putExtra("rid", rid);
				i.putExtra("nIsRead", 1);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, BBSWebInfoHFActivity.class);
				startActivityByMain(context, i);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (type.equals("sys"))
		{// 系统消息
			Intent i = new Intent("bccsclient.action.RESPONSE");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, UserSystemMsgListActivity.class);
			startActivityByMain(context, i);
		}

	}

	private static void startActivityByMain(Context context, Intent intent)
	{
		// Starting MainActivity first, when no instance is recorded, puts it under the target
		// screen. Both intents carry NEW_TASK because the context may not be an Activity.
		if (MainActivity.mActivity == null)
		{
			Intent mainI = new Intent("bccsclient.action.RESPONSE");
			mainI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainI.setClass(context, MainActivity.class);
			context.startActivity(mainI);
		}
		context.startActivity(intent);
	}
}
