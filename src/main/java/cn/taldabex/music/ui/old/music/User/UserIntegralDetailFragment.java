/*
 * Shows a paged list of point records fetched from the server. onCreateView starts the first page
 * request and sets up pull-to-refresh and pull-to-load-more on the XListView. getData sends the
 * saved session values and a page number to "GetMyJifenList", tagging the request as REFRESH or
 * LOADMORE. finishExecute receives the reply, records the page total, stops both list indicators,
 * and then either replaces the rows or appends to them. IntegralAdapter draws each JSON object as
 * a row showing a description, a signed amount and a date.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import cn.taldabex.music.R;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分详情
 */
public class UserIntegralDetailFragment extends Fragment implements
		IbaybyTask.IbabyTaskListener {

	private View view;
	private Activity thisActivity;
	private XListView xlistview;
	/**
	 * Zero-based page index, sent to the server as "p".
	 */
	private int page=0;
	/**
	 * Page count taken from the latest reply's "total" field, and updated even when that reply
	 * reports an error.
	 */
	private int total;
	private IntegralAdapter adapter;
	/**
	 * Rows shown so far, shared with the adapter: a refresh replaces it and a load-more appends to
	 * it.
	 */
	private JSONArray list;
	/**
	 * Tags passed to the task as pid and returned as Pid in finishExecute, which uses them to
	 * choose between replacing and appending.
	 */
	private static final int REFRESH=0,LOADMORE=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisActivity=getActivity();
		view = inflater.inflate(R.layout.user_integral_detailfragment, null);
		xlistview = (XListView) view.findViewById(R.id.xlistview);
		// Fires the first request before list and adapter are created; the reply is handled later
		// in finishExecute.
		getData(page, REFRESH);

		list = new JSONArray();
		adapter = new IntegralAdapter(list);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);//添加下拉刷新
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新
				page=0;
				getData(page, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// 获取更多
				if (page+1 >= total) {
					new AlertDialog.Builder(thisActivity)
							.setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
					xlistview.stopLoadMore();
				} else {
					// page is advanced only when a request will actually go out, so an offline
					// attempt does not skip a page.
					if (Utils.isNetWorkAvailable(thisActivity)) {
						page++;
						getData(page, LOADMORE);
					} else {
						xlistview.stopLoadMore();
					}
				}
			}
		});
		return view;
	}

	private void getData(int page, int pid) {
		DataSave dataSave = MusicApplication.INSTANCE.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", dataSave.Load_String("uid"));
		params.add("sid", dataSave.Load_String("sid"));
		params.add("code", dataSave.Load_String("code"));
		params.add("btime", dataSave.Load_String("btime"));
		params.add("p", page + "");
		IbaybyTask task = new IbaybyTask(getActivity(), "GetMyJifenList",
				params, pid);
		task.setListener(this);
		task.setURL("music");
		task.showDialog(1);
		task.execute();
	}

	@Override
	public void finishExecute(JSONObject result, int Pid) {
		int error = result.optInt("error");
		total=result.optInt("total");
		// Both indicators are stopped because either gesture may have started this request.
		xlistview.stopLoadMore();
		xlistview.stopRefresh();
		// Only error 1 aborts; any other value goes on to the row update.
		if (error == 1) {
			Utils.showMessageToast(getActivity(), result.optString("msg"));
			return;
		}
		switch (Pid) {
			case REFRESH:
				JSONArray dataList=result.optJSONArray("list");
				// list now points at the server's array, so later load-more replies append onto
				// this array.
				list=dataList;
				adapter.setData(dataList);
				// Setting the adapter again rebinds the list to the fresh rows.
				xlistview.setAdapter(adapter);
				break;
			case LOADMORE:
				JSONArray ary = result.optJSONArray("list");
				// New items go after the existing ones: with 10 rows and 10 new items, they land
				// at indices 10 to 19. An item whose get throws is skipped.
				int indx=list.length();
				for (int i = 0; i < ary.length(); i++) {
					try {
						list.put(indx + i, ary.get(i));
					} catch (JSONException e) {
					}
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
                break;
		}
	}

	public class IntegralAdapter extends BaseAdapter{
		/**
		 * Starts empty so getCount works before any data arrives; null passed to the constructor
		 * or setData keeps the current array.
		 */
		public JSONArray jsonarr = new JSONArray();

		public IntegralAdapter(JSONArray jsonarr)
		{
			if (jsonarr != null)
			{
				this.jsonarr = jsonarr;
			}
		}

		public void setData(JSONArray jsonarr)
		{
			if (jsonarr != null)
			{
				this.jsonarr = jsonarr;
			}
		}

		@Override
		public int getCount() {
			return jsonarr.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return jsonarr.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.user_integralfragment_listitem, null);
			TextView info = (TextView)view.findViewById(R.id.num_info);
			TextView jifen = (TextView)view.findViewById(R.id.num_jifen);
			TextView time = (TextView)view.findViewById(R.id.time);
			View view1 = view.findViewById(R.id.item);
			info.setText(jsonarr.optJSONObject(position).optString("f_desc"));
			String jifenStr = jsonarr.optJSONObject(position).optString("f_amount");
			// Negative amounts are shown in blue with their own minus sign; zero and positive
			// amounts get a plus sign, so "5" shows as "+5" and "-3" as a blue "-3".
			if(Integer.parseInt(jifenStr)<0){
				jifen.setTextColor(thisActivity.getResources().getColor(R.color.blue));
				jifen.setText(jifenStr);
			}else{
				jifen.setText("+"+jifenStr);
			}
			String timeStr = jsonarr.optJSONObject(position).optString("f_timefield");
			// f_timefield is read as whole seconds and formatted as a date.
			time.setText(formatTime(Long.valueOf(Long.parseLong(timeStr))));
			// 隔行交替背景
			if(position%2==0){
				// Even rows are white and odd rows use item_bg, which gives alternating row
				// shading.
				view1.setBackgroundResource(R.color.white);
			}else{
				view1.setBackgroundColor(thisActivity.getResources().getColor(R.color.item_bg));
			}
			return view;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(Long time){
		String format = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Seconds are turned into milliseconds for Date, so 86400 becomes 86400000, one day after
		// the epoch, shown in the default time zone.
		return sdf.format(new Date(time * 1000L));
	}
}
