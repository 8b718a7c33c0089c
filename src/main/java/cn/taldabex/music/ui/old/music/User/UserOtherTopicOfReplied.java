/*
 * Shows a paged, pull-to-refresh list of forum topics: another user's topics when the bundle
 * carries "userid", otherwise the signed-in user's joined posts. initView inflates the layout and
 * calls initData, which wires the XListView listeners and starts the first load through
 * getRefreshData. Refresh and load-more change the shared page counter and call getRefreshData
 * again. Its AsyncTask posts session values plus the page to one of two endpoints, appends the
 * rows to replyArray (reset on page 0) and lets parseData create or notify the adapter. Deleting a
 * row reloads from page 0.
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

@SuppressLint("ValidFragment")
public class UserOtherTopicOfReplied extends Fragment {
	private XListView lv_topic_dynmic;
	private LayoutInflater inflater;
	/**
	 * Time of the last accepted refresh; onRefresh ignores pulls within 5000 ms of it.
	 */
	private long lastTime;
	private String strTimeLastResh;
	private LinearLayout waitLayout;
	private View view;
	/**
	 * Zero-based index of the page last requested, shared by the listeners and the AsyncTask.
	 */
	private int page = 0;
	/**
	 * Page count reported by the server; it starts at 1, so load-more from page 0 reports the last
	 * page until a response says otherwise.
	 */
	private int total=1;
	/**
	 * Rows of every page loaded so far; the adapter reads this field on each call, so reassigning
	 * it on refresh is picked up.
	 */
	private JSONArray replyArray;
	private MyPublishedAdapter adapter;
	/**
	 * Set on each initView so the empty-list placeholder is made visible at most once per inflated
	 * view.
	 */
	private boolean isFirst;
	private Activity thisActivity;
	private Bundle bundle;
	
	/**
	 * Leaves thisActivity and bundle null; onCreateView then falls back to getActivity(), and a
	 * null bundle selects the signed-in user's posts.
	 */
	public UserOtherTopicOfReplied() {
	}

	public UserOtherTopicOfReplied(Activity thisActivity){
		this.thisActivity = thisActivity;
	}

	@SuppressLint("ValidFragment")
	public UserOtherTopicOfReplied(Bundle bundle, LayoutInflater inflater,Activity thisActivity) {
		this.bundle = bundle;
		this.inflater = inflater;
		this.thisActivity = thisActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The Activity given to a constructor takes precedence over the one the fragment is
		// attached to.
		return initView(inflater, thisActivity != null ? thisActivity : getActivity(), bundle);
	}

	public View initView(LayoutInflater inflater, Activity activity, Bundle bundle) {
		isFirst = true;
		view = inflater.inflate(R.layout.view_obj_reply_topic, null);
		waitLayout = (LinearLayout) view.findViewById(R.id.wait_layout);
		// Assigned before initData because the first load's onPreExecute and the listeners use
		// thisActivity.
		this.thisActivity = activity;
		this.inflater = inflater;
		// Must follow inflation, since initData looks up the list inside view.
		initData(bundle);
		this.bundle = bundle;
		return view;
	}

	public void initData(final Bundle bundle) {
		lv_topic_dynmic = (XListView) view.findViewById(R.id.list_topic_dynmic);
		lv_topic_dynmic.setPullLoadEnable(true);
		lv_topic_dynmic.setPullRefreshEnable(true);
		// Seeding lastTime with now means a pull-refresh within 5 seconds of opening is ignored.
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		lv_topic_dynmic.setRefreshTime(strTimeLastResh);
		
		getRefreshData(bundle);
		
		lv_topic_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Uses id rather than position: for a ListView, position counts any header rows,
				// while id comes from getItemId, which returns the adapter index. optInt turns a
				// missing f_id into "0".
				JSONObject jsonObj = replyArray.optJSONObject((int) id);
				if (jsonObj != null) {
					Intent intent = new Intent();
					intent.putExtra("aid",
							"" + jsonObj.optInt("f_id"));
					intent.setClass(thisActivity,
							BBSWebInfoActivity.class);
					thisActivity.startActivity(intent);
				}
			}
		});
		lv_topic_dynmic.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				long nowtime = System.currentTimeMillis();
				// Example: a pull 3000 ms after the last accepted one is under 5000, so only the
				// indicator is stopped.
				if (nowtime - lastTime < 5000) {
					lv_topic_dynmic.stopRefresh();
					return;
				}
				// Shows the previous refresh time before recording the new one, so the header
				// tells when the list was last refreshed.
				lv_topic_dynmic.setRefreshTime(strTimeLastResh);
				lastTime = System.currentTimeMillis();
				strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
				// Page 0 makes onPostExecute replace replyArray instead of appending to it.
				page = 0;
				getRefreshData(bundle);
			}
			@Override
			public void onLoadMore() {
				// Example: page 2 with total 3 gives 3 >= 3, so no further page exists and only
				// the dialog is shown.
				if (page + 1 >= total) {
					new AlertDialog.Builder(thisActivity)
							.setMessage("已经达到最后一页")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
					lv_topic_dynmic.stopLoadMore();
					return;
				}
				if (Utils.isNetWorkAvailable(thisActivity)) {
					// Incremented before the request; onPostExecute steps it back if the request
					// fails.
					page += 1;
					getRefreshData(bundle);
				} else {
					// Offline, the indicator stops and page is left unchanged.
					lv_topic_dynmic.stopLoadMore();
				}
			}
		});	
	}

	/**
	 * Fetches the current page off the main thread; onPostExecute then merges the result into
	 * replyArray and updates the list, placeholder and wait views.
	 */
	public void getRefreshData(final Bundle bundle) {
		new AsyncTask<Void, Void, Void>(){
			public JSONObject jsonObject;
			public AppProgressDialog waitdialog;
			@Override
			protected void onPreExecute() {
				waitdialog = Utils.showWait(thisActivity);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// page is zero-based and total is the page count. When this returns early,
				// jsonObject stays null, so onPostExecute stops the indicators, steps page back
				// and ends in its catch.
				if (page + 1 > total && page != 0) {
					return null;
				}
				Transceiver transceiver = new Transceiver();
				FormBody.Builder builder = transceiver.getFormBodyBuilder();
				try {
					DataSave dataSave = DataSave.getDataSave();
					// Session values are read from DataSave on every request and sent with the
					// page number.
					builder.add("sid", dataSave.Load_String("sid"));
					builder.add("code", dataSave.Load_String("code"));
					builder.add("btime", dataSave.Load_String("btime"));
					builder.add("page", page+"");
					// A "userid" in the bundle selects the stranger endpoint; otherwise the stored
					// uid is sent to the joined-posts endpoint.
					if (bundle != null && bundle.getString("userid") != null) {
						builder.add("strangid", bundle.getString("userid"));
						jsonObject = transceiver.getBbsJSONObject("GetTopicByStrangerId", builder);
					} else {
						builder.add("userid", dataSave.Load_String("uid"));
						jsonObject = transceiver.getBbsJSONObject("GetMyJoinPosts", builder);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Utils.hideWait(waitdialog);
				JSONArray newArray;
				lv_topic_dynmic.stopRefresh();
				lv_topic_dynmic.stopLoadMore();
				// Rolls back the increment from onLoadMore. Example: loading page 1 fails, so page
				// returns to 0 and the next load-more asks for page 1 again.
				if ((jsonObject == null || jsonObject.optInt("error") != 0) && page > 0) {
					page--;
				}
				try {
					if (jsonObject == null) {
						Utils.showMessage(thisActivity, "网络连接失败");
					} else if (jsonObject.optInt("error") == 0) {
						// The page count is refreshed from each successful response.
						total = jsonObject.optInt("total");
						Utils.printLog("rep", jsonObject.toString());
						// The two endpoints return their rows under different keys.
						if (bundle != null && bundle.getString("userid") != null) {
							newArray = jsonObject.optJSONArray("list");
						} else {
							newArray = jsonObject.optJSONArray("actor");
						}
						// The reset comes before the empty check, so a refresh that returns
						// nothing still clears the old rows.
						if (page == 0) {
							replyArray = new JSONArray();
						}
						// For an empty page, notifying the adapter removes the cleared rows, and
						// the list is hidden on page 0.
						if (newArray == null || newArray.length() < 1) {
							lv_topic_dynmic.stopRefresh();
							lv_topic_dynmic.stopLoadMore();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							waitLayout.setVisibility(View.INVISIBLE);
							if ((replyArray == null || replyArray.length() <= 1) && isFirst) {
								view.findViewById(R.id.myNolist).setVisibility(View.VISIBLE);
								isFirst = false;
							}
							if (page == 0) {
								lv_topic_dynmic.setVisibility(View.INVISIBLE);
							}
							// This return skips the final GONE, so waitLayout stays INVISIBLE on
							// this path.
							return;
						}
						for (int i = 0; i < newArray.length(); i++) {
							try {
								replyArray.put(newArray.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						lv_topic_dynmic.setVisibility(View.VISIBLE);
						view.findViewById(R.id.myNolist).setVisibility(View.GONE);
						parseData();
					} else {
						Utils.showMessage(thisActivity,
								jsonObject.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				waitLayout.setVisibility(View.GONE);
			}
		}.execute();
	}
	/**
	 * Creates the adapter on the first successful page 0 and only notifies it after that.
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
	 * Builds the text as f_typename followed by a placeholder word for each flag greater than
	 * zero, then covers each word with its icon through an ImageSpan. Each flag must be a decimal
	 * string, or Integer.parseInt throws. Example: "A" with attachment "1", digest "0" and help
	 * "2" gives "A f_attachment f_help", with two icons.
	 */
	private void showMyTextView(String f_typename, TextView textView, String digest, String help, String attachment){
		StringBuilder stringBuilder=new StringBuilder(f_typename);
		Drawable drawable_digest = getActivity().getResources().getDrawable(R.drawable.icon_main_topic_digest);
        drawable_digest.setBounds(0, 0, drawable_digest.getIntrinsicWidth(), drawable_digest.getIntrinsicHeight());
        Drawable drawable_help = getActivity().getResources().getDrawable(R.drawable.icon_main_topic_help);
        drawable_help.setBounds(0, 0, drawable_help.getIntrinsicWidth(), drawable_help.getIntrinsicHeight());
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.icon_main_topic_attachment);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if(Integer.parseInt(attachment) > 0){
        	stringBuilder.append(" ").append("f_attachment");
        }
        if(Integer.parseInt(digest) > 0){
        	stringBuilder.append(" ").append("f_digest");
        }
        if(Integer.parseInt(help) > 0){
        	stringBuilder.append(" ").append("f_help");
        }
        SpannableString spannableString = new SpannableString(stringBuilder);
        if (Integer.parseInt(digest) > 0) {

        	// Adding 1 skips the leading space, so the span covers only the word. Example: in "A
        	// f_digest", indexOf gives 1, so the span runs from 2 to 1 + 9 = 10.
        	spannableString.setSpan(new ImageSpan(drawable_digest,ImageSpan.ALIGN_BASELINE),
        		             stringBuilder.indexOf(" f_digest")+1, stringBuilder.indexOf(" f_digest")+new String(" f_digest").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Integer.parseInt(help) > 0) {
        	spannableString.setSpan(new ImageSpan(drawable_help,ImageSpan.ALIGN_BASELINE),
       		             stringBuilder.indexOf(" f_help")+1, stringBuilder.indexOf(" f_help")+new String(" f_help").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      	
        }
        if (Integer.parseInt(attachment) > 0) {
        	spannableString.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE),
        		             stringBuilder.indexOf(" f_attachment")+1, stringBuilder.indexOf(" f_attachment")+new String(" f_attachment").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        }
        textView.setText(spannableString);
	}
	
	/**
	 * Adapts replyArray to rows; item and id are both the index into replyArray.
	 */
	public class MyPublishedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replyArray.length();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Reuses the recycled row's holder to skip repeated inflation and view lookups.
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.activity_mytopic_listitem, null);
				holder.topic = (TextView) view.findViewById(R.id.tv_obj_mytopic_listitem_topic);
				holder.rnum = (TextView) view.findViewById(R.id.tv_obj_mytopic_listitem_rnum);
				holder.area = (TextView) view.findViewById(R.id.tv_obj_mytopic_listitem_area);
				holder.rtime = (TextView) view.findViewById(R.id.tv_obj_mytopic_listitem_rtime);
				holder.tv_looks = (TextView)view.findViewById(R.id.tv_obj_mytopic_listitem_looks);
				holder.topic_menu = (LinearLayout)view.findViewById(R.id.topic_menu);
				holder.topic_edit = (ImageView)view.findViewById(R.id.topic_edit);
				holder.topic_del = (ImageView)view.findViewById(R.id.topic_del);
				holder.tv_topic_menuImg = (ImageView)view.findViewById(R.id.tv_topic_menuImg);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Listeners are set again on every bind, so a recycled row acts on its current jsonObj
			// and holder.
			final JSONObject jsonObj = replyArray.optJSONObject(position);
			holder.topic.setText(jsonObj.optString("f_title"));
			holder.area.setText(jsonObj.optString("f_typename"));
			holder.rnum.setText(" " + jsonObj.optString("f_reviews"));
			holder.rtime.setText(Utils.parseTimeToHourFromNow(jsonObj.optLong("f_timefield")));
			holder.tv_looks.setText(jsonObj.optString("f_views"));
			holder.tv_topic_menuImg.setVisibility(View.GONE);
			holder.tv_topic_menuImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder.topic_menu.getVisibility() == View.GONE){
						holder.tv_topic_menuImg.setImageResource(R.drawable.top_click);
						holder.topic_menu.setVisibility(View.VISIBLE);
						// Setting the same LayoutParams again asks the fragment's root view to lay
						// out again after the menu's visibility changes.
						ViewGroup.LayoutParams layoutParams = UserOtherTopicOfReplied.this.view.getLayoutParams();
						UserOtherTopicOfReplied.this.view.setLayoutParams(layoutParams);
					}else{
						holder.tv_topic_menuImg.setImageResource(R.drawable.top_noclick);
						holder.topic_menu.setVisibility(View.GONE);
						ViewGroup.LayoutParams layoutParams = UserOtherTopicOfReplied.this.view.getLayoutParams();
						UserOtherTopicOfReplied.this.view.setLayoutParams(layoutParams);
					}
				}
			});
			holder.topic_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The left button confirms the deletion; the right button does nothing and
					// closes the dialog.
					new TwoBtnTitleDialog(thisActivity, "提示", "确定要删除该回复吗？", "确定", "取消", true, new TwoBtnTitleDialog.Callback(){
						@Override
						public void leftBtnListener() {
							holder.tv_topic_menuImg.setImageResource(R.drawable.top_noclick);
							holder.topic_menu.setVisibility(View.GONE);
							// Deletes by the row's f_rid; on success it reloads from page 0, so
							// the list shows the server's state after the deletion.
							new DelTask(thisActivity, "review", jsonObj.optString("f_rid"),new DelTask.DelCallBack(){
								@Override
								public void onSuccess(String msg) {
									Utils.showMessageToast(thisActivity, msg);
									page = 0;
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
						}}).show();
				}
			});
			holder.topic_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.showMessage(thisActivity, "edit");
				}
			});
			return view;
		}
	}
	/**
	 * Holds one row's child views; it is stored as the row's tag so they can be reused.
	 */
	public class ViewHolder {
		public TextView area;
		public TextView topic;
		public TextView rnum;
		public TextView rtime;
		public TextView tv_looks;
		public LinearLayout topic_menu;
		public ImageView topic_edit,topic_del;
		public ImageView tv_topic_menuImg;
	}
}
