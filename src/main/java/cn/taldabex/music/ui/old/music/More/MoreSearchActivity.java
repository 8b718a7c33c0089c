/*
 * Search screen: the user picks one of three search types on image tabs, types a query, and gets
 * paged results from the "search" endpoint. searchGO checks the input, clears the shared result
 * array, copies the tab's type into currentT and the query into content, then calls getData, which
 * hides the keyboard and starts ListTask. ListTask posts page, currentT and content; on success it
 * replaces array on page 0 or appends to it on later pages. ResultAdapter renders from that same
 * array. Item taps and row buttons act by currentT: types 1 and 2 open a target through
 * Utils.checkGoto, and type 0 rows send broadcasts to add, play or download.
 */
package cn.taldabex.music.ui.old.music.More;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView.IXListViewListener;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreSearchActivity extends BasicActivity {
	private ImageView zhishi;
	private ImageView shequ;
	private ImageView yinyue;
	private EditText edit;
	private XListView listView;
	private ResultAdapter adapter;
	// selected search type: 1 = articles, 2 = topics, 0 = music
	private int t = 1;
	/**
	 * Server-reported page count; onLoadMore only fetches while page + 1 is below it.
	 */
	private int total;
	/**
	 * Zero-based page index sent with each request; 0 means a fresh result set that replaces
	 * array.
	 */
	private int page = 0;
	/**
	 * Result buffer shared by ListTask, which fills it, and ResultAdapter, which reads it directly
	 * rather than holding a copy.
	 */
	private JSONArray array;
	private Transceiver trans;
	private String content;
	/**
	 * Type of the search in progress, copied from t only when searchGO starts a search, so
	 * switching tabs afterwards changes neither how existing rows render nor which type load-more
	 * requests.
	 */
	private int currentT = 1;
	private InputMethodManager imm;

	/**
	 * Tab clicks only change t and the three icons; no search runs until searchGO. The list
	 * listener drives paging for the current query.
	 */
	private void freshANDload() {
		zhishi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	t = 1;
            	zhishi.setImageResource(R.drawable.tag_left);
            	shequ.setImageResource(R.drawable.tag);
            	yinyue.setImageResource(R.drawable.tag_mid);
            }
        });
		shequ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	t = 2;
            	zhishi.setImageResource(R.drawable.tag_left_off);
            	shequ.setImageResource(R.drawable.tag_off);
            	yinyue.setImageResource(R.drawable.tag_mid);
            }
        });
		yinyue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	t = 0;
            	zhishi.setImageResource(R.drawable.tag_left_off);
            	shequ.setImageResource(R.drawable.tag);
            	yinyue.setImageResource(R.drawable.tag_mid_off);
            }
        });
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 0;
				getData();
			}
			@Override
			public void onLoadMore() {
				// Example: with total 3 and page 1, 2 < 3 so page 2 is fetched; at page 2, 3 < 3
				// fails and load-more is turned off instead.
				if(page + 1 < total){
					page += 1;
					getData();
				}else{
					listView.setPullLoadEnable(false);
					listView.stopLoadMore();
					Utils.showMessageToast(thisActivity, "已经是最后一页了~");
				}
			}
		});
	}

	private void listener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				// Type 0 rows ignore whole-row taps; their own buttons do the work.
				if(currentT == 1)
				{
					ViewHolder Holder = (ViewHolder) itemView.getTag();
					// f_id comes from the row's holder, which getView fills on each bind.
					Utils.checkGoto(thisActivity, "A", Holder.f_id + "", null);
				}else if(currentT == 2){
					ViewHolder Holder = (ViewHolder) itemView.getTag();
					Utils.checkGoto(thisActivity, "T", Holder.f_id + "", null);
				}
			}
		});
	}

	private void findById() {
		zhishi = findViewById(R.id.more_search_zhishi);
		shequ = findViewById(R.id.more_search_shequ);
		yinyue = findViewById(R.id.more_search_yinyue);
		edit = findViewById(R.id.search_editText);
		listView = findViewById(R.id.more_search_listview);
		// Both pull gestures stay off until the first response arrives; ListTask.onPostExecute
		// turns them on.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setDividerHeight(0);
	}

	public void searchGO(View view){
		if(Utils.isNetWorkAvailable(thisActivity)){
			// Accepts queries of 1 to 20 characters; longer or empty input only shows a toast.
			if(edit.getText().toString().length() != 0){
				if(edit.getText().toString().length() <= 20){
					// Clears the old results and notifies the existing adapter so stale rows
					// vanish before the new request returns.
					array = new JSONArray();
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					page = 0;
					// Freezes the chosen type for this query and its later pages.
					currentT = t;
					content = edit.getText().toString();
					getData();
				}else{
					Utils.showMessageToast(thisActivity, "输入内容过长,请重新输入");
				}
			}else{
				Utils.showMessageToast(thisActivity, "请先输入内容");
			}
		}else{
			Utils.showMessage(thisActivity, "网络不可用，请先检查您的网络");
		}
	}
	private void getData() {
		// The keyboard is hidden before every request, including refresh and load-more.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		ListTask listTask = new ListTask();
		// The argument is unused; doInBackground reads page, currentT and content from the
		// activity.
		listTask.execute("");
	}

	public class ListTask extends AsyncTask<String, Integer, String> {
		public JSONObject obj;
		public AppProgressDialog waitdialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pulls are disabled while a request runs, so a second refresh or load-more cannot
			// start until onPostExecute re-enables them.
			waitdialog = Utils.showWait(thisActivity);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				FormBody.Builder form = new FormBody.Builder();
				form.add("page", page + "");
				form.add("t", currentT + "");
				form.add("wd", content);
				// If the request throws, obj stays null. onPostExecute then leaves the list as it
				// was, steps a load-more page back and resets the controls.
				obj = trans.getMusicJSONObject("search", form);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response object is handled like a failed request.
			if (obj != null && obj.length() != 0) {
				// optInt gives 0 when "error" is absent, so a response without that key is treated
				// as success.
				int error = obj.optInt("error");
				if(error == 0){
					total = obj.optInt("total");
					if(page == 0){
						// Page 0 replaces the buffer; a missing list becomes an empty array so
						// getCount and later appends have something to read.
						array = obj.optJSONArray("arrMusicList");
						if(array == null){
							array = new JSONArray();
						}
						if(array != null && array.length() != 0){
							// A new adapter is built for each first page, capturing currentT so
							// every row in this result set uses the matching layout.
							setData();
						}else{
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							Utils.showMessageToast(thisActivity, "对不起，暂未查询到任何结果~");
						}
					}else{
						// Later pages are appended after the existing rows: with 10 rows and 5 new
						// items, they land at indices 10 to 14.
						JSONArray array2 = obj.optJSONArray("arrMusicList");
						int num = array.length();
						for (int i=0, j=(array2 == null ? 0 : array2.length()); i<j; i++) {     
							try {
								array.put(num+i, array2.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						adapter.notifyDataSetChanged();
					}

				}
			}
			// A failed or empty request gives back the page it advanced to, so load-more asks for it again.
			if ((obj == null || obj.length() == 0) && page > 0) {
				page--;
				Utils.showMessageToast(thisActivity, "加载失败，请稍后重试");
			}
			Utils.hideWait(waitdialog);
			listView.stopLoadMore();
			listView.stopRefresh();
			// Both pulls are re-enabled after every response, even on the last page; onLoadMore
			// turns load-more off again when it finds no further page.
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
		}
	}
	private void setData() {
		adapter = new ResultAdapter(thisActivity,currentT);
		listView.setAdapter(adapter);

	}
	public class ResultAdapter extends BaseAdapter {

		/**
		 * Copies of the activity and type taken at construction; they shadow the outer fields of
		 * the same names.
		 */
		public Activity thisActivity;
		public int currentT;

		public ResultAdapter(Activity thisActivity, int currentT) {
			this.thisActivity = thisActivity;
			this.currentT = currentT;
		}

		@Override
		public int getCount() {
			// a search without results leaves the array null
			return array == null ? 0 : array.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Layout and holder class follow the type, and converted views are reused as that
			// holder. This holds because each result set gets its own adapter with a single type.
			if(currentT == 1 || currentT == 2){
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_home, null);
					holder = new ViewHolder();
					holder.f_title = (TextView) convertView.findViewById(R.id.textView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				JSONObject obj = array.optJSONObject(index);
				holder.f_title.setText(obj.optString("f_title"));
				holder.f_id = obj.optInt("f_id");

				// The description image in the shared item layout is hidden for search results.
				ImageView discrip = convertView.findViewById(R.id.item_discrip);
				discrip.setVisibility(View.GONE);
			}else if (currentT == 0){
				MusicHolder myholder;
				if (convertView == null) {
					convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_more_musiclist, null);
					myholder = new MusicHolder();
					myholder.add = convertView.findViewById(R.id.more_musiclist_add);
					myholder.play = convertView.findViewById(R.id.more_musiclist_play);
					myholder.download = convertView.findViewById(R.id.more_musiclist_download);
					myholder.f_title = convertView.findViewById(R.id.more_musiclist_item_title);
					convertView.setTag(myholder);
				} else {
					myholder = (MusicHolder) convertView.getTag();
				}

				// Each bind reattaches all listeners with this row's object, so a recycled view
				// acts on the item it now shows. Title and play both call addPlay.
				final JSONObject obj = array.optJSONObject(index);
				myholder.f_id = obj.optInt("f_id");
				myholder.f_title.setText(obj.optString("f_title"));
				myholder.f_title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addPlay(obj);
					}
				});
				myholder.add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addList(obj);
					}
				});
				myholder.download.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						download(obj);
					}
				});
				myholder.play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addPlay(obj);
					}
				});
			}
			return convertView;
		}


	}
	/**
	 * Holder for type 0 rows: the three action buttons, the title and the song id.
	 */
	public class MusicHolder {
		public Button play;
		public Button add;
		public Button download;
		public TextView f_title;
		public int f_id;
	}

	/**
	 * Holder for type 1 and 2 rows; f_id is what item clicks pass to Utils.checkGoto.
	 */
	public class ViewHolder {
		public TextView f_title;
		public int f_id;
	}
	/**
	 * Starting tab taken from the launching intent's "CODE" extra, 0 when absent.
	 */
	private int Code = 0;
	/**
	 * Sends an app-wide broadcast asking the player to add and start the song. f_file is empty and
	 * isOnline is true, so the song is identified by f_id rather than a local file.
	 */
	public void addPlay(JSONObject obj){
		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "addAndPlayMusic");
		intent.putExtra("f_id", obj.optString("f_id"));
		intent.putExtra("f_name", obj.optString("f_name"));
		intent.putExtra("f_music_size", obj.optString("f_music_size"));
		intent.putExtra("f_file", "");
		intent.putExtra("isOnline", true);
		thisActivity.sendBroadcast(intent);
		Utils.showMessageToast(thisActivity, "已经添加到播放器");
	}

	/**
	 * Same broadcast extras as addPlay without isOnline, with msg set to only add the song to the
	 * play list.
	 */
	public void addList(JSONObject obj){
		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "addMusic");
		intent.putExtra("f_id", obj.optString("f_id"));
		intent.putExtra("f_name", obj.optString("f_name"));
		intent.putExtra("f_music_size", obj.optString("f_music_size"));
		intent.putExtra("f_file", "");
		thisActivity.sendBroadcast(intent);
		Utils.showMessageToast(thisActivity, "添加播放列表成功");
	}
	/**
	 * Off Wi-Fi, asks for confirmation in a message box first: OK sends the download broadcast and
	 * closes the box, and Cancel only closes it. On Wi-Fi the broadcast goes out at once.
	 */
	public void download(final JSONObject json){
		if(!Utils.isWifi(thisActivity)){
			final View msgBox = Utils.showMsgBox(thisActivity ,"提示", "当前网络处在非wifi环境，" + json.optString("f_name") + "是否允许下载？", false);

			Button ok = (Button) msgBox.findViewById(R.id.diag_btn_ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("cn.taldabex.music");
					intent.putExtra("msg", "download");
					intent.putExtra("f_id", json.optString("f_id"));
					intent.putExtra("f_name", json.optString("f_name"));
					intent.putExtra("f_music_size", json.optString("f_music_size"));
					intent.putExtra("f_file", "");
					thisActivity.sendBroadcast(intent);
					Utils.showMessageToast(thisActivity, json.optString("f_name") + " 添加离线播放列表成功");
					Utils.hideMsgBox(thisActivity, msgBox);
				}
			});
			Button cancel = (Button) msgBox.findViewById(R.id.diag_btn_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideMsgBox(thisActivity, msgBox);
				}
			});

		}else{
			Intent intent = new Intent();
			intent.setAction("cn.taldabex.music");
			intent.putExtra("msg", "download");
			intent.putExtra("f_id", json.optString("f_id"));
			intent.putExtra("f_name", json.optString("f_name"));
			intent.putExtra("f_music_size", json.optString("f_music_size"));
			intent.putExtra("f_file", "");
			thisActivity.sendBroadcast(intent);
			Utils.showMessageToast(thisActivity, json.optString("f_name") + " 添加离线播放列表成功");
		}
	}
	/**
	 * Left empty; the list's paging is handled by the XListView listener set in freshANDload.
	 */
	@Override
	public void onRefresh() {

	}
	@Override
	public void onLoadMore() {

	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget activityWidget = new TopWidget(thisActivity);
		activityWidget.hidePostInvidition();
		activityWidget.hideMusicIcon();
		activityWidget.setTitle("搜索");
		return activityWidget;
	}
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	@Override
	public int getLayout() {
		return R.layout.activity_more_search;
	}
	@Override
	public boolean isUseAccount() {
		return false;
	}

	/**
	 * Order matters: imm and trans must exist before any search, views must be found before
	 * listener and freshANDload attach to them, and Code must be read before setColor uses it.
	 */
	@Override
	public void onLoader() {
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		trans = new Transceiver();
		findById();
		listener();
		freshANDload();
		Code = getIntent().getIntExtra("CODE", 0);
		setColor();
	}

	/**
	 * Maps the entry code to a tab: 0 selects type 1, 1 selects type 2 and 2 selects type 0, each
	 * with the matching icons. Other codes keep the default t of 1 and leave the icons as the
	 * layout set them.
	 */
	private void setColor() {
		switch (Code) {
			case 0:
				t = 1;
				zhishi.setImageResource(R.drawable.tag_left);
				shequ.setImageResource(R.drawable.tag);
				yinyue.setImageResource(R.drawable.tag_mid);
				break;
			case 1:
				t = 2;
				zhishi.setImageResource(R.drawable.tag_left_off);
				shequ.setImageResource(R.drawable.tag_off);
				yinyue.setImageResource(R.drawable.tag_mid);
				break;
			case 2:
				t = 0;
				zhishi.setImageResource(R.drawable.tag_left_off);
				shequ.setImageResource(R.drawable.tag);
				yinyue.setImageResource(R.drawable.tag_mid_off);
				break;
			default:
				break;
		}
	}
}
