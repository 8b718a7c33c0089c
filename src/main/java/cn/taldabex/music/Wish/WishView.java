/*
 * The main wish list screen: it downloads the wish list in the background, shows each wish's name
 * and content in a list, opens a detail screen on tap, and starts WishSendActivity from the join
 * button. A single ArrayList, items, is shared by the adapter and LoadTask. load binds the adapter
 * to it at once, and each task run refills it on the main thread and notifies the adapter.
 * onResume starts another load whenever more than 3600 ms have passed since the last one began.
 * Back press offers to minimise, cancel or exit.
 */
package cn.taldabex.music.Wish;

import cn.taldabex.music.ui.old.model.WishInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.service.MusicService;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WishView extends Activity {

	private ArrayList<WishInfo> items;

	private Activity activity;

	
	private LoadTask loadTask;

	private ListView listView;

	private Transceiver apiClient;

	private WishAdapter adapter;

	/**
	 * Time in milliseconds when the latest load began. It is 0 before any load, so the first
	 * onResume always loads.
	 */
	private long lastLoad;
	
	@Override
	public void onBackPressed() {
		// Back does not finish this screen. The dialog offers to go home with the app still
		// running, to cancel, or to exit, which stops the music service if one exists and then
		// ends the process.
		new AlertDialog.Builder(this).setMessage("是否退出").setPositiveButton("最小化", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int id) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int id) {
				di.cancel();
			}
		}).setNeutralButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int id) {
				Service service = MusicService.mService;
				if (service != null) {
					service.stopSelf();
				}
				System.exit(0);
			}
		}).show();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android 8.0 特殊处理
		if (Build.VERSION.SDK_INT == 26) {
			if (Utils.isTranslucentOrFloating(this)) {
				Utils.fixOrientation(this);
			}
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wishview);

		Utils.setStatusBar(this, 0);

		activity = this;

		apiClient = new Transceiver();

		if (items == null) {
			items = new ArrayList<WishInfo>();
		}

		Button sendBtn = (Button) activity.findViewById(R.id.btn_join);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(activity, WishSendActivity.class);
				activity.startActivity(intent);
				
			}
		});
		
		load();

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);

		// Both sides are in milliseconds, so 3600 is 3.6 seconds. A resume 5000 ms after the last
		// load began starts a new one; a resume 2000 ms after does not.
		if ((System.currentTimeMillis() - lastLoad) > (3600)) {
			loadTask = new LoadTask();
			loadTask.execute("");
		}
	}

	/**
	 * 加载愿望列表
	 */
	public void load() {

		// Online, the adapter is bound to the still-empty list right away and the task fills it
		// later. Offline, only the no-network image is shown and no adapter is created, which is
		// why LoadTask checks for null.
		if (isNetworkAvailable(activity)) {
			loadTask = new LoadTask();
			loadTask.execute("");
			showItems(items);
		} else {
			Utils.showNetImg(activity, true);
		}
	}

	/**
	 * 显示数据
	 */
	public void showItems(final ArrayList<WishInfo> items) {

		listView = (ListView) activity.findViewById(R.id.listview);

		adapter = new WishAdapter(activity, items, listView);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent();
				// ArrayAdapter reports each row's position as its id, so id indexes items
				// directly. The wish id is passed as a string extra named aid.
				intent.putExtra("aid", ""+items.get((int)id).getId());
				intent.setClass(activity, WishInfoActivity.class);
				activity.startActivity(intent);
				
			}
		});

	}

	/**
	 * 加载数据
	 * 
	 */
	private class LoadTask extends AsyncTask<String, Integer, String> {

		private AppProgressDialog loadingDialog;

		private ArrayList<WishInfo> fetched;

		@Override
		protected String doInBackground(String... params) {
			// Stamped at the start of the background work, so the interval in onResume counts from
			// when a load began, not when it ended.
			lastLoad = System.currentTimeMillis();
			// The result replaces the list contents in onPostExecute, on the main thread.
			fetched = fetchItems("wishget", "NO");
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utils.hideWait(loadingDialog);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = Utils.showWait(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(loadingDialog);
			items.clear();
			items.addAll(fetched);
			// If the screen was offline when created, the list is filled here but not displayed.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the fetched items, or an empty list on any failure. LoadTask replaces this.items
	 * with the result, so a failed fetch empties the list.
	 */
	public ArrayList<WishInfo> fetchItems(String type, String md5) {

		ArrayList<WishInfo> articles = new ArrayList<WishInfo>();

		try {
			JSONObject json = apiClient.SendJson(type, md5);
			articles = apiClient.ReceiveWishList(json);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return articles;
	}
	
	/**
	 * 判断是否有网络
	 * 
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	
	public class WishAdapter extends ArrayAdapter<WishInfo> {

		private Activity activity;

		public WishAdapter(Activity activity, List<WishInfo> items, ListView listview) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(activity, 0, items);
		
		 
		 this.activity = activity;
		 
		 }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Every call inflates a fresh row and never reuses convertView. The date field is
			// always left blank.
			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View row;
			
			row = inflater.inflate(R.layout.wishitem, null);
			
			TextView head_txt = (TextView) row.findViewById(R.id.head_txt);

			TextView content_txt = (TextView) row.findViewById(R.id.content_txt);

			TextView date_txt = (TextView) row.findViewById(R.id.date_txt);
			
			WishInfo wishItem = getItem(position);
			
			head_txt.setText(wishItem.getWishName());
			
			content_txt.setText(wishItem.getContent());
			
			date_txt.setText("");
			
			return row;
		}

	}
	
}
