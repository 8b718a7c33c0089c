/*
 * Lists every tool name in ToolsIndexFragment.str with a checkbox that turns the tool on or off.
 * The on/off state lives in DataSave under the tool's name. Each click there also sets
 * ToolsIndexFragment.isChanged so the tools index knows the set has changed. onLoader must obtain
 * dbHelper before the adapter binds any row, since getView reads it.
 */
package cn.taldabex.music.Tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;

import java.util.ArrayList;
import java.util.List;

public class ToolSetActivity extends BasicActivity {
	private ListView listView;
	private DataSave dbHelper;

	/**
	 * A static list that collects the CheckBox of each inflated row and is cleared when this
	 * activity is destroyed.
	 */
	public static List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	private void initListView() {
		this.listView = (ListView) this.thisActivity
				.findViewById(R.id.ToolSetList);
		this.listView.setDividerHeight(0);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		// The collected checkboxes belong to this activity's rows, so the static list is emptied
		// when the activity is destroyed.
		ToolSetActivity.checkBoxes.clear();
		super.onDestroy();
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget mTopWidget = new TopWidget(this.thisActivity);
		mTopWidget.hideMusicIcon();
		mTopWidget.hidePostInvidition();
		mTopWidget.setTitle("工具设置");
		return mTopWidget;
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
		initListView();
		this.dbHelper = DataSave.getDataSave();

		SettingsAdapter adapter = new SettingsAdapter();
		this.listView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public int getLayout() {
		return R.layout.tool_set_activity;
	}

	/**
	 * One row per entry of ToolsIndexFragment.str, and the row index doubles as the index into
	 * that array. getItem and getItemId return no real data, so the adapter is used only through
	 * getView.
	 */
	class SettingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ToolsIndexFragment.str.length;
		}

		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final ItemViewHolder holder;
			// Only a freshly inflated row adds its checkbox to checkBoxes. A recycled row reuses
			// the holder stored in its tag, so each row view's checkbox is added once.
			if (arg1 == null) {
				holder = new ItemViewHolder();
				arg1 = LayoutInflater.from(ToolSetActivity.this.thisActivity)
						.inflate(R.layout.tool_listview_item, null);
				holder.title = ((TextView) arg1.findViewById(R.id.musicName));
				holder.checkBox = ((CheckBox) arg1.findViewById(R.id.checkBox1));
				ToolSetActivity.checkBoxes.add(holder.checkBox);
				arg1.setTag(holder);
			} else {
				holder = (ItemViewHolder) arg1.getTag();
			}

			holder.title
					.setText(ToolsIndexFragment.str[arg0]);

			// a stored flag of 1 means the tool is switched off
			if (ToolSetActivity.this.dbHelper
					.Load_Int(ToolsIndexFragment.str[arg0]) == 1) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}

			// The listener is replaced on every bind, so a recycled row acts on its current arg0
			// and not on the row it first showed. A checked box removes the stored flag, which
			// turns the tool back on. An unchecked box stores 1, which turns it off.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ToolsIndexFragment.isChanged = true;
					if (holder.checkBox.isChecked()) {
						ToolSetActivity.this.dbHelper
								.CleanData(ToolsIndexFragment.str[arg0]);
					} else {
						ToolSetActivity.this.dbHelper.Save_Int(1, ToolsIndexFragment.str[arg0]);
					}
				}
			});

			return arg1;
		}
	}

	class ItemViewHolder {
		TextView title;

		CheckBox checkBox;

		ItemViewHolder() {
		}
	}
}
