/*
 * Shows the users who passed a given activity as a grid of four avatars per list row, loaded page
 * by page from the "GetActivityPassedList" request. onLoader reads the activity id and starts a
 * REFRESH load. Pull-to-refresh and load-more go through getData, and every reply lands in
 * finishExecute, which replaces or extends the shared JSONArray list. The search button sends its
 * own request with a separate listener that replaces the list and turns off paging. MyAdapter
 * reads list directly, so the adapter must be created or notified after each change to it.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSPassNameActivity extends BasicActivity implements IbaybyTask.IbabyTaskListener, XListView.IXListViewListener{
	
	private InputMethodManager imm;
	private EditText edit;
	private TextView searchBtn;
	private XListView listView;
	private MyAdapter adapter;
	private String id;
	private JSONArray list;

	private DataSave dataSave;
	/**
	 * Saved setting read once in onLoader; when it equals 1 and the device is not on Wi-Fi,
	 * avatars are not downloaded and the default image is shown instead.
	 */
	private int isWifi;

	/**
	 * Request codes passed into IbaybyTask and handed back as nIndex, so finishExecute can tell a
	 * first-page reload from an appended page.
	 */
	private int REFRESH = 0;
	private int LOADMORE = 1;
	private int SEARCH = 2;
	/**
	 * Set from the "total" field of a REFRESH reply and compared with page + 1 in onLoadMore, so
	 * it is used as the number of pages.
	 */
	private int total ;
	
	/**
	 * Passed unchanged to setDataType on every request this screen sends.
	 */
	private int DATA_REFRESH = 100;
	/**
	 * Zero-based page index sent as "p"; reset to 0 by onRefresh and raised by onLoadMore.
	 */
	private int page = 0;
	
	
	
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		
		TopWidget topWidget = new TopWidget(thisActivity);
		
		topWidget.setTitle("已通过用户");
		topWidget.hidePostInvidition();
		topWidget.hideMusicIcon();
		
		return topWidget;
	}
	
	@Override
	public int getLayout() {
		return R.layout.bbspassname;
	}
	
	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {
		
		// The activity id is sent with every list and search request.
		id = getIntent().getStringExtra("id");
		
		dataSave = DataSave.getDataSave();
		isWifi = dataSave.Load_Int("isWifi");
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		findbyId();
		
		// findbyId must run first, because getData touches listView when the network is down.
		getData(REFRESH, false, null);
		
		clickListten();
		
	}


	private void clickListten() {
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A search with an empty keyword is refused with a toast and no request is sent.
				if(edit.getText().length() == 0){
					Utils.showMessageToast(thisActivity, "请先输入用户名或手机号");
				}else{
					
					imm.hideSoftInputFromWindow(thisActivity.getCurrentFocus().getWindowToken(),0);
					
					// The search request sends only id and keyword, with no page parameter, so it
					// returns a single unpaged result.
					FormBody.Builder params = new FormBody.Builder();
					params.add("id", id);
					params.add("keyword", edit.getText().toString());

					IbaybyTask iTask = new IbaybyTask(thisActivity, "GetActivityPassedList", params,SEARCH);
					iTask.showDialog(1);
					iTask.setURL("music");
					iTask.setDataType(DATA_REFRESH);
					
					iTask.setListener(new IbaybyTask.IbabyTaskListener(){

						@Override
						public void finishExecute(JSONObject result, int nIndex) {
							listView.stopLoadMore();
							listView.stopRefresh();
							// This listener handles only the SEARCH reply; paging replies go to
							// finishExecute.
							if (nIndex == SEARCH ) {
								if (result.optInt("error") != 0) {
									Utils.showMessage(thisActivity, result.optString("msg"));
								}else{
									list = result.optJSONArray("list");
									if(adapter == null){
										adapter = new MyAdapter();
										listView.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									// Search results are not paged, so load-more is switched off
									// after any search.
									listView.setPullLoadEnable(false);
									if(list == null || list.length() == 0){
										Utils.showMessage(thisActivity, "暂未查询到任何结果~");
									}else{
										// Pull-to-refresh is also disabled once results are shown,
										// so the search list stays on screen.
										listView.setPullRefreshEnable(false);
									}
								}
							}
						}
						
					});
					iTask.execute();
				}
			}
		});
		
	}

	/**
	 * Sends one list request for the current page; the reply comes back to finishExecute tagged
	 * with REQUEST_CODE. When offline it stops both list spinners right away.
	 */
	private void getData(int REQUEST_CODE, boolean isKeyword, String keyword) {
		if(Utils.isNetWorkAvailable(thisActivity)){
			FormBody.Builder params = new FormBody.Builder();
			if(isKeyword){
				params.add("keyword", keyword);
			}
			params.add("p", "" + page);
			params.add("id", id);

			IbaybyTask iTask = new IbaybyTask(thisActivity, "GetActivityPassedList", params,REQUEST_CODE);
			iTask.showDialog(1);
			iTask.setURL("music");
			iTask.setDataType(DATA_REFRESH);
			
			iTask.setListener(this);
			iTask.execute();
		}else{
			Utils.showMessageToast(thisActivity, "请先检查您的网络~");
			listView.stopLoadMore();
			listView.stopRefresh();
			// onLoadMore already raised page, so it is lowered again and a retry asks for the same
			// page.
			if(REQUEST_CODE == LOADMORE){
				page --;
			}
		}
		
	}

	private void findbyId() {
		listView = (XListView) thisActivity.findViewById(R.id.xlistview);
		
		// Load-more stays off until a REFRESH reply reports more than one page.
		listView.setPullLoadEnable(false);
		listView.setDividerHeight(0);
		listView.setXListViewListener(BBSPassNameActivity.this);
		
		edit = (EditText) thisActivity.findViewById(R.id.edit);
		searchBtn = (TextView) thisActivity.findViewById(R.id.search);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page and rebuilds the list in finishExecute.
		page = 0;
		getData(REFRESH, false, null);
	}

	@Override
	public void onLoadMore() {
		// With total 3, pages 0, 1 and 2 can load; at page 2 the test 3 < 3 fails, so paging is
		// switched off with a last-page toast.
		if(page + 1 < total){
			page ++;
			getData(LOADMORE, false, null);
		}else{
			listView.setPullLoadEnable(false);
			Utils.showMessageToast(thisActivity, "已经是最后一页了~");
		}
	}

	@Override
	public void finishExecute(JSONObject result, int nIndex) {
		listView.stopLoadMore();
		listView.stopRefresh();
		
		// A non-zero error code shows the server message and leaves list and adapter unchanged.
		if (result.optInt("error") != 0) {
			Utils.showMessage(thisActivity, result.optString("msg"));
		}else{
			if (nIndex == REFRESH ) {
				
				// Load-more is enabled only when there is more than one page.
				total = result.optInt("total");
				if(total > 1){listView.setPullLoadEnable(true);}
				
				list = result.optJSONArray("list");
				// A new adapter is set only when the reply holds a list; otherwise the previous
				// adapter stays attached.
				if(list != null){
					adapter = new MyAdapter();
					listView.setAdapter(adapter);
				}
			
			}else if(nIndex == LOADMORE){
				JSONArray tmpList = result.optJSONArray("list");
				// A search that found no list leaves it null, so the page is added to an empty one.
				if(list == null){
					list = new JSONArray();
				}
				// New items are written after the current end: with 20 users held and 3 received,
				// they go to indices 20, 21 and 22.
				int len = list.length();
				for(int i = 0;i < tmpList.length();i++){
					try {
						list.put(len + i, tmpList.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Turns the flat user array into rows of four cells, reading the outer list field on every
	 * call.
	 */
	public class MyAdapter extends BaseAdapter{

		// four users per row
		@Override
		public int getCount() {
			// Rounds up to whole rows: 5 users give (5 + 3) / 4 = 2 rows, and 8 users give 11 / 4
			// = 2 rows.
			return list == null ? 0 : (list.length() == 0 ? 0 : ((list.length() + 3) / 4) );
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder h = null;
			if(convertView == null){
				
				h = new ViewHolder();
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.bbspassname_item, null);
				
				h.img = (MyCircleImageView) convertView.findViewById(R.id.img);
				h.name = (TextView) convertView.findViewById(R.id.name);
				
				h.imgTwo = (MyCircleImageView) convertView.findViewById(R.id.imgTwo);
				h.nameTwo = (TextView) convertView.findViewById(R.id.nameTwo);

				h.imgThree = (MyCircleImageView) convertView.findViewById(R.id.imgThree);
				h.nameThree = (TextView) convertView.findViewById(R.id.nameThree);
				
				h.imgFour = (MyCircleImageView) convertView.findViewById(R.id.imgFour);
				h.nameFour = (TextView) convertView.findViewById(R.id.nameFour);

				h.R1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				h.R2 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
				h.R3 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout3);
				h.R4 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout4);
				
				
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			}

			// Row position p covers users 4p to 4p + 3; on the last row of 5 users, p = 1 reads
			// index 4 and indices 5 to 7 return null.
			JSONObject tmp1 = list.optJSONObject(position * 4);
			JSONObject tmp2 = list.optJSONObject(position * 4 + 1);
			JSONObject tmp3 = list.optJSONObject(position * 4 + 2);
			JSONObject tmp4 = list.optJSONObject(position * 4 + 3);
			
			// A missing or empty cell is made INVISIBLE rather than GONE, so it keeps its space
			// and the filled cells stay in their columns.
			if(tmp1 != null && tmp1.length() !=0){
				h.R1.setVisibility(View.VISIBLE);
				h.name.setText(tmp1.optString("f_uname"));
				
				// The avatar is downloaded on Wi-Fi, or on any network when the saved setting is
				// not 1.
				if(Utils.isWifi(thisActivity) || isWifi != 1){
					Utils.asyncImageLoad(tmp1.optString("f_avatar"), h.img, null, R.drawable.default_avatar);
				}else{
					h.img.setImageResource(R.drawable.default_avatar);
				}
			}else{
				h.R1.setVisibility(View.INVISIBLE);
			}
			
			if(tmp2 != null && tmp2.length() !=0){
				h.R2.setVisibility(View.VISIBLE);
				h.nameTwo.setText(tmp2.optString("f_uname"));
				
				if(Utils.isWifi(thisActivity) || isWifi != 1){
					Utils.asyncImageLoad(tmp2.optString("f_avatar"), h.imgTwo, null, R.drawable.default_avatar);
				}else{
					h.imgTwo.setImageResource(R.drawable.default_avatar);
				}
			}else{
				h.R2.setVisibility(View.INVISIBLE);
			}
			
			if(tmp3 != null && tmp3.length() !=0){
				h.R3.setVisibility(View.VISIBLE);
				h.nameThree.setText(tmp3.optString("f_uname"));
				
				if(Utils.isWifi(thisActivity) || isWifi != 1){
					Utils.asyncImageLoad(tmp3.optString("f_avatar"), h.imgThree, null, R.drawable.default_avatar);
				}else{
					h.imgThree.setImageResource(R.drawable.default_avatar);
				}
			}else{
				h.R3.setVisibility(View.INVISIBLE);
			}
			
			if(tmp4 != null && tmp4.length() !=0){
				h.R4.setVisibility(View.VISIBLE);
				h.nameFour.setText(tmp4.optString("f_uname"));
				
				if(Utils.isWifi(thisActivity) || isWifi != 1){
					Utils.asyncImageLoad(tmp4.optString("f_avatar"), h.imgFour, null, R.drawable.default_avatar);
				}else{
					h.imgFour.setImageResource(R.drawable.default_avatar);
				}
			}else{
				h.R4.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds the four cells of one row, each with its avatar, name and container, and is stored as
	 * the row view's tag for reuse.
	 */
	public static class ViewHolder{
		public MyCircleImageView img, imgTwo,imgThree,imgFour;
		public TextView  name,nameTwo,nameThree,nameFour;
		public RelativeLayout R1,R2,R3,R4;
	}
}
