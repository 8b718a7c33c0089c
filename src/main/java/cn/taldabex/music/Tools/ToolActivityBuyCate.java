/*
 * Shows a two-pane category browser: top-level categories on the left and the selected category's
 * children on the right. onLoader binds the lists and runs one CategoryLoadTask, whose reply fills
 * categoryArray, attaches a CategoryAdapter and shows the first category's children. Tapping a
 * left tab restyles the tabs through tabHolders, records selectedPosition and points childArray at
 * that category's children, which the single ChildAdapter reads on each notify. Tapping a child
 * opens ToolActivityBuy with the child's id and name as extras.
 */
package cn.taldabex.music.Tools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivityBuyCate extends BasicActivity {

	private ListView categoryList;
	private ListView childList;

	/**
	 * Top-level categories from the reply's info array; each entry carries its own child array.
	 */
	private JSONArray categoryArray;
	/**
	 * Points at the child array of the selected category; ChildAdapter reads it on every getCount
	 * and getView.
	 */
	private JSONArray childArray;

	/**
	 * Created once and then only notified, since the load task and tab taps both change what it
	 * shows through childArray.
	 */
	private ChildAdapter childAdapter;
	/**
	 * Holds the latest tab holder for each position, so a tap can reset all tabs' styles before
	 * highlighting the tapped one.
	 */
	private List<TabHolder> tabHolders = new ArrayList<>();

	private void initViews() {
		categoryList = (ListView) thisActivity.findViewById(R.id.category_list_view);
		childList = (ListView) thisActivity.findViewById(R.id.child_list_view);
		categoryList.setDividerHeight(0);
		childList.setDividerHeight(0);
	}

	@Override
	public int getLayout() {
		return R.layout.tool_activity_buycate;
	}

	@Override
	public void onLoader() {
		initViews();
		prepareData();
		new CategoryLoadTask().execute();
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.initDefault();
		topWidget.setTitle("妈妈必备");
		return topWidget;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

	private void prepareData() {
	}

	class CategoryHolder {
		ImageView icon;
		TextView name;
		TextView count;
	}

	/**
	 * Keeps a tab's text view so a tap can restyle tabs other than the tapped one.
	 */
	class TabHolder {
		TextView name;
	}

	private class CategoryAdapter extends BaseAdapter {
		/**
		 * One drawable shared by whichever tab is highlighted.
		 */
		private ColorDrawable selectedBackground = new ColorDrawable(Color.WHITE);
		/**
		 * Lives in the adapter, so the new adapter made after each category load starts back at 0.
		 */
		private int selectedPosition = 0;

		public CategoryAdapter() {
		}

		@Override
		public int getCount() {
			if (categoryArray != null) return categoryArray.length();
			else return 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// Tab views are inflated fresh on every call and convertView is not reused, so each
			// holder belongs to one new view.
			final TabHolder holder = new TabHolder();
			convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_shop_category, null);
			holder.name = (TextView) convertView.findViewById(R.id.tab_name);

			final JSONObject categoryObj = categoryArray.optJSONObject(position);
			holder.name.setText(categoryObj.optString("cate_name"));
			while (tabHolders.size() <= position) tabHolders.add(holder);
			// Replaces any older holder for this position, since the tab view is rebuilt whenever
			// the list redraws it.
			tabHolders.set(position, holder);

			// The selected position starts at 0 to match onPostExecute, which loads the first
			// category's children.
			if (position == selectedPosition) {
				holder.name.setBackground(selectedBackground);
				holder.name.setTextColor(Color.parseColor("#f26685"));
			} else {
				holder.name.setBackgroundResource(R.drawable.shap2);
				holder.name.setTextColor(Color.parseColor("#525252"));
			}

			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reset every tab, then highlight the tapped one and show its children.
					for (int i = 0; i < tabHolders.size(); i++) {
						TabHolder holder1 = tabHolders.get(i);
						holder1.name.setBackgroundResource(R.drawable.shap2);
						holder1.name.setTextColor(Color.parseColor("#525252"));
					}
					holder.name.setBackground(selectedBackground);
					holder.name.setTextColor(Color.parseColor("#f26685"));
					selectedPosition = position;
					// A category without a child array gives null, which ChildAdapter shows as an
					// empty list.
					childArray = categoryObj.optJSONArray("child");
					if (childAdapter == null) {
						childAdapter = new ChildAdapter();
						childList.setAdapter(childAdapter);
					} else {
						childAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
	}

	private class ChildAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null or empty children give no rows, so getView never reads a null array.
			if (childArray == null || childArray.length() < 1) return 0;
			return childArray.length();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryHolder holder;
			if (convertView == null) {
				holder = new CategoryHolder();
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_shop_child_category, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}

			final JSONObject category = childArray.optJSONObject(position);
			holder.name.setText(category.optString("cate_name"));
			// The count falls back to "0" when a child has no count field.
			holder.count.setText("共" + category.optString("count", "0") + "件");
			AppUtils.loadImage(category.optString("cate_img"), holder.icon, null, 0);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The id falls back to 0 and the name to the default title; ToolActivityBuy
					// shows a message when it receives id 0.
					int id = category.optInt("cate_id", 0);
					String name = category.optString("cate_name", "妈妈必备");
					Intent intent = new Intent(thisActivity, ToolActivityBuy.class);
					intent.putExtra("name", name);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

		JSONObject result;
		LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient(thisActivity);

			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			try {
				// The category request sends an empty form body.
				result = apiClient.requestJson("TbCategory", multipartEntity);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			AppUtils.dismissLoading(thisActivity, progressDialog);

			// Null means the request threw or returned nothing; a toast is shown and both lists
			// keep their previous content.
			if (this.result == null) {
				AppUtils.showToast(thisActivity, "网络异常，请稍后重试");
				return;
			}

			int error = this.result.optInt("error", 0);
			if (error != 0) {
				AppUtils.showToast(thisActivity, this.result.optString("msg", ""));
				return;
			}

			categoryArray = this.result.optJSONArray("info");

			// A fresh adapter resets selectedPosition to 0, matching the first category chosen
			// below.
			categoryList.setAdapter(new CategoryAdapter());

			// The first category is selected initially.
			JSONObject firstCategory = categoryArray == null ? null : categoryArray.optJSONObject(0);
			// Null when there are no categories or the first has no children, which ChildAdapter
			// shows as an empty list.
			childArray = firstCategory == null ? null : firstCategory.optJSONArray("child");
			if (childAdapter == null) {
				childAdapter = new ChildAdapter();
				childList.setAdapter(childAdapter);
			} else {
				childAdapter.notifyDataSetChanged();
			}
		}
	}
}
