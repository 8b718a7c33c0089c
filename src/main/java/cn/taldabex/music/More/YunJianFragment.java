/*
 * Fetches one record by id from the GetPregnantByID API the first time the page becomes visible,
 * then shows its title, an expandable list of items, a grid of goods and an optional notice.
 * LoadTask posts in the background and keeps the reply in its result field. Back on the UI thread
 * it fills items and goodsIds, which both adapters read. The list and grid heights are set
 * explicitly from their measured rows, and the list is measured again whenever a row expands or
 * collapses.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class YunJianFragment extends Fragment{
	
	/**
	 * Request id sent to the API: the page argument plus five, set in onActivityCreated.
	 */
	private int page;
	
	private ListView listView;
	private GridView gridView; 
	private ImageView noticeImage; 
	private ScrollView scrollView;
	private TextView titleView; 
	
	/**
	 * items holds the list rows and goodsIds the grid entries; both stay null until a reply
	 * arrives and are replaced on each load.
	 */
	private JSONArray items;
	private JSONArray goodsIds;
	/**
	 * Number of extra 44 dp rows added to the list height each time it is measured; its default is
	 * 0.
	 */
	protected int heightOffset;
	
	Activity activity;
	
	private Bundle arguments;
	
	/**
	 * Set only when the reply had an items array, so a failed or item-less load is retried the
	 * next time the page becomes visible.
	 */
	private boolean loaded = false;
	
    /**
     * Shown in onPreExecute and dismissed in showResult, whether or not the request succeeded.
     */
    public LoadingDialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_yunjian_pageview, container, false);
		listView = (ListView) view.findViewById(R.id.yunjian_listview);
		listView.setDividerHeight(0);
		gridView = (GridView) view.findViewById(R.id.yunjian_gridView);
		
		titleView = (TextView) view.findViewById(R.id.yunjian_text_title);
		
		noticeImage = (ImageView) view.findViewById(R.id.zhuyishixiang);
		scrollView = (ScrollView) view.findViewById(R.id.yunjian_scrollView);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		arguments = getArguments();
		page = arguments.getInt("page");
		// For example, page 0 requests id 5 and page 3 requests id 8.
		page += 5;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each visible hint starts a new LoadTask until a load sets loaded to true.
		if (isVisibleToUser == true && loaded == false) {
			loadData();
		}
	}
	
	private void loadData(){
		// The empty string argument reaches fetchData, which does not read it.
		new LoadTask().execute(new String[]{""});
	}
	
	/**
	 * Caches the views of one list row so a recycled row skips findViewById.
	 */
	class MenuHolder{
		RelativeLayout mainMenu;
		TextView contentView;
		LinearLayout menuLayout;
		ImageView menuImage;
		TextView noticeView;
		TextView indexView;
	}
	
	class MenuAdapter extends BaseAdapter{
		/**
		 * List to measure again after a row is toggled.
		 */
		ListView listView;
		
		public MenuAdapter(ListView listView){
			this.listView = listView;
		}
		
		@Override
		public int getCount() {
			// No null check here: showResult creates this adapter only after items is known to be
			// non-null.
			return items.length();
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
			MenuHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.yunjian_frag_listview_item, null);
				holder = new MenuHolder();
				holder.mainMenu = (RelativeLayout) convertView.findViewById(R.id.yunjian_list_mainmenu);
				holder.contentView = (TextView) convertView.findViewById(R.id.yunjian_list_content);
				holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.yunjian_list_menu);
				// The menu starts collapsed only when the row is first inflated; a recycled row
				// keeps the visibility left by its last toggle.
				holder.menuLayout.setVisibility(View.GONE);
				holder.menuImage = (ImageView) convertView.findViewById(R.id.yunjian_list_menuImg);
				holder.noticeView = (TextView) convertView.findViewById(R.id.yunjian_list_shixiang);
				holder.indexView = (TextView) convertView.findViewById(R.id.yunjian_list_zhibiao);
				convertView.setTag(holder);
			}else{
				holder = (MenuHolder) convertView.getTag();
			}
			
			if(items!=null && items.length()!=0){
				JSONObject item = items.optJSONObject(position);
				holder.contentView.setText(item.optString("f_title"));
				final String indexStr = item.optString("f_index");
				final String noticeStr = item.optString("f_notice");
				// When the item has neither index nor notice text, the menu icon is hidden and no
				// expand toggle is attached.
				if(indexStr.length()==0 && noticeStr.length()==0){
					holder.menuImage.setVisibility(View.GONE);
				}else{
					holder.menuImage.setVisibility(View.VISIBLE);
					if(indexStr.length()!=0){
						holder.indexView.setVisibility(View.VISIBLE);
						// Listeners are set on every bind so they capture this position's strings,
						// not those of the row the view was recycled from.
						holder.indexView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("相应指标");	
								// Pipes act as line breaks: "a|b" is shown as two lines.
								builder.setMessage(indexStr.replace("|", "\n"));
								builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						});
					}else{
						holder.indexView.setVisibility(View.GONE);
					}
					
					if(noticeStr.length()!=0){
						holder.noticeView.setVisibility(View.VISIBLE);
						holder.noticeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("注意事项");	
								builder.setMessage(noticeStr.replace("|", "\n"));
								builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						});
					}else{
						holder.noticeView.setVisibility(View.GONE);
					}
					// Final copy so the click listener can reach this row's views.
					final MenuHolder menuHolder = holder;
					holder.mainMenu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(menuHolder.menuLayout.getVisibility() == View.GONE){
								menuHolder.menuLayout.setVisibility(View.VISIBLE);
							}else{
								menuHolder.menuLayout.setVisibility(View.GONE);
							}
							// Expanding or collapsing changes this row's height, so the whole list
							// is measured again to fit.
							adjustListHeight(listView,activity,heightOffset);
						}
					});
				}
			}
			return convertView;
		}
	}
	
	class GoodsHolder{
		ImageView icon;
		TextView label;
	}
	
	class GoodsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Zero cells when no goods_id array arrived.
			return goodsIds!=null ? goodsIds.length() : 0;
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
			GoodsHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.yunjian_gridview_item, null);
				holder = new GoodsHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.yunjian_gridview_img);
				holder.label = (TextView) convertView.findViewById(R.id.yunjian_gridview_text);
				convertView.setTag(holder);
			}else{
				holder = (GoodsHolder) convertView.getTag();
			}
			
			// A missing or non-numeric entry gives optInt's 0, which maps to the same icon and
			// label as id 0.
			int id = 0;
			if(goodsIds==null || goodsIds.length()==0){
				holder.icon.setVisibility(View.GONE);
				holder.label.setVisibility(View.GONE);
			}
			else{
				id = goodsIds.optInt(position);
				holder.icon.setVisibility(View.VISIBLE);
				holder.label.setVisibility(View.VISIBLE);
			}
			
			// Any id outside 0 to 9 falls back to goods_0 and the id 0 label through each switch's
			// default.
			holder.icon.setImageResource(getGoodsIconRes(id));
			holder.label.setText(getCardName(id));
			
			return convertView;
		}
	}

	/**
	 * onPreExecute runs on the UI thread, fetchData in the background, then showResult back on the
	 * UI thread.
	 */
	class LoadTask extends AsyncTask{
		
		ApiClient apiClient;
		JSONObject result;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the background work starts.
			apiClient = new ApiClient(getActivity());
			loadingDialog = AppUtils.showLoadingDialog(getActivity());
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchData((String[]) params);
		}
		
		/**
		 * Posts the id as a multipart form field and stores the parsed reply in result; any
		 * exception is printed and leaves result null. The return value is always null.
		 */
		protected String fetchData(String ... par){
			
			MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				params.addPart("id", new StringBody(""+page));
				result = apiClient.post("GetPregnantByID", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The passed value is always null; showResult reads the result field instead.
			showResult((String)result);
		}

		protected void showResult(String json){
			super.onPostExecute(json);
			// The scroll view and dialog are handled before the null check, so a failed request
			// still hides the dialog and shows the page without data.
			scrollView.setVisibility(View.VISIBLE);
			 AppUtils.dismissLoadingDialog(getActivity(),loadingDialog);
			if(result==null){
				return;
			}
			items = result.optJSONArray("items");
			goodsIds = result.optJSONArray("goods_id");
			String title = result.optString("f_title");
			titleView.setText(title);
			// loaded is set only here, so a reply without items is fetched again on the next
			// visible hint.
			if(items!=null){
				MenuAdapter adapter = new MenuAdapter(listView);
				listView.setAdapter(adapter);
				adjustListHeight(listView,getActivity(),heightOffset);
				loaded = true;
			}
			if(goodsIds!=null){
				GoodsAdapter goodsAdapter = new GoodsAdapter();
				gridView.setAdapter(goodsAdapter);
				adjustGridHeight(gridView);
			}
			
			// The notice icon shows only if the trimmed text has at least two characters.
			final String notice = result.optString("f_notice").trim();
			if(notice!=null && notice.length()>1){
				noticeImage.setVisibility(View.VISIBLE);
			}
			else{
				noticeImage.setVisibility(View.GONE);
			}
			// The listener is set even when the icon is hidden; it opens a dialog with pipes
			// turned into line breaks and text that scrolls.
			noticeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
					dialog.setContentView(R.layout.more_yunjian_notice);
					TextView text = (TextView) dialog.findViewById(R.id.yunjian_textNotice);
					text.setText(notice.replace("|", "\n"));
					text.setMovementMethod(ScrollingMovementMethod.getInstance());
					dialog.show();
				}
			});
			
		}
	}
	
	/**
	 * Maps a goods id to its label; id 0 and any unknown id share one label, and some labels keep
	 * their surrounding spaces.
	 */
	private static String getCardName(int id) {
		String string;
		switch (id) {
		case 0: string = "大卡"; break;
		case 1: string = "费用"; break;
		case 2: string = " 户口本 "; break;
		case 3: string = " 结婚证 "; break;
		case 4: string = " 其它物品 "; break;
		case 5: string = " 身份证 "; break;
		case 6: string = "围产保健手册"; break;
		case 7: string = "小卡"; break;
		case 8: string = "医保手册"; break;
		case 9: string = "医保卡"; break;
		default:string = "大卡"; break;
		}
		
		return string;
	}

	private static int getGoodsIconRes(int id) {
		int resId = R.drawable.goods_0;
		switch (id) {
		case 1: resId = R.drawable.goods_1; break;
		case 2: resId = R.drawable.goods_2; break;
		case 3: resId = R.drawable.goods_3; break;
		case 4: resId = R.drawable.goods_4; break;
		case 5: resId = R.drawable.goods_5; break;
		case 6: resId = R.drawable.goods_6; break;
		case 7: resId = R.drawable.goods_7; break;
		case 8: resId = R.drawable.goods_8; break;
		case 9: resId = R.drawable.goods_9; break;
		default:break;
		}
		return resId;
	}
	
	
	/**
	 * Sets the grid's height to the sum of one measured item per row, treating every five items as
	 * one row.
	 */
	public static void adjustGridHeight(GridView grid) { 
		ListAdapter listAdapter = grid.getAdapter(); 
		if (listAdapter == null) { 
		return; 
		} 
		// With 12 items, positions 0, 5 and 10 are measured, giving three rows; each item is
		// freshly inflated and measured at its natural size.
		int totalHeight = 0; 
		// one measured item per row of five
		for (int i = 0; i < listAdapter.getCount(); i+=5) { 
		View listItem = listAdapter.getView(i, null, grid); 
		listItem.measure(0, 0); 
		totalHeight += listItem.getMeasuredHeight(); 
		}
		// The parent must supply MarginLayoutParams or the cast below throws; the margins of 10
		// are in pixels.
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		params.height = totalHeight; 
		((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10); 
		grid.setLayoutParams(params); 
	} 
	
	/**
	 * Sets the list height to the sum of its rows' natural heights plus heightOffset extra rows of
	 * 44 dp each. For example, an offset of 2 at density 1.5 adds 132 px. Rows already shown are
	 * measured as they are; any other row is inflated and measured on each call.
	 */
	public static void adjustListHeight(ListView list,Activity activity,int heightOffset) {
		ListAdapter listAdapter = list.getAdapter(); 
		if (listAdapter == null) { 
			return; 
		} 
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = metrics.density;
		int totalHeight = 0; 
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { 
			// getChildAt takes an on-screen index, so subtracting the first visible position
			// yields the shown row, or null when position i is off screen.
			View listItem = list.getChildAt(i - list.getFirstVisiblePosition());
			if (listItem == null) {
				listItem = listAdapter.getView(i, null, list);
			}
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		} 
		ViewGroup.LayoutParams params = list.getLayoutParams(); 
		// The int cast drops fractional pixels: rows of 60 and 80 px with offset 1 at density 1.5
		// give 140 + 66 = 206 px.
		params.height = (int) (totalHeight + heightOffset * 44 * scale);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		list.setLayoutParams(params); 
	} 
}
