/*
 * Shows a paged, pull-to-refresh list of posts fetched from the BBS service. When the bundle
 * carries "userid" it loads that user's topics through "GetTopicByStrangerId"; otherwise it loads
 * the signed-in user's drafts through "GetDraft". Opening the view, pull-to-refresh, load-more,
 * returning from the editor and a successful delete all reload through getRefreshData, which
 * appends each response's "arrDraft" rows to the shared arrFraft array that DraftAdapter reads.
 * The fields page and total, plus arrFraft, are shared state across those paths. Tapping a row
 * opens BBSPostingActivity with that row's ids.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UserTopicdraft extends Fragment {
	private XListView lv_topic_dynmic;
	private Activity thisActivity;

	private String strTimeLastResh;// 刷新时间
	/**
	 * Time of the last accepted refresh, used to ignore refreshes that come within 5000 ms of it.
	 */
	private long lastTime;
	/**
	 * Zero-based page index sent as "page"; it is moved before a request and rolled back if that
	 * request fails.
	 */
	private int page = 0;
	/**
	 * Page count taken from the server's "total"; it starts at 1 so the first load passes the
	 * guard in doInBackground.
	 */
	private int total = 1;
	/**
	 * Rows gathered across pages; it is replaced by a new array when page 0 loads successfully.
	 */
	private JSONArray arrFraft;
	private AppProgressDialog waitdialog;
	private DraftAdapter adapter;
	private LinearLayout waitLayout;
	private Bundle bundle;
	private View view;
	private boolean isFirst;
	/**
	 * Set when a row opens the editor, so onResume knows to reload.
	 */
	private boolean topost = false;
	public UserTopicdraft() {
		super();
	}

	public UserTopicdraft(Activity activity) {
		super();
		this.thisActivity=activity;
	}

	/**
	 * The bundle replaces fragment arguments: its "userid" picks the stranger-topics request, and
	 * the activity stands in for getActivity().
	 */
	@SuppressLint("ValidFragment")
	public UserTopicdraft(Bundle respReader, LayoutInflater layoutInflater, Activity context) {
		super();
		bundle = respReader;
		thisActivity = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, thisActivity != null ? thisActivity : getActivity(), bundle);
	}

	public View initView(LayoutInflater inflater, Activity context, Bundle bundle) {
		isFirst = true;
		// isFirst lets the no-data view appear only on the first empty result.
		view = inflater.inflate(R.layout.user_topic_dynmic, null);
		waitLayout = (LinearLayout) view.findViewById(R.id.wait_layout);
		thisActivity = context;
		initData(bundle);
		// Stored for onResume and the delete callback, which reload with this field rather than
		// the parameter.
		this.bundle = bundle;
		return view;
	}

	public void initData(final Bundle bundle) {
		lv_topic_dynmic = (XListView) view.findViewById(R.id.lv_topic_dynmic);
		lv_topic_dynmic.setPullLoadEnable(true);
		lv_topic_dynmic.setPullRefreshEnable(true);
		// Stamping now means a pull within 5 seconds of opening only stops the spinner.
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		lv_topic_dynmic.setRefreshTime(strTimeLastResh);
		getRefreshData(bundle);

		lv_topic_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int i, long l) {

				// Uses the id, which DraftAdapter.getItemId sets to the row's index in arrFraft,
				// rather than the click position i; optJSONObject returns null for an out-of-range
				// index, and then nothing happens.
				JSONObject jsonObject = arrFraft.optJSONObject((int) l);
				if (jsonObject != null) {
					Intent intent = new Intent();
					intent.putExtra("eid", jsonObject.optString("f_eid"));
					intent.putExtra("cid", jsonObject.optString("f_forum_id"));
					intent.putExtra("f_help", jsonObject.optString("f_help"));
					intent.putExtra("draftid", jsonObject.optString("f_id"));
					intent.setClass(thisActivity, BBSPostingActivity.class);
					topost = true;
					thisActivity.startActivity(intent);
				}

			}
		});
		lv_topic_dynmic.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Throttle: for example, a pull 3 seconds after the last accepted one just closes
				// the spinner without a request.
				if (System.currentTimeMillis() - lastTime < 5000) {
					lv_topic_dynmic.stopRefresh();
				} else {
					// Shows the previous refresh time before computing the new one, so the header
					// reads when the list was last refreshed.
					lv_topic_dynmic.setRefreshTime(strTimeLastResh);
					lastTime = System.currentTimeMillis();
					strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
					// Page 0 makes onPostExecute replace arrFraft instead of appending to it.
					page = 0;
					getRefreshData(bundle);
				}
			}

			@Override
			public void onLoadMore() {
				// page is zero-based and total counts pages: with total 3 and page 2, 2 + 1 >= 3,
				// so the last-page dialog is shown.
				if (page + 1 >= total) {
					new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页").
							setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
					lv_topic_dynmic.stopLoadMore();
					return;
				}
				if (Utils.isNetWorkAvailable(thisActivity)) {
					// Incremented before the request; onPostExecute decrements it again if the
					// response is missing or carries an error.
					page++;
					getRefreshData(bundle);
				} else {
					lv_topic_dynmic.stopLoadMore();
				}
			}
		});
	}

	public void getRefreshData(final Bundle bundle) {
		new AsyncTask<Void, Void, Void>() {
			public JSONObject jsonObject;
			public JSONArray newArray;

			// 预处理
			@Override
			protected void onPreExecute() {
				waitdialog = Utils.showWait(thisActivity);
			}

			// 处理
			@Override
			protected Void doInBackground(Void... voids) {

				// Past the last page the request is skipped and jsonObject stays null.
				if (page + 1 <= total || page == 0) {
					// 从服务器拿数据
					Transceiver transceiver = new Transceiver();
					FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
					try {
						DataSave dataSave = DataSave.getDataSave();
						// Session values saved in DataSave go with every request.
						formBodyBuilder.add("sid", dataSave.Load_String("sid"));
						formBodyBuilder.add("code", dataSave.Load_String("code"));
						formBodyBuilder.add("btime", dataSave.Load_String("btime"));
						formBodyBuilder.add("page", page + "");
						if (bundle != null && bundle.getString("userid") != null) {
							formBodyBuilder.add("strangid", bundle.getString("userid"));
							jsonObject = transceiver.getBbsJSONObject("GetTopicByStrangerId", formBodyBuilder);
						} else {
							formBodyBuilder.add("userid", dataSave.Load_String("uid"));
							jsonObject = transceiver.getBbsJSONObject("GetDraft", formBodyBuilder);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			// 收尾
			@Override
			protected void onPostExecute(Void result) {
				Utils.hideWait(waitdialog);
				lv_topic_dynmic.stopRefresh();
				lv_topic_dynmic.stopLoadMore();
				// Rolling the page back lets the next load-more ask for the same page again.
				if ((jsonObject == null || jsonObject.optInt("error") != 0) && page > 0) {
					page--;
				}
				try {
					// If jsonObject is null, this call throws; the catch below takes it, and only
					// waitLayout is hidden.
					if (jsonObject.optInt("error") == 0) {

						total = jsonObject.optInt("total");
						newArray = jsonObject.optJSONArray("arrDraft");
						// A first-page response starts a fresh array, so a refresh drops the old
						// rows.
						if (page == 0) {
							arrFraft = new JSONArray();
						}
						if (newArray == null || newArray.length() < 1) {
							// 当没有数据时
							lv_topic_dynmic.stopRefresh();
							lv_topic_dynmic.stopLoadMore();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							waitLayout.setVisibility(View.INVISIBLE);
							// The no-data view shows only once, and only while at most one row is
							// held.
							if ((arrFraft == null || arrFraft.length() <= 1) && isFirst) {
								view.findViewById(R.id.bbs_no_data).setVisibility(View.VISIBLE);
								isFirst = false;
							}
							if (page == 0) {
								// An empty first page hides the list; rows from earlier pages stay
								// visible when a later page is empty.
								lv_topic_dynmic.setVisibility(View.INVISIBLE);
							}
							return;
						}
						for (int i = 0; i < newArray.length(); i++) {
							try {

								arrFraft.put(newArray.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Any non-empty page shows the list again and hides the no-data view that
						// an earlier empty load may have shown.
						lv_topic_dynmic.setVisibility(View.VISIBLE);
						view.findViewById(R.id.bbs_no_data).setVisibility(View.GONE);
						parseData();
					} else {
						Utils.showMessage(thisActivity, jsonObject.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				waitLayout.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * Creates the adapter the first time page 0 fills; every later load only notifies it, because
	 * arrFraft is read live.
	 */
	public void parseData() {
		lv_topic_dynmic.stopRefresh();
		lv_topic_dynmic.stopLoadMore();
		if (page == 0 && adapter == null) {
			adapter = new DraftAdapter();
			lv_topic_dynmic.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// topost is set when a draft is opened for editing, so coming back reloads the list from
		// the first page.
		if(topost) {
			page = 0;
			getRefreshData(bundle);
			topost =false;
		}
	}

	/**
	 * Binds each arrFraft row to a list item; getItem and getItemId both return the position, so a
	 * row's id is its index in arrFraft.
	 */
	public class DraftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads arrFraft directly; the adapter is created only after arrFraft has been filled.
			return arrFraft.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder;
			// Recycled row views reuse the ViewHolder kept in their tag instead of looking the
			// child views up again.
			if (contentView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contentView = inflater.inflate(R.layout.user_topic_dynmic_list_item, null);
				holder.topic = (TextView) contentView.findViewById(R.id.tv_topic_title);
				holder.area = (TextView) contentView.findViewById(R.id.tv_topic_from);
				holder.rtime = (TextView) contentView.findViewById(R.id.tv_topic_time);
				holder.topic_menu = (LinearLayout) contentView.findViewById(R.id.topic_menu);
				holder.topic_edit = (ImageView) contentView.findViewById(R.id.topic_edit);
				holder.topic_del = (ImageView) contentView.findViewById(R.id.topic_del);
				holder.tv_topic_menuImg = (ImageView) contentView.findViewById(R.id.tv_topic_menuImg);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}


			// Captured as final so the delete listener below uses this row's "f_id" at the moment
			// it was bound.
			final JSONObject jsonObj = arrFraft.optJSONObject(position);
			holder.topic.setText(jsonObj.optString("f_title"));
			holder.area.setText(jsonObj.optString("f_typename"));
			holder.rtime.setText(Utils.parseTimeToHourFromNow(jsonObj.optLong("f_timefield")));
			// Toggles the row's action menu and swaps the icon between close and menu.
			holder.tv_topic_menuImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (holder.topic_menu.getVisibility() == View.GONE) {
						holder.tv_topic_menuImg.setImageResource(R.drawable.ic_close32);
						holder.topic_menu.setVisibility(View.VISIBLE);
					} else {
						holder.tv_topic_menuImg.setImageResource(R.drawable.ic_dm32);
						holder.topic_menu.setVisibility(View.GONE);
					}
				}
			});
			holder.topic_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The left button runs the delete; the right button only closes the dialog.
					new TwoBtnTitleDialog(thisActivity, "提示", "删除该草稿？", "确定", "取消", true, new TwoBtnTitleDialog.Callback() {
						@Override
						public void leftBtnListener() {
							holder.tv_topic_menuImg.setImageResource(R.drawable.ic_dm32);
							holder.topic_menu.setVisibility(View.GONE);
							// On success the list reloads from page 0, so the deleted draft
							// disappears and arrFraft is rebuilt.
							new DelTask(thisActivity, jsonObj.optString("f_id"), true, new DelTask.DelCallBack() {
								@Override
								public void onSuccess(String message) {
									Utils.showMessageToast(thisActivity, message);
									page=0;
									getRefreshData(bundle);
								}

								@Override
								public void onDefault(String message) {
									Utils.showMessageToast(thisActivity, message);
								}
							}).execute();
						}

						@Override
						public void rightBtnListener() {
						}
					}).show();
				}
			});
			holder.topic_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The edit button only shows a message; editing is reached by tapping the row.
					Utils.showMessage(thisActivity,"edit");

				}
			});
			return contentView;
		}
	}

	/**
	 * Holds one list item's child views; it is stored as the row's tag for reuse.
	 */
	public class ViewHolder {
		public TextView topic, area, rtime;
		public LinearLayout topic_menu;
		public ImageView tv_topic_menuImg, topic_edit, topic_del;
	}
}
