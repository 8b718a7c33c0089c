/*
 * Requests a weekly article list and shows it two entries per row. onLoader finds the ListView and
 * calls disList. When a network is available, disList sends an IbaybyTask for GetWeekly0428 with
 * the saved province, and this activity acts as the listener. finishExecute takes the reply,
 * merges the first three sub-arrays of "info" into array, and only then attaches a ZQListAdapter.
 * Tapping an entry in a row opens YunKnowledgeActivityInfo for that entry.
 */
package cn.taldabex.music.ui.old.music.Knowledge;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;

import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 孕期表界面
 *
 */

public class KnowledgeActivity extends BasicActivity implements IbaybyTask.IbabyTaskListener {


	private JSONArray array;
	private ListView listView_zq;
	private ZQListAdapter zqAdapter;
	/**
	 * Request code passed to the task and checked in finishExecute to pick out this reply.
	 */
	private int CODE = 0;

	public void disList() {
		if (Utils.isNetWorkAvailable(thisActivity)) {
			DataSave save = DataSave.getDataSave();
			FormBody.Builder builder = new FormBody.Builder();
			// add参数

			builder.add("nPro", save.Load_Int("province")+"");
			// The province is read as an int and appended to an empty string, since the form body
			// takes string values.
			IbaybyTask taldabex = new IbaybyTask(thisActivity,
					"GetWeekly0428", builder, CODE);
			// listener
			taldabex.setListener(this);
			// instance URL
			taldabex.setURL("music");
			// showDialog
			taldabex.showDialog(1);
			// http Request call
			taldabex.execute();

		} else {
			Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
		}

	}

	public void ZQlistItem() {
		zqAdapter = new ZQListAdapter();
		listView_zq.setAdapter(zqAdapter);

	}

	@Override
	public int getLayout() {
		return R.layout.knowledge_view;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget top = new TopWidget(thisActivity);
		top.hidePostInvidition();
		top.setTitle("孕期表");
		return top;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}



	@Override
	public void onLoader() {
		findbyId();
		disList();
	}

	private void findbyId() {
		listView_zq = (ListView) thisActivity.findViewById(R.id.zq_list);
	}

	@Override
	public void finishExecute(JSONObject json, int code) {
		// Replies carrying any other code are ignored.
		if (code == CODE) {
			array = json.optJSONArray("info");
			// With no info array, or an empty one, the method returns before any adapter is set,
			// so the list stays empty.
			if (array == null || array.length() == 0) {
				return;
			}
			// info is read as nested arrays: sub-arrays 0, 1 and 2 are passed through
			// Utils.joinJSONArray two at a time, and the adapter then reads the result as one list
			// of entries.
			array = Utils.joinJSONArray(Utils.joinJSONArray(array.optJSONArray(0), array.optJSONArray(1)),array.optJSONArray(2));

			// A new adapter is created and attached after each reply that gets this far.
			ZQlistItem();
		}
	}

	public class ZQListAdapter extends BaseAdapter {

		public int getCount() {
			// Each row holds two entries, rounded up: 7 entries give 7/2 + 7%2 = 3 + 1 = 4 rows,
			// and the last row has one entry.
			return array.length() / 2 + array.length() % 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(thisActivity).inflate(
						R.layout.knowledge_zq_cell, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);

				holder.zq_title1 = (TextView) convertView
						.findViewById(R.id.zq_title);
				holder.zq_title2 = (TextView) convertView
						.findViewById(R.id.zq_top_img);

				holder.imageView_play_anim = (ImageView) convertView.findViewById(R.id.imageView_play_anim);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row position shows entries 2*position and 2*position+1; for row 3 these are entries
			// 6 and 7.
			final JSONObject item = array.optJSONObject(position * 2);
			final JSONObject item1 = array.optJSONObject(position * 2 + 1);
			// Rows 0, 6 and 14 start a section, so they show a heading and the image. Every other
			// row hides both, which also resets recycled views.
			if (position == 0) {
				holder.title.setText("孕早期注意事项");
				holder.title.setVisibility(View.VISIBLE);
				holder.imageView_play_anim.setVisibility(View.VISIBLE);
			} else if (position == 6) {
				holder.title.setText("孕中期注意事项");
				holder.title.setVisibility(View.VISIBLE);
				holder.imageView_play_anim.setVisibility(View.VISIBLE);
			} else if (position == 14) {
				holder.title.setText("孕晚期注意事项");
				holder.title.setVisibility(View.VISIBLE);
				holder.imageView_play_anim.setVisibility(View.VISIBLE);
			} else {
				holder.title.setVisibility(View.GONE);
				holder.imageView_play_anim.setVisibility(View.GONE);
			}
			holder.zq_title1.setText(item.optString("f_title"));
			// the last row has no second entry when the count is odd
			holder.zq_title2.setText(item1 == null ? "" : item1.optString("f_title"));

			// The listeners capture this row's item and item1, so they are set again on every bind
			// to replace the listeners of a recycled view.
			holder.zq_title1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					// Both listeners send the same extras: isWeekly set to true, the entry's f_id
					// as aid and its f_title as title.
					mIntent.putExtra("isWeekly", true);
					mIntent.putExtra("aid", item.optString("f_id"));
					mIntent.putExtra("title", item.optString("f_title"));
					mIntent.setClass(thisActivity, YunKnowledgeActivityInfo.class);
					thisActivity.startActivity(mIntent);
				}
			});
			holder.zq_title2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap is ignored when the row has no second entry.
					if (item1 == null) {
						return;
					}
					Intent mIntent = new Intent();
					mIntent.putExtra("isWeekly", true);
					mIntent.putExtra("aid", item1.optString("f_id"));
					mIntent.putExtra("title", item1.optString("f_title"));
					mIntent.setClass(thisActivity, YunKnowledgeActivityInfo.class);
					thisActivity.startActivity(mIntent);
				}
			});
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView title;
		public TextView zq_title1;
		public TextView zq_title2;
		public ImageView imageView_play_anim;

	}

}
