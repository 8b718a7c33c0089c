/*
 * Receives JPush broadcasts and acts on their action string. A registration hands the registration
 * id and the device UDID to PushUtil.sendCode. A tapped notification turns its extra data into
 * JSON and passes it, with the message text as a title, to PushUtil.goAction. The other actions
 * read their values and use them no further. printBundle turns every extra into one line of text.
 */
package cn.taldabex.music.ui.old.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushBroadcastReceiver extends BroadcastReceiver
{
	private static final String	TAG	= "JPush";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();

		// A constant's equals call takes the action, so a null action matches no branch and is
		// ignored.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
		{
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			String udid = JPushInterface.getUdid(context);
			PushUtil.sendCode(context, regId, udid);
		}
		else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
		{
			String pushData = bundle.getString("cn.jpush.android.MESSAGE");
		}
		else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
		{
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
		}
		else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
		{
			String data = bundle.getString("cn.jpush.android.MESSAGE");
			JSONObject json = null;
			try
			{
				// If the extra does not parse, json stays null and nothing opens.
				json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
			}
			catch (JSONException e)
			{
			}
			if (null != json)
			{
				PushUtil.goAction(context, json, data);
			}
		}
		else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
		{
			String data = bundle.getString("cn.jpush.android.EXTRA");
		}
		else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
		{
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
		}
		else
		{
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet())
		{
			if (key.equals("cn.jpush.android.NOTIFICATION_ID"))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if (key.equals("cn.jpush.android.CONNECTION_CHANGE"))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else if (key.equals("cn.jpush.android.EXTRA"))
			{
				// An empty extra is skipped, since there are no keys to list.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty())
				{
					continue;
				}

				try
				{
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext())
					{
						String myKey = it.next().toString();
						// Each key of the extra JSON gets its own line, and optString prints an
						// empty string for a null value.
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				}
				catch (JSONException e)
				{
				}
			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
