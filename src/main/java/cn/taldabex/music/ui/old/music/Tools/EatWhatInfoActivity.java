/*
 * Shows food items three to a row, fed by one of two server requests: a category listing when the
 * launching intent carries a nonzero "f_id", or a keyword search otherwise. onLoader wires the
 * views and listeners, then either fetches the first category page or opens the keyboard for
 * search input. Both requests answer through finishExecute, which stores the page total and item
 * array, points the shared field list at the active array and refreshes the adapter. isSearch
 * picks which page counter and total the refresh and load-more callbacks use, and nothing in this
 * class clears it once set.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatWhatInfoActivity extends BasicActivity implements IbaybyTask.IbabyTaskListener{

	private TopWidget top;
	private int f_id;
	//更多分类
	private int REQUESTCODE = 102;
	private int TYPE = 100;
	/**
	 * Totals are page counts taken from the response's "total" field, and fl_p and ss_p are
	 * zero-based page indexes, so page p is the last one when p+1 equals the total.
	 */
	private int fl_total = 0;
	private int ss_total = 0;
	private int fl_p = 0;
	private int ss_p = 0;
	private XListView xListView;
	private ListAdapter adapter;
	private ImageView search_img,close_img;
	private EditText editText;
	/**
	 * Set in search mode or after any search request, and read by the XListView callbacks and
	 * setAdapter to choose between category and search paging.
	 */
	private boolean isSearch = false;
	private InputMethodManager imm;
	private String name;
	private int SEARCHCODE = 112;
	@Override
	public TopWidget getTopWidget() {
		// Kept in a field because onLoader later sets the title on this same widget.
		top = new TopWidget(thisActivity);
		top.hidePostInvidition();
		return top;
	}

	@Override
	public void onLoader() {
		// Must run before initListener and the search branch, since it looks up editText,
		// close_img and imm, which those use.
		initXListView();
		initListener();
		Intent in = getIntent();
		name = in.getStringExtra("name");
		if(name != null){
			top.setTitle(name);
		}
		adapter = new ListAdapter();
		xListView.setAdapter(adapter);
		f_id = in.getIntExtra("f_id", 0);
		// A missing "f_id" extra reads as 0, which switches to search mode and fetches nothing
		// until the user submits a word.
		if(f_id == 0){
			isSearch = true;
			top.setTitle("搜索");
			editText.setFocusable(true);  
	        editText.setFocusableInTouchMode(true);  
	        editText.requestFocus();  
			// Clears only the keyboard-state bits of the current soft input mode and sets them to
			// visible, so the keyboard opens with the window while the adjust bits stay as they
			// were.
			getWindow().setSoftInputMode((getWindow().getAttributes().softInputMode
					& ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}else{
			getData();
		}	
	}

	private void getSearchData() {
		isSearch = true;
		// Hides the keyboard before the request so the results list is not covered.
		imm.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("word",editText.getText().toString());
		// ss_p is sent as the page; a new search resets it to 0, while load-more increments it
		// first.
		builder.add("p",ss_p+"");
		IbaybyTask task = new IbaybyTask(thisActivity,"GetFoodByWord", builder, SEARCHCODE);
		task.setURL("music");
		task.showDialog(1);
		task.setListener(EatWhatInfoActivity.this);
		task.execute();
	}

	/**
	 * Cached length of the search text, kept current by the watcher below and checked by both
	 * search triggers: 0 asks for input and more than 255 is rejected.
	 */
	private int len;
	private void initListener() {
		len = 0;
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					close_img.setVisibility(View.VISIBLE);
				}
				len = s.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				len = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				len = s.toString().length();
				if(s.length() == 0){
					close_img.setVisibility(View.INVISIBLE);
				}else{
					close_img.setVisibility(View.VISIBLE);
				}
			}
		});

		
		close_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText(null);
				close_img.setVisibility(View.INVISIBLE);
			}
		});
		
		search_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, 300 characters shows the too-long toast and sends no request.
				if(len == 0){
					Utils.showMessageToast(thisActivity, "请先输入搜索内容~");
				}else if(len > 255){
					Utils.showMessageToast(thisActivity, "输入内容过长，请重新输入！");
				}else{
					ss_p = 0;
					getSearchData();
				}
		
			}
		});
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  

	         @Override  
	       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	         // Only the keyboard's search action is consumed; other actions return false so the
	         // default handling still runs.
	         if(actionId==EditorInfo.IME_ACTION_SEARCH) {  
	        	 if(len == 0){
	 				Utils.showMessageToast(thisActivity, "请先输入搜索内容~");
	 			}else if(len > 255){
	 				Utils.showMessageToast(thisActivity, "输入内容过长，请重新输入！");
	 			}else{
	 				ss_p = 0;
	 				getSearchData();
	 			}
	           return true;  
	            }  
	          return false;  
	         }  
	       });  	
	}

	private void initXListView() {
		search_img = (ImageView) thisActivity.findViewById(R.id.search_img);
		close_img = (ImageView) thisActivity.findViewById(R.id.close_img);
		editText = (EditText) thisActivity.findViewById(R.id.search_edit);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		xListView = (XListView) thisActivity.findViewById(R.id.xListView);
		// Both pull modes start off; setAdapter enables load-more once the active total is above
		// one page.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setDividerHeight(0);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if(isSearch){
					ss_p = 0;
					getSearchData();
				}else{
					fl_p = 0;
					getData();
				}
				
			}
			
			@Override
			public void onLoadMore() {
				if(isSearch){
					// With ss_total 3 the pages are 0, 1 and 2; at ss_p 2 the check 3 < 3 fails,
					// so the last-page toast shows and the loading footer is stopped.
					if(ss_p+1 < ss_total){
						ss_p++;
						getSearchData();
					}else{
						Utils.showMessageToast(thisActivity, "已经是最后一页了");
						xListView.stopLoadMore();
					}
				}else{
					if(fl_p+1 < fl_total){
						fl_p++;
						getData();
					}else{
						Utils.showMessageToast(thisActivity, "已经是最后一页了");
						xListView.stopLoadMore();
					}
				}	
			}
		});
	}

	private void getData() {
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("catid",f_id+"");
			builder.add("p",fl_p+"");
			IbaybyTask task = new IbaybyTask(thisActivity,"GetFoodList", builder, REQUESTCODE);
			task.setURL("music");
			task.setDataType(TYPE);
			task.showDialog(1);
			task.setListener(EatWhatInfoActivity.this);
			task.execute();
	}

	/**
	 * list is the array the adapter reads; finishExecute points it at FL_list or SS_list, so it
	 * always aliases one of them after a response.
	 */
	private JSONArray list = new JSONArray();
	private JSONArray FL_list = new JSONArray();
	private JSONArray SS_list = new JSONArray();
	private void setAdapter() {
		if(isSearch){
			// A total of 0 or 1 means there is no further page, so pull-to-load stays off.
			if(ss_total <= 1){
				xListView.setPullLoadEnable(false);
			}else{
				xListView.setPullLoadEnable(true);
			}
		}else{
			if(fl_total <= 1){
				xListView.setPullLoadEnable(false);
			}else{
				xListView.setPullLoadEnable(true);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	public class ViewHolder {
		public ImageView img_1,img_2,img_3;
		public TextView title_1,title_2,title_3;
		public int id_1,id_2,id_3;
	}

	public class ListAdapter extends BaseAdapter {
		public int length;

		private ListAdapter() {
		}

		@Override
		public int getCount() {		
			// Each row holds three items, so the row count is length divided by 3 rounded up: 7
			// items give 3 rows. getView reads the length cached here.
			length = list.length();
			if (length % 3 == 0) {
				return length/3;
			} else {
				return length/3 + 1;
			}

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
		public View getView(int position, View views, ViewGroup arg2) {
			final ViewHolder holder;
			View view;
			// A recycled row view keeps its ViewHolder in its tag, so views are looked up only
			// when a row is first inflated.
			if (views == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(thisActivity).inflate(R.layout.eatwhat_item,arg2,false);
		
				holder.img_1 = (ImageView) view.findViewById(R.id.img_1);
				holder.img_2 = (ImageView) view.findViewById(R.id.img_2);
				holder.img_3 = (ImageView) view.findViewById(R.id.img_3);
				holder.title_1 = (TextView) view.findViewById(R.id.s_name_1);
				holder.title_2 = (TextView) view.findViewById(R.id.s_name_2);
				holder.title_3 = (TextView) view.findViewById(R.id.s_name_3);
	
				view.setTag(holder);
	
			} else {
				view = views;
				holder = (ViewHolder) view.getTag();
	
			}

			// Row position p shows items 3p, 3p+1 and 3p+2; with 7 items, row 2 shows item 6 and
			// hides the other two cells with GONE.
			int w_p = position*3+0;
			if(w_p < length){
				JSONObject obj = list.optJSONObject(w_p);
				if(obj != null){
					holder.title_1.setText(obj.optString("f_name"));
				}		
				holder.id_1 = obj.optInt("f_id");
				Utils.asyncImageLoad(obj.optString("f_picurl"), holder.img_1 ,
						null, R.drawable.no_pic2);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.title_1.setVisibility(View.VISIBLE);

				// The listener reads holder.id_1 when clicked, so after recycling it opens the
				// item last bound to this holder.
				holder.img_1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.putExtra("id", holder.id_1);
						in.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(in);
					}
				});
				
			}else{
				holder.img_1.setVisibility(View.GONE);
				holder.title_1.setVisibility(View.GONE); 
			}
			
			int w_p2 = position*3+1;
			if(w_p2 < length){
				JSONObject obj = list.optJSONObject(w_p2);
				holder.title_2.setText(obj.optString("f_name"));		
				holder.id_2 = obj.optInt("f_id");
				Utils.asyncImageLoad(obj.optString("f_picurl"), holder.img_2 ,
						null, R.drawable.no_pic2);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.title_2.setVisibility(View.VISIBLE);

			        holder.img_2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent();
							in.putExtra("id", holder.id_2);
							in.setClass(thisActivity, EatWhatIndexActivity.class);
							thisActivity.startActivity(in);
						}
					});
			}else{
				holder.img_2.setVisibility(View.GONE);
				holder.title_2.setVisibility(View.GONE);
			}

			
			int w_p3 = position*3+2;
			if(w_p3 < length){
				JSONObject obj = list.optJSONObject(w_p3);
				holder.title_3.setText(obj.optString("f_name"));
				holder.id_3 = obj.optInt("f_id");
				Utils.asyncImageLoad(obj.optString("f_picurl"), holder.img_3 ,
						null, R.drawable.no_pic2);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.title_3.setVisibility(View.VISIBLE);

			        holder.img_3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent();
							in.putExtra("id", holder.id_3);
							in.setClass(thisActivity, EatWhatIndexActivity.class);
							thisActivity.startActivity(in);
						}
					});
			}else{
				holder.img_3.setVisibility(View.GONE);
				holder.title_3.setVisibility(View.GONE);
			}

			return view;

		}
	}

	@Override
	public void finishExecute(JSONObject obj, int requestCode) {
		// Both loading indicators are stopped for every response, including a null one, so the
		// list never stays in a loading state.
		xListView.stopLoadMore();
		xListView.stopRefresh();
		if (obj != null) {
			if (requestCode== REQUESTCODE) {
				// Page 0 replaces the array and total; later pages append to FL_list, leaving the
				// total from the first page.
				if (fl_p== 0) { // 第一次获取数据
					FL_list = obj.optJSONArray("list");
					fl_total =obj.optInt("total");
					if (FL_list!= null && FL_list.length()> 0) {
						list = FL_list;
						setAdapter();
					} else {
						Utils.showMessageToast(thisActivity, "暂未获取到数据,请重试~");
					}
					
				}else{ // 加载更多数据
					JSONArray array = obj.optJSONArray("list");
					if(array != null){
						int length = FL_list.length();
						for (int y = 0; y < array.length(); y++) {
							try {
								// Putting at index length+y appends each new entry after the
								// entries already held.
								FL_list.put(length+y, array.get(y));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						list = FL_list;
						adapter.notifyDataSetChanged();
					}
				}
				
			}else if(requestCode == SEARCHCODE){
				if (ss_p== 0) { // 第一次获取数据
					// The first search page is read from the "info" key.
					SS_list = obj.optJSONArray("info");
					ss_total =obj.optInt("total");
					if (SS_list!= null && SS_list.length()> 0) {
						list = SS_list;
						setAdapter();
					} else {
						Utils.showMessageToast(thisActivity, "您搜索的内容不存在");
					}
					
				}else{ // 加载更多数据
					JSONArray array = obj.optJSONArray("list");
					if(array != null){
						int length = SS_list.length();
						for (int y = 0; y < array.length(); y++) {
							try {
								SS_list.put(length+y, array.get(y));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						list = SS_list;
						adapter.notifyDataSetChanged();
					}
				}
			
			}
		}else{
			// A null response shows this message whichever request it came from.
			Utils.showMessage(thisActivity, "您搜索的内容不存在!", true);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_eatwhat_info;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
	
}
