/*
 * Lists the user's gift exchange records, with pull-to-refresh, paging and a confirm-receipt
 * action. Every request goes through getData or doSureGetTask, which send the stored uid, sid,
 * code and btime, and each reply returns to finishExecute with a tag: 200 for the first load, 201
 * for refresh, 202 for the next page and DO_SURE_GET for a confirmation. Replies to 200 and 201
 * replace the adapter's array, a 202 reply is appended to it, and a confirmation triggers a fresh
 * load of page 0. Tapping a row opens UserIntegralExDetailActivity with that record's id and
 * flags.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class UserIntegralRecordFragment extends Fragment implements IbaybyTask.IbabyTaskListener {

	private XListView xlistview;
	private ListAdapter adapter;
	/**
	 * Zero-based index of the most recently requested page; load-more advances it, refresh resets
	 * it, and a failed 202 reply rolls it back.
	 */
	private int page = 0;
	/**
	 * Taken from the "total" field of a first-page reply and compared against page + 1 to detect
	 * the last page.
	 */
	private int total = 0;
	private LayoutInflater inflater;
	private Activity thisActivity;
	/**
	 * Tag for confirm-receipt replies; it is kept apart from the list tags 200–202 so
	 * finishExecute can tell them apart.
	 */
	private final static int DO_SURE_GET = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		thisActivity = getActivity();
		View rootview = inflater.inflate(R.layout.fragement_user_integral_record, null);
		xlistview = (XListView) rootview.findViewById(R.id.xlistview);
		adapter = new ListAdapter();
		xlistview.setAdapter(adapter);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is shifted down by one before it indexes the data, so row 1
				// reads index 0; an index out of range throws JSONException, which is caught
				// below.
				position--;
				try {
					JSONObject json = adapter.getData().getJSONObject(position);
					String f_id = json.optString("f_id");
					String f_flag = json.optString("f_flag");
					Intent intent = new Intent(thisActivity, UserIntegralExDetailActivity.class);
					intent.putExtra("f_id", f_id);
					intent.putExtra("f_flag", f_flag);
					intent.putExtra("flag_r", json.optString("flag_r"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 0;
				getData(page, 201);
			}

			@Override
			public void onLoadMore() {
				// With total 3 and page 2, 2 + 1 >= 3, so no request is sent and the dialog
				// reports the last page.
				if (page + 1 >= total) {
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
					ad.setMessage("已经达到最后一页")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
					xlistview.stopLoadMore();
					return;
				}
				if (Utils.isNetWorkAvailable(getActivity())) {
					// page is advanced only when a request actually goes out; if that 202 request
					// then fails, finishExecute decrements it again.
					page++;
					getData(page, 202);
				} else {
					xlistview.stopLoadMore();
				}
			}
		});
		getData(0, 200);// 获取数据
		return rootview;
	}

	private void getData(int page, int tag) {
		// The list is per user, so the session values saved in DataSave go along with each page
		// request.
		DataSave save = DataSave.getDataSave();
		FormBody.Builder param = new FormBody.Builder();
		param.add("page", page + "");
		param.add("userid", save.Load_String("uid"));
		param.add("sid", save.Load_String("sid"));
		param.add("code", save.Load_String("code"));
		param.add("btime", save.Load_String("btime"));
		IbaybyTask myTask = new IbaybyTask(getActivity(), "GetGiftRecordList", param, tag);
		myTask.showDialog(1);
		myTask.setListener(this);
		myTask.execute();
	}

	/**
	 * 确认收货
	 */
	private void doSureGetTask(String pid, int tag) {
		DataSave save = DataSave.getDataSave();
		FormBody.Builder param = new FormBody.Builder();
		param.add("userid", save.Load_String("uid"));
		param.add("pid", pid);
		param.add("sid", save.Load_String("sid"));
		param.add("code", save.Load_String("code"));
		param.add("btime", save.Load_String("btime"));
		IbaybyTask myTask = new IbaybyTask(getActivity(), "AffirmReceiptGift", param, tag);
		myTask.showDialog(1);
		myTask.setListener(this);
		myTask.execute();
	}

	@Override
	public void finishExecute(JSONObject result, int tag) {
		// Both indicators are stopped whatever the tag, so a refresh or load-more spinner never
		// stays open after a reply, error or not.
		xlistview.stopLoadMore();
		xlistview.stopRefresh();
		int error = result.optInt("error");
		if (error == 1) {
			// Undoes the increment from onLoadMore, so the next attempt asks for the same page
			// again; page 0 is never decremented.
			if (tag == 202 && page > 0) {
				page--;
			}
			return;
		}
		switch (tag) {
			case 200:
			case 201:
				if (error == 0) {
					total = result.optInt("total");
					JSONArray array = result.optJSONArray("list");
					adapter.setData(array);
					// Setting the adapter again makes the list redraw with the replaced array.
					xlistview.setAdapter(adapter);
				}
				break;
			case 202:
				JSONArray array = result.optJSONArray("list");
				// The new page is joined onto the rows already shown; 10 existing rows plus a
				// 10-row page give 20 rows.
				JSONArray newArray = Utils.joinJSONArray(adapter.getData(), array);
				adapter.setData(newArray);
				adapter.notifyDataSetChanged();
				break;
			case DO_SURE_GET:
				Utils.showMessageToast(thisActivity, result.optString("msg"));
				// Reloads from page 0 so the confirmed record's status and button match the
				// server.
				getData(0, 200);
				break;
			default:
				break;
		}
	}

	public class ListAdapter extends BaseAdapter {
		/**
		 * getData returns this same reference, so the append step reads the rows currently on
		 * screen.
		 */
		public JSONArray arr = new JSONArray();

		private ListAdapter() {
		}

		public JSONArray getData() {
			return arr;
		}

		/**
		 * The array passed in becomes the adapter's data by reference, so later changes to it show
		 * up in the list.
		 */
		public void setData(JSONArray arr) {
			this.arr = new JSONArray();
			this.arr = arr;
		}

		@Override
		public int getCount() {
			return arr.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view and holder are built only when there is no recycled view; otherwise
			// the holder is taken from the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_for_user_integral_ex_record, null);
				holder.f_timefield = (TextView) convertView.findViewById(R.id.f_timefield);
				holder.f_fortune = (TextView) convertView.findViewById(R.id.f_fortune);
				holder.f_prestige = (TextView) convertView.findViewById(R.id.f_prestige);
				holder.flag_r = (TextView) convertView.findViewById(R.id.flag_r);
				holder.f_name = (TextView) convertView.findViewById(R.id.f_name);
				holder.sure_get = (TextView) convertView.findViewById(R.id.sure_get);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final JSONObject json = arr.getJSONObject(position);
				String timefield = json.optString("f_timefield");
				// The raw f_timefield value is turned into display text by Utils.getStrTimeYear
				// before it is shown.
				timefield = Utils.getStrTimeYear(timefield);
				holder.f_timefield.setText(timefield);
				holder.flag_r.setText(json.optString("flag_r"));
				holder.f_fortune.setText(json.optString("f_fortune") + "分");
				holder.f_prestige.setText(json.optString("f_prestige") + "朵");
				holder.f_name.setText(json.optString("f_name"));
				Utils.asyncImageLoad(json.optString("f_picurl"), holder.img, null, 0);
				// Only records whose f_flag is "4" get the confirm button; the else branch hides
				// it, because a recycled row may still show it from an earlier record.
				if (json.optString("f_flag").equals("4")) {
					holder.sure_get.setVisibility(View.VISIBLE);
					holder.sure_get.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TwoBtnTitleDialog twoBtnTitleDialog = new TwoBtnTitleDialog(
									thisActivity, "确认收货",
									json.optString("f_name"), "确认", "取消", true,
									new TwoBtnTitleDialog.Callback() {
										@Override
										public void leftBtnListener() {//确认
											// The left button confirms, sending this record's f_id
											// to AffirmReceiptGift, and the reply returns under
											// DO_SURE_GET.
											doSureGetTask(json.optString("f_id"), DO_SURE_GET);
										}

										@Override
										public void rightBtnListener() {//取消
										}
									});
							twoBtnTitleDialog.show();

						}
					});
				} else {
					holder.sure_get.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setTag(holder);
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView f_name, f_timefield, f_fortune, f_prestige, flag_r;
		public ImageView img;
		public TextView sure_get;
	}
}
