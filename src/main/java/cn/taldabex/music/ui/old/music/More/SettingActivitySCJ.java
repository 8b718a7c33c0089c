/*
 * Shows the favorites stored under the saved user and session values in a paged pull-to-refresh
 * list, and lets each entry be opened or deleted. doList starts an SCJTask, which posts those
 * values and the current page to GetFavorite. A reply for page 0 replaces the shared array and
 * total, and later pages are appended to the array. The adapter reads rows straight from that
 * array. Its delete button asks for confirmation and runs a DelTask, which on success resets to
 * page 0 and reloads. The fields page, total and array are shared by the list listener, both tasks
 * and the adapter.
 */
package cn.taldabex.music.ui.old.music.More;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import cn.taldabex.music.R;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivitySCJ extends BasicActivity {

	/**
	 * page is the zero-based page last requested. total comes from the page-0 reply and is
	 * compared with page + 1 as a page count.
	 */
	private int page = 0, total = 0;
	/**
	 * Rows of the list: replaced on page 0 and appended to on later pages, with no copy made for
	 * the adapter.
	 */
	private JSONArray array;
	private DataSave dataSave;
	private Transceiver trans;
	private ImageView ifNoCollect; // 无内容
	private XListView listView;
	private Adapter adapter;

	@Override
	public int getLayout() {
		return R.layout.setting_scj;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget tp = new TopWidget(thisActivity);
		tp.hidePostInvidition();
		tp.setTitle("我的收藏");
		return tp;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onLoader() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataSave = DataSave.getDataSave();
		trans = new Transceiver();

		listView = (XListView) findViewById(R.id.setting_scj_listview);
		listView.setDividerHeight(0);
		ifNoCollect = (ImageView) findViewById(R.id.if_no_collect); // 无内容

		// The first load runs with page at 0, before the pull listeners are attached.
		doList();

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to the first page, so the reply replaces the array and builds
				// a new adapter.
				page = 0;
				doList();
			}

			@Override
			public void onLoadMore() {
				// With total 3, pages 0 to 2 exist. From page 1, 2 < 3 loads page 2; from page 2,
				// 3 < 3 fails and the last-page toast is shown.
				if ((page + 1) < total) {
					page++;
					doList();
				} else {
					listView.stopLoadMore();
					Utils.showMessageToast(thisActivity, "已经是最后一页了");
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// The holder carries the f_from and f_art_id that getView set for this row, and
				// they are passed on to checkGoto.
				ViewHolder holder = (ViewHolder) view.getTag();
				Utils.checkGoto(thisActivity, holder.f_from, holder.f_art_id,
						null);
			}
		});
	}

	private void doList() {
		// When offline, a load-more page is given back, the pull indicators stop and a toast is
		// shown; the list stays as it was.
		if (Utils.isNetWorkAvailable(thisActivity)) {
			new SCJTask().execute("");
		} else {
			// Undoes the increment made by onLoadMore, so the next attempt asks for the same page
			// again.
			if (page > 0) {
				page--;
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			Utils.showMessageToast(thisActivity, "请检查您的网络~");
		}
	}

	public class SCJTask extends AsyncTask<String, Void, String> {

		public AppProgressDialog waitdialog;
		public JSONObject obj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitdialog = Utils.showWait(thisActivity);
			// Both pulls stay disabled until onPostExecute turns them back on, so no second load
			// can start while this one runs.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}

		@Override
		protected String doInBackground(String... str) {

			try {
				FormBody.Builder body = new FormBody.Builder();
				// Prepending "" turns each stored value into a string; a null value becomes the
				// text "null".
				body.add("userid", "" + dataSave.Load_String("uid"));
				body.add("code", "" + dataSave.Load_String("code"));
				body.add("btime", "" + dataSave.Load_String("btime"));
				body.add("sid", "" + dataSave.Load_String("sid"));
				body.add("page", "" + page);
				// Any exception leaves obj null, and onPostExecute treats that as a failed load.
				obj = trans.getMusicJSONObject("GetFavorite", body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);

			// A failed, empty or error reply gives back a load-more page and shows a message; the
			// steps after this block still run.
			if (obj != null && obj.length() != 0) {
				// optInt gives 0 when "error" is missing, so a reply without that key is treated
				// as success.
				if (obj.optInt("error") == 0) {

					if (page == 0) {

						// Only a page-0 reply resets the array and total; setData then either
						// shows the empty image or attaches a fresh adapter.
						array = obj.optJSONArray("info");
						total = obj.optInt("total");

						setData();

					} else {
						JSONArray ar = obj.optJSONArray("info");
						// New rows go after the current end. For example, with 10 rows loaded, 10
						// new ones land at indexes 10 to 19.
						int k = array.length();
						for (int i = 0; i < ar.length(); i++) {
							try {
								array.put(k + i, ar.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						adapter.notifyDataSetChanged();
					}

				} else {
					Utils.showMessage(thisActivity, obj.optString("msg"));
					if (page > 0) {
						page--;
					}
				}
			} else {
				Utils.showMessageToast(thisActivity, "加载失败，请稍后重试");
				if (page > 0) {
					page--;
				}
			}

			// Runs on every outcome: it stops both indicators, re-enables the pulls and hides the
			// wait dialog.
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			Utils.hideWait(waitdialog);

		}

	}

	/**
	 * A missing or empty array hides the list and shows the no-favorites image; otherwise a new
	 * adapter is built over the array.
	 */
	private void setData() {
		if (array == null || array.length() == 0) {
			listView.setVisibility(View.GONE);
			ifNoCollect.setVisibility(View.VISIBLE);
		} else {
			adapter = new Adapter(thisActivity);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			ifNoCollect.setVisibility(View.GONE);
		}
	}

	public class Adapter extends BaseAdapter {
		public Activity thisActivity;

		public Adapter(Activity t) {
			thisActivity = t;
		}

		public int getCount() {
			// Reads the current array length, so appended rows appear once notifyDataSetChanged is
			// called.
			return array.length();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int pos, View v, ViewGroup viewgroup) {
			final ViewHolder vHolder;
			final JSONObject item;
			// A holder is made once for each inflated row and reused when the row view is
			// recycled.
			if (v == null) {
				v = LayoutInflater.from(thisActivity).inflate(
						R.layout.setting_scj_listview_item, null);
				vHolder = new ViewHolder();
				vHolder.knowledge_title = (TextView) v
						.findViewById(R.id.knowledge_title);
				vHolder.topic_menu = (LinearLayout) v
						.findViewById(R.id.topic_menu);
				vHolder.topic_edit = (ImageView) v
						.findViewById(R.id.topic_edit);
				vHolder.topic_del = (ImageView) v.findViewById(R.id.topic_del);
				vHolder.tv_topic_menuImg = (ImageView) v
						.findViewById(R.id.tv_topic_menuImg);
				v.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) v.getTag();
			}
			item = array.optJSONObject(pos);
			// Each bind resets the arrow and collapses the menu, because a recycled row may still
			// have its menu open from an earlier item.
			vHolder.tv_topic_menuImg.setImageResource(R.drawable.ic_public_arrow_down);
			vHolder.topic_menu.setVisibility(View.GONE);
			vHolder.knowledge_title.setText(item.optString("f_title"));
			vHolder.f_from = item.optString("f_from");
			vHolder.f_art_id = item.optString("f_art_id");

			// Toggles this row's menu and switches the arrow image to match.
			vHolder.tv_topic_menuImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (vHolder.topic_menu.getVisibility() == View.GONE) {
						vHolder.tv_topic_menuImg
								.setImageResource(R.drawable.ic_public_arrow_down_press);
						vHolder.topic_menu.setVisibility(View.VISIBLE);
					} else {
						vHolder.tv_topic_menuImg
								.setImageResource(R.drawable.ic_public_arrow_down);
						vHolder.topic_menu.setVisibility(View.GONE);
					}
				}
			});

			vHolder.topic_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new TwoBtnTitleDialog(thisActivity, "提示", "删除此收藏？", "确定",
							"取消", true, new TwoBtnTitleDialog.Callback() {
								@Override
								public void rightBtnListener() {
								}

								@Override
								public void leftBtnListener() {
									// Collapses the menu, then deletes by the f_id of the item
									// captured in this bind.
									vHolder.tv_topic_menuImg
											.setImageResource(R.drawable.ic_public_arrow_down);
									vHolder.topic_menu.setVisibility(View.GONE);
									new DelTask().execute(item.optString("f_id"));
								}
							}).show();
				}
			});

			vHolder.topic_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Utils.showMessage(thisActivity, "edit");
				}
			});


			return v;
		}

	}

	public class ViewHolder {
		public TextView knowledge_title;
		public String f_from, f_art_id;
		public LinearLayout topic_menu;
		public ImageView topic_edit, topic_del, tv_topic_menuImg;
	}

	/**
	 * Deletes one favorite, whose id is passed as the first argument, through getBbsJSONObject
	 * with the saved session values.
	 */
	public class DelTask extends AsyncTask<String, Void, Void> {

		public AppProgressDialog wait;
		public JSONObject obj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wait = Utils.showWait(thisActivity);

		}

		@Override
		protected Void doInBackground(String... str) {
			Transceiver trans = new Transceiver();
			DataSave dataSave = DataSave.getDataSave();
			try {
				FormBody.Builder body = new FormBody.Builder();
				// Unlike SCJTask, the stored values are added as loaded, without the "" prefix.
				body.add("userid", dataSave.Load_String("uid"));
				body.add("sid", dataSave.Load_String("sid"));
				body.add("code", dataSave.Load_String("code"));
				body.add("btime", dataSave.Load_String("btime"));
				body.add("id", str[0]);
				obj = trans.getBbsJSONObject("FavoriteDeleteById", body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			Utils.hideWait(wait);

			// The wait dialog is already hidden, so a failed request only shows a toast.
			if (obj == null) {
				Utils.showMessageToast(thisActivity, "删除失败，请稍后重试");
				return;
			}

			// The default of 1 means a reply without "error" counts as a failure here, unlike
			// SCJTask's default of 0.
			if (obj.optInt("error", 1) == 0) {
				Utils.showMessageToast(thisActivity, obj.optString("msg"));
				// On success the list reloads from the first page, which replaces the array and
				// rebuilds the adapter.
				page = 0;
				doList();
			} else {
				Utils.showMessage(thisActivity, obj.optString("msg"));
			}
		}

	}

}
