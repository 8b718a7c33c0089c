/*
 * Shows a paged, pull-to-refresh list of forum posts in a fragment: the current user's joined
 * posts, or a stranger's posts when the bundle carries a "userid". initView inflates the layout
 * and hands off to initData, which wires the XListView and starts the first getRefreshData. Each
 * getRefreshData runs an AsyncTask whose background step posts session fields and the page number
 * to the server; its UI step merges the returned rows into replyArray and calls parseData to
 * attach or refresh MyPublishedAdapter. The fields page, total and replyArray are shared across
 * refresh, load-more, delete and rendering.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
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
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我参与的帖子
@SuppressLint("ValidFragment")
public class UserTopicOfReplied extends Fragment{
	private XListView lv_topic_dynmic;
	/**
	 * Rows accumulated across loaded pages; replaced with an empty array whenever a page-0
	 * response succeeds, then appended to for later pages.
	 */
	private JSONArray replyArray;
	private MyPublishedAdapter adapter;
	/**
	 * Zero-based index of the page last requested; load-more increments it before the request and
	 * onPostExecute rolls it back if that request fails.
	 */
	private int page = 0;
	/**
	 * Page count taken from the last successful response; starting at 1 lets the first request
	 * through the page guards.
	 */
	private int total = 1;
	/**
	 * Set in initView and cleared once the no-data panel has been shown, so that panel is shown at
	 * most once per initView.
	 */
	private boolean isFirst;
	private View view;
	private Activity thisActivity;
	/**
	 * Time of the last accepted pull-to-refresh, used for the 5-second throttle in onRefresh.
	 */
	private long lastTime;
	private String strTimeLastResh;
	private Bundle bundle;
	private LayoutInflater inflater;
	private LinearLayout waitLayout;

	public UserTopicOfReplied() {
	}

	/**
	 * Stores the host activity so onCreateView can use it instead of getActivity().
	 */
	public UserTopicOfReplied(Activity act) {
		this.thisActivity = act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the stored bundle field, so only the three-argument constructor can put the list
		// into stranger mode through this path.
		return initView(inflater, thisActivity != null ? thisActivity : getActivity(), bundle);
	}

	/**
	 * A bundle holding a non-null "userid" string makes every request ask for that user's posts
	 * instead of the current user's joined posts.
	 */
	public UserTopicOfReplied(Bundle bundle,LayoutInflater inflater, Activity thisActivity) {
		this.bundle = bundle;
		this.inflater = inflater;
		this.thisActivity = thisActivity;
    }
    public View initView(LayoutInflater inflater, Activity thisActivity,Bundle bundle) {
		isFirst=true;
		view = inflater.inflate(R.layout.us_my_reply, null);
		waitLayout=view.findViewById(R.id.wait_layout);
		this.thisActivity=thisActivity;
		this.inflater=inflater;
		// view must already be inflated here, because initData looks the list up inside it.
		initData(bundle);
		this.bundle=bundle;
		return view;
	}
	public void initData(final Bundle bundle) {
		lv_topic_dynmic = (XListView) view.findViewById(R.id.us_mpu_list);
		lv_topic_dynmic.setPullLoadEnable(true);
		lv_topic_dynmic.setPullRefreshEnable(true);
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		lv_topic_dynmic.setRefreshTime(strTimeLastResh);
		getRefreshData(bundle);

		lv_topic_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id comes from getItemId, which returns the adapter position, so it indexes
				// replyArray directly; a missing object is skipped.
				JSONObject obj = replyArray.optJSONObject((int) id);
				if (obj != null) {
					Intent i = new Intent();
					// f_id is read as an int and sent as a string; optInt yields 0 when the field
					// is absent.
					i.putExtra("aid", "" + obj.optInt("f_id"));
					i.setClass(thisActivity, BBSWebInfoActivity.class);
					thisActivity.startActivity(i);
				}
			}
		});

		lv_topic_dynmic.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Example: an accepted refresh at time t makes a pull at t+3000 ms stop
				// immediately; a pull at t+5000 ms or later goes through.
				if (System.currentTimeMillis() - lastTime < 5000) {
					// 距离上次下拉刷新5秒以内，不刷新
					lv_topic_dynmic.stopRefresh();
					return;
				}
				// The header shows the previous refresh time before lastTime and the label are
				// advanced to now.
				lv_topic_dynmic.setRefreshTime(strTimeLastResh);
				lastTime = System.currentTimeMillis();
				strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
				page = 0;
				getRefreshData(bundle);
			}

			@Override
			public void onLoadMore() {
				// Example: with total 3 and page 2, page+1 is 3, so the last-page dialog appears
				// and no request is made.
				if (page + 1 >= total) {
					new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.cancel();
						}
					}).show();
					lv_topic_dynmic.stopLoadMore();
					return;
				}
				if (Utils.isNetWorkAvailable(thisActivity)) {
					// The increment happens before the request so the background step sends the
					// new page number.
					page++;
					getRefreshData(bundle);
				} else {
					lv_topic_dynmic.stopLoadMore();
				}
			}
		});
	}
	// 刷新内容
	public void getRefreshData(final Bundle bundle) {
		// Each call starts its own AsyncTask and shows a wait dialog that onPostExecute hides.
		new AsyncTask<Void, Void, Void>() {
			AppProgressDialog waitdialog;
			JSONObject jsonObject;
			private JSONArray newArray;

			@Override
			protected void onPreExecute() {
				waitdialog = Utils.showWait(thisActivity);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Lets page 0 through regardless of total; otherwise only pages below total are
				// fetched. When skipped, jsonObject stays null and the failure branch runs.
				if (page + 1 <= total || page == 0) {
					Transceiver conn = new Transceiver();
					FormBody.Builder fb = conn.getFormBodyBuilder();
					try {
						DataSave dataSave = DataSave.getDataSave();
						// Session values are read from DataSave and sent with every request.
						fb.add("sid", dataSave.Load_String("sid"));
						fb.add("code", dataSave.Load_String("code"));
						fb.add("btime", dataSave.Load_String("btime"));
						fb.add("page", page + "");
						// The same bundle test appears again in onPostExecute to pick the response
						// key, "list" for a stranger and "actor" for the current user.
						if (bundle!=null&&bundle.getString("userid")!=null){
							fb.add("strangid", bundle.getString("userid"));
							jsonObject = conn.getBbsJSONObject("GetTopicByStrangerId", fb);
						}else{
							fb.add("userid", dataSave.Load_String("uid"));
							jsonObject = conn.getBbsJSONObject("GetMyJoinPosts", fb);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Utils.hideWait(waitdialog);
				lv_topic_dynmic.stopRefresh();
				lv_topic_dynmic.stopLoadMore();
				// Undoes the load-more increment when the response is missing or carries a
				// non-zero error, so the next load-more retries the same page.
				if ((jsonObject == null || jsonObject.optInt("error") != 0) && page > 0) {
					page--;
				}
				try {
					// jsonObject stays null if the request threw or was skipped; indicators and
					// page were already reset above.
					if (jsonObject == null) {
						Utils.showMessage(thisActivity, "网络连接失败");
					} else if (jsonObject.optInt("error") == 0) {
						// A missing total field gives 0, which makes the next load-more report the
						// last page.
						total = jsonObject.optInt("total");
						Utils.printLog("rep",jsonObject.toString());
						if (bundle!=null&&bundle.getString("userid")!=null){
							newArray = jsonObject.optJSONArray("list");
						}else{
							newArray = jsonObject.optJSONArray("actor");
						}
						// Replacing the array only on page 0 means later pages append to what is
						// already shown.
						if (page == 0) {
							replyArray = new JSONArray();
						}

						// An empty or absent page stops both indicators and redraws any existing
						// adapter without appending.
						if (newArray == null || newArray.length() < 1) {
							lv_topic_dynmic.stopRefresh();
							lv_topic_dynmic.stopLoadMore();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							waitLayout.setVisibility(View.INVISIBLE);
							// The no-data panel appears only while isFirst is set and the array is
							// null or holds at most one row.
							if ((replyArray == null || replyArray.length() <= 1) && isFirst) {
								view.findViewById(R.id.ll_nodata).setVisibility(View.VISIBLE);
								isFirst=false;
							}
							if (page == 0) {
								// An empty first page hides the list entirely.
								lv_topic_dynmic.setVisibility(View.INVISIBLE);
							}
							// This return skips the final step, so the wait layout stays INVISIBLE
							// rather than GONE.
							return;
						}

						// Items are copied one by one into replyArray; an item that fails to copy
						// is logged and skipped.
						for (int i = 0; i < newArray.length(); i++) {
							try {
								replyArray.put(newArray.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						lv_topic_dynmic.setVisibility(View.VISIBLE);
						view.findViewById(R.id.ll_nodata).setVisibility(View.GONE);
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
	 * Creates and attaches the adapter on the first page when none exists yet; otherwise it
	 * notifies the existing adapter so it rereads replyArray.
	 */
	public void parseData() {
		lv_topic_dynmic.stopRefresh();
		lv_topic_dynmic.stopLoadMore();
		if (page == 0 && adapter == null) {
			adapter = new MyPublishedAdapter();
			lv_topic_dynmic.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders replyArray rows with a per-row menu that can be toggled and holds delete and edit
	 * buttons.
	 */
	public class MyPublishedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replyArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			// The id equals the position, which is what the item-click handler relies on to index
			// replyArray.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row view is inflated only when no recycled view is offered; recycled views
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.us_my_reply_item, null);
				holder.topic = (TextView) convertView.findViewById(R.id.topic_titleText);
				holder.rnum = (TextView) convertView.findViewById(R.id.topic_answer);
				holder.area = (TextView) convertView.findViewById(R.id.topic_area);
				holder.rtime = (TextView) convertView.findViewById(R.id.topic_datetime);
				holder.tv_looks = (TextView) convertView.findViewById(R.id.tv_topic_looks);
				holder.topic_menu=convertView.findViewById(R.id.topic_menu);
				holder.topic_edit=convertView.findViewById(R.id.topic_edit);
				holder.topic_del=convertView.findViewById(R.id.topic_del);
				holder.tv_topic_menuImg=convertView.findViewById(R.id.topic_type);//显示菜单
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final JSONObject jsonObj = replyArray.optJSONObject(position);

			holder.topic.setText(jsonObj.optString("f_title"));
			holder.area.setText(jsonObj.optString("f_typename"));
			holder.rnum.setText(" " + jsonObj.optString("f_reviews"));
			// f_timefield is read as a long and turned into a relative time by Utils; it is 0 when
			// the field is absent.
			holder.rtime.setText(Utils.parseTimeToHourFromNow(jsonObj.optLong("f_timefield")));
			holder.tv_looks.setText(jsonObj.optString("f_views"));

			// Each tap toggles this row's menu between GONE and VISIBLE and swaps the arrow icon
			// to match.
			holder.tv_topic_menuImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.topic_menu.getVisibility()==View.GONE){
						holder.tv_topic_menuImg.setImageResource(R.drawable.shequ_hide_menu);
						holder.topic_menu.setVisibility(View.VISIBLE);
						// Passing the root view's own layout params back to setLayoutParams asks
						// the fragment view for a new layout pass after the row changes height.
						ViewGroup.LayoutParams params = view.getLayoutParams();
						view.setLayoutParams(params);
					}else{
						holder.tv_topic_menuImg.setImageResource(R.drawable.shequ_show_menu);
						holder.topic_menu.setVisibility(View.GONE);
						ViewGroup.LayoutParams params = view.getLayoutParams();
						view.setLayoutParams(params);
					}
				}
			});

			holder.topic_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TwoBtnTitleDialog twoBtnTitleDialog = new TwoBtnTitleDialog(thisActivity, "提示", "确定要删除该回复吗？", "确定", "取消", true, new TwoBtnTitleDialog.Callback() {
						@Override
						public void leftBtnListener() {
							//确定删除
							holder.tv_topic_menuImg.setImageResource(R.drawable.shequ_show_menu);
							holder.topic_menu.setVisibility(View.GONE);
							// Sends a delete of type "review" for the row's f_rid; the menu is
							// closed before the request starts.
							new DelTask(thisActivity,"review", jsonObj.optString("f_rid"),new DelTask.DelCallBack() {
								@Override
								public void onSuccess(String msg) {
									Utils.showMessageToast(thisActivity, msg);
									//刷新列表
									page=0;
									getRefreshData(bundle);
								}
								@Override
								public void onDefault(String msg) {
									Utils.showMessageToast(thisActivity, msg);
								}
							}).execute();

						}

						@Override
						public void rightBtnListener() {

						}
					});
					twoBtnTitleDialog.show();
				}
			});

			holder.topic_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showMessage(thisActivity,"edit");
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView topic;
		public TextView rnum;
		public TextView area;
		public TextView rtime;
		public TextView tv_looks;
		public LinearLayout topic_menu;
		public ImageView topic_edit;
		public ImageView topic_del;
		public ImageView tv_topic_menuImg;//弹出菜单显示
	}
	/**
	 * Appends a marker word to fullName for each flag string that parses above zero, then replaces
	 * each marker with an icon span and sets the result on the given TextView.
	 */
	private void showMyTextView(String fullName, TextView id, String digest, String newid, String hasattr) {
		StringBuilder newStr = new StringBuilder(fullName);
		Drawable imgXjtuInPic = getActivity().getResources().getDrawable(R.drawable.if_medal_rosette);
		imgXjtuInPic.setBounds(0, 0, imgXjtuInPic.getIntrinsicWidth(), imgXjtuInPic.getIntrinsicHeight());// 设置边界
		Drawable imgXjtuInPic2 = getActivity().getResources().getDrawable(R.drawable.tag_up);
		imgXjtuInPic2.setBounds(0, 0, imgXjtuInPic2.getIntrinsicWidth(), imgXjtuInPic2.getIntrinsicHeight());// 设置边界
		Drawable imgXjtuInPic3 = getActivity().getResources().getDrawable(R.drawable.tag_up_down);
		imgXjtuInPic3.setBounds(0, 0, imgXjtuInPic3.getIntrinsicWidth(), imgXjtuInPic3.getIntrinsicHeight());// 设置边界
		// Each flag is parsed with Integer.parseInt, which throws NumberFormatException for null
		// or non-numeric strings.
		if (Integer.parseInt(hasattr) > 0) {
			newStr.append(" f_attachment");
		}
		if (Integer.parseInt(digest) > 0) {
			newStr.append(" f_digest");
		}
		if (Integer.parseInt(newid) > 0) {
			newStr.append(" f_help");
		}
		// Markers are added in the order attachment, digest, help; the icons are then placed by
		// looking each marker up in the built text.
		SpannableString spannable = new SpannableString(newStr);// 用ImageSpan对象替换你指定的字符串

		if (Integer.parseInt(digest) > 0) {
			// Example: "Title" with digest "1" becomes "Title f_digest"; the marker starts at
			// index 5, so the span covers indices 6 to 14, keeping the space and replacing the
			// word.
			spannable.setSpan(new ImageSpan(imgXjtuInPic, DynamicDrawableSpan.ALIGN_BASELINE), newStr.indexOf(" f_digest") + 1, newStr.indexOf(" f_digest") + new String(" f_digest").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(newid) > 0) {
			spannable.setSpan(new ImageSpan(imgXjtuInPic2, DynamicDrawableSpan.ALIGN_BASELINE), newStr.indexOf(" f_help") + 1, newStr.indexOf(" f_help") + new String(" f_help").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(hasattr) > 0) {
			spannable.setSpan(new ImageSpan(imgXjtuInPic3, DynamicDrawableSpan.ALIGN_BASELINE), newStr.indexOf(" f_attachment") + 1, newStr.indexOf(" f_attachment") + new String(" f_attachment").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		id.setText(spannable);
	}
}
