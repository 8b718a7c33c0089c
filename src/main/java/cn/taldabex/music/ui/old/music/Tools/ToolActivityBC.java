/*
 * Shows ultrasound reading results for one pregnancy week and, on first use, a setup panel for
 * province, city and due date. onLoader binds the views, starts DataTask, and then wires the click
 * handlers. DataTask posts the saved due date and the selected week to the "BtypeByDate" call and
 * fills weekyinfo, keywords and curWeek. setData then refreshes both adapters and resizes the list
 * and grid to fit their content. A single picker panel (select_type_layout, three WheelViews and
 * btn_dialog_ok) is shared by the week, province, city and date pickers. Each picker rebinds the
 * confirm button and swaps the listener held in wheelChangedListener, so only the last picker
 * opened reacts.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.SexSelectAcitivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolActivityBC extends BasicActivity{

	
	 /**
	  * Draws the keyword array as grid cells; it is created on the first successful response and
	  * only notified after that.
	  */
	 private GridAdapter gridAdapter;
	 private GridView gridView;
	 /**
	  * The server's "keywords" array, one object per grid cell with f_id, f_name and f_code; it
	  * stays null until a response succeeds.
	  */
	 private JSONArray keywords;


	 private ListAdapter listAdapter;
	 private ListView listView;
	 /**
	  * The server's "weekyinfo" array, one object per list row with name, value, limits, unit,
	  * suffix and ids; it is replaced wholesale by each successful response.
	  */
	 private JSONArray weekyinfo;


	public RelativeLayout city_layout;
    /**
     * Each picker sets exactly one of these true, and its listener checks its own flag, so a
     * listener left on the shared wheel cannot write into the wrong field.
     */
    private Boolean proAction,cityAction,bithdayAction;
    /**
     * The listener currently attached to wheelView; the setup click handlers detach it before the
     * next picker attaches its own.
     */
    private OnWheelChangedListener wheelChangedListener;//弹出框数据监听事件
    private WheelView wheelView,wheelView2,wheelView3;
    private EditText reg_province,reg_city, bb_bithdy;
    /**
     * sel is the week wheel index. province and city hold em_territory f_id values, where 0 means
     * nothing chosen yet.
     */
    private int sel,province,city;
    private TextView unknow_yuchanqi;

    private Boolean back;
    /**
     * Week labels "6" to "40", filled in initValue and used by the week picker.
     */
    private String[] HArrays;
    /**
     * Due date parts as strings; cityLoad presets year and mouth, and the date wheel listeners
     * fill in the rest.
     */
    private String mouth;
    private String day;
    private String year;

	private DataSave dataSave;
	/**
	 * Static handle on the live instance, set in onLoader.
	 */
	public static ToolActivityBC mActivity;

	@Override
	public void onDestroy() {
		// Clears the handle only if it still points at this instance, so a newer instance created
		// earlier is not wiped.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.hidePostInvidition();
		topWidget.setTitle("B超解读");
		return topWidget;
	}

	@Override
	public void onLoader() {
		// Published before any loading starts.
		mActivity = this;

		initView();
		// The request starts before initValue, while zhoushu has no tag yet, so the first request
		// sends an empty week. The week in the reply then becomes the tag.
		getData();
		initValue();

        dataSave = DataSave.getDataSave();
		// A stored 0 for either key counts as "not chosen", the same meaning the province and city
		// fields give to 0, so the setup panel opens.
		if(dataSave.Load_Int("province") == 0 || dataSave.Load_Int("city") == 0){
            cityLoad();
		}


		
	}
	/**
	 * Reveals the setup panel, presets the default due month and binds the province, city, date
	 * and confirm handlers.
	 */
	private void cityLoad(){
		city_layout = (RelativeLayout)thisActivity.findViewById(R.id.city_layout);
		city_layout.setVisibility(View.VISIBLE);

		// 默认年月：当前月份往后推，跨年时年份加一
		int m = Calendar.getInstance().get(Calendar.MONTH);
		int y = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so m + 4 is three calendar months ahead. In October m is 9
		// and mm is 13, which wraps to 1 while yy goes up by one.
		int mm = m+4;
		int yy = y;
		if(mm>12){
		   mm = mm -12;	
           yy = yy + 1;	   
		}
		
		// mouth is stored without zero padding, e.g. "1", while the month wheel's own labels are
		// "01" to "12".
		year = "" + yy;
		mouth = "" + mm;
   
		
        //弹出列表dialog
        reg_province=(EditText)thisActivity.findViewById(R.id.reg_province);
        reg_city=(EditText)thisActivity.findViewById(R.id.reg_city);
        bb_bithdy=(EditText)thisActivity.findViewById(R.id.bb_bithday);
        unknow_yuchanqi = (TextView) thisActivity.findViewById(R.id.unknow_yuchanqi_tv);
        
        
        unknow_yuchanqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ToolActivityYCQ with the isFromSetting flag, under request code 100.
				Intent intent=new Intent(thisActivity,ToolActivityYCQ.class);  
				intent.putExtra("isFromSetting", true);
				startActivityForResult(intent, 100);  
				
			}
		});
        
        
        
        
         // Fills hints from saved text and restores province and city before any picker can read
         // them.
         initData();      
        Button confirmButton = (Button)thisActivity.findViewById(R.id.confirm_button_bc);
        reg_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Detaches the previous picker's listener from the shared wheel, because
            	// provinceWheel swaps in a new adapter.
            	if(wheelView!=null&&wheelChangedListener!=null){
        		  wheelView.removeChangingListener(wheelChangedListener);
            	  }
            	
                provinceWheel();
                // Reset after the wheel is built: the province confirm falls back to the first row
                // while province is 0, and any city from an earlier province is dropped.
                province=0;
                city=0;
            }
        });
        reg_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(wheelView!=null&&wheelChangedListener!=null){
              		  wheelView.removeChangingListener(wheelChangedListener);
                }
                // cityWheel lists the children of the current province, so a province must be
                // confirmed first to get a meaningful list.
                cityWheel();
            }
        });
        bb_bithdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(wheelView!=null&&wheelChangedListener!=null){
            		  wheelView.removeChangingListener(wheelChangedListener);
              }
                bithdyWheel();
                
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout select_type_layout = (LinearLayout)thisActivity.findViewById(R.id.select_type_layout);
                // The picker panel is hidden first, so it closes even if a check below rejects the
                // input.
                select_type_layout.setVisibility(View.GONE);
                
                // Checks run in order: province, city, a non-empty due date, then a due date not
                // earlier than today.
                if(province==0)
                {
                    Utils.showMessage(thisActivity,"请选择省份");
                    return;
                }else if(city==0)
                {
                    Utils.showMessage(thisActivity,"请选择城市");
                    return;
                }else if(bb_bithdy.getText().length()==0){
                	 Utils.showMessage(thisActivity,"请选择预产期");
                	 return;
                }else{
                	String time_temp = Utils.getStringCurrentTime(System.currentTimeMillis());
                	// A negative result from Utils.compareTime is taken as a due date before today
                	// and stops the save.
                	if(Utils.compareTime(time_temp, formatTime(bb_bithdy.getText().toString()))<0){
                    	Utils.showMessageToast(thisActivity, "您的预产期应该大于等于今天，请重新设置！！！");
                    	return;
    				}
                }
                DataSave dataSave = DataSave.getDataSave();
                // Saved under the lowercase keys that onLoader checks. The wheels separately save
                // "PROVINCE" and "CITY" while scrolling, and initData reads those.
                dataSave.Save_Int(province,"province");
                dataSave.Save_Int(city,"city");
                dataSave.Save_String(reg_province.getText().toString(),"provinceText");
                dataSave.Save_String(reg_city.getText().toString(),"cityText");
                dataSave.Save_String(bb_bithdy.getText().toString(),"bithdayText");
                // Moves on to SexSelectAcitivity and hides the setup panel; this activity stays on
                // the back stack.
                Intent intent=new Intent(thisActivity,SexSelectAcitivity.class);  
                startActivity(intent);  
                city_layout.setVisibility(View.GONE);

            }
        });
    
    }
	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public int getLayout() {
		return R.layout.tool_mother_b_activity;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
    public TextView zhoushu;
	/**
	 * A divider height of 0 keeps the divider term in setListViewHeightBasedOnChildren at zero.
	 */
	private void initView() {

		listView = (ListView) thisActivity.findViewById(R.id.listview);
		listView.setDividerHeight(0);
		gridView = (GridView) thisActivity.findViewById(R.id.grid);
		
		
		zhoushu = (TextView) thisActivity.findViewById(R.id.zhoushu);
		zhoushu.setFocusable(true);
    	zhoushu.setFocusableInTouchMode(true);
	
	}



	/**
	 * Shared by onLoader and the week picker's confirm. Without a network the request is skipped
	 * and the current data stays on screen.
	 */
	public void getData() {
		if (Utils.isNetWorkAvailable(thisActivity)) {
			new DataTask().execute();
		}
		else
		{
			Utils.showMessage(thisActivity, "请检查您的网络后重试~", true);
		}
	}

	private void setData() {
		
		// The tag set here holds the week that the next request and the list's item clicks read.
		zhoushu.setText("第"+curWeek+"周");
		zhoushu.setTag(curWeek);
		
		// Adapters are created once and then notified. The height is recomputed every time because
		// the list and grid are sized to their full content.
		if (listAdapter == null) {
			listAdapter = new ListAdapter();
			listView.setAdapter(listAdapter);
			setListViewHeightBasedOnChildren(listView);
		} else {
			listAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(listView);
		}
		
		

		if (gridAdapter == null) {
			gridAdapter = new GridAdapter();
			gridView.setAdapter(gridAdapter);
			setGridHeight(thisActivity, gridView);
		}
		else
		{
			gridAdapter.notifyDataSetChanged();
			setGridHeight(thisActivity, gridView);
		}
		

	}
	/**
	 * Fetches one week's results. zhoushu's tag is read on the background thread, and the UI is
	 * updated in onPostExecute.
	 */
	public class DataTask extends AsyncTask<Void, Void, Void> {
		public AppProgressDialog wait;
		public JSONObject obj;

		private DataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog appears on the UI thread before the request and is hidden in
			// onPostExecute whatever the outcome.
			wait = Utils.showWait(thisActivity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Transceiver transceiver = new Transceiver();
			DataSave dataSave = DataSave.getDataSave();
			// Any failure, from the network or from parsing, leaves obj null; onPostExecute
			// reports that as a network problem.
			try {
				FormBody.Builder builder = transceiver.getFormBodyBuilder();
				// The date comes from the due date saved by the setup confirm. The week is empty
				// until a response or the week picker sets the tag.
				String date = dataSave.Load_String("bithdayText");
				String week = "";
				if(zhoushu.getTag()!=null){
				   week = zhoushu.getTag().toString();
				}
				builder.add("userid", dataSave.Load_String("uid"));
				builder.add("week", week);
				builder.add("date", date);
				obj = transceiver.getMusicJSONObject("BtypeByDate", builder);
                
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utils.hideWait(wait);
			if (obj == null) {
				Utils.showMessage(thisActivity, "请检查您的网络后重试~");
				return;
			}
			// error 0 means success. Both arrays are replaced, and a missing array becomes null,
			// so the matching adapter shows zero rows.
			if (obj.optInt("error") == 0) {

				weekyinfo = obj.optJSONArray("weekyinfo");
				keywords = obj.optJSONArray("keywords");

				// Falls back to "6", the first entry of HArrays, when the reply has no week.
				curWeek = obj.optString("week","6");

				setData();
			} else {

				// Any other error code shows the server's own msg text.
				Utils.showMessage(thisActivity, obj.optString("msg"), true);
			}
		}
	}
	


	/**
	 * Inflates a fresh row on every call without reusing convertView. getItem returns null, so the
	 * click handler reads weekyinfo directly.
	 */
	public class ListAdapter extends BaseAdapter {

		private ListAdapter() {
		}
		
		@Override
		public int getCount() {
			if (weekyinfo == null) {
				return 0;
			} 
			else
			{
				return weekyinfo.length();
			}
			
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(thisActivity).inflate(R.layout.tool_mother_b_listview_item, null);  
			TextView tv_name=(TextView)view.findViewById(R.id.xmname);
			TextView tv_value=(TextView)view.findViewById(R.id.xmvalue);
			JSONObject object = weekyinfo.optJSONObject(position);
			
			// A non-empty value marks a measured item, which is compared to its range; otherwise
			// the row shows f_suffix. The limit strings must parse as numbers.
			if(!TextUtils.isEmpty(object.optString("value"))){
				
				
				String f_start_limit = object.optString("f_start_limit");
				String f_end_limit = object.optString("f_end_limit");
				String f_unit = object.optString("f_unit");
				double value = object.optDouble("value");
				String compare = "";
				
				
				// A value equal to either limit counts as normal. With limits 2.0 and 3.5, unit
				// "cm" and value 4.1, the row reads "(4.1cm 偏大)".
				if(value<Double.parseDouble(f_start_limit)){
					compare = " 偏小";
				}else if(value>Double.parseDouble(f_end_limit)){
					compare = " 偏大";
				}
				else{
				   compare = " 正常";
				}
				
				
				tv_value.setText("("+object.optDouble("value")+f_unit+compare+")");
				// Pink applies only to measured rows; every row is freshly inflated, so no color
				// reset is needed.
				tv_value.setTextColor(0xFFF26685);
				
				
			}else{
				tv_value.setText(object.optString("f_suffix"));
			}
			
			
			
			tv_name.setText(object.optString("name"));
			return view;
		}
	}

	
	
	
	
	/**
	 * One cell per keyword, showing f_name or an empty string when the name is absent.
	 */
	public class GridAdapter extends BaseAdapter {

		private GridAdapter() {
		}

		@Override
		public int getCount() {
			if (keywords == null) {
				return 0;
			} else {
				return keywords.length();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(thisActivity).inflate(R.layout.tool_mother_b_grid_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.txtkey);
			JSONObject object = keywords.optJSONObject(position);
			tv_name.setText(object.optString("f_name", ""));
			return view;
		}
	}

	/**
	 * The week string from the last successful response, shown in the label and stored as its tag.
	 */
	private String curWeek;



	public void initValue() {
		// 35 entries, index i holding i + 6, so the labels run "6" to "40".
		HArrays = new String[35];

		for(int i=0;i<35;i++){
			HArrays[i] = String.valueOf(i+6);
		}

		//点击列表项，进入详情页
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {



				// Row i maps straight to weekyinfo entry i. The week comes from the label's tag,
				// which setData sets on every success.
				JSONObject object = weekyinfo.optJSONObject(i);

				Intent intent = new Intent(thisActivity, ToolActivityBCindex.class);
				intent.putExtra("f_id", object.optInt("f_id"));
                
				intent.putExtra("week", Integer.parseInt(zhoushu.getTag().toString()));
				intent.putExtra("f_ultrasonic_id", object.optInt("f_ultrasonic_id"));
				intent.putExtra("f_name", object.optString("name"));
				intent.putExtra("f_start_limit", object.optString("f_start_limit"));
				intent.putExtra("f_end_limit", object.optString("f_end_limit"));
				intent.putExtra("f_unit", object.optString("f_unit"));
				startActivity(intent);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Passes the keyword's f_id as f_ultrasonic_id and the name with f_code in
				// brackets. The Grid flag marks the launch as coming from the grid.
				JSONObject object = keywords.optJSONObject(i);

						Intent intent = new Intent(thisActivity, ToolActivityBCindex.class);
						intent.putExtra("f_ultrasonic_id", object.optInt("f_id"));
						intent.putExtra("f_name", object.optString("f_name")+"("+object.optString("f_code")+")");
						intent.putExtra("Grid",true);
						startActivity(intent);
					}

		});
		
		zhoushu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhouCheel();
			}
		});
		
		
	}

	




    /**
     * Week picker: shows only the first wheel of the shared panel, loads the week labels and
     * preselects the current week.
     */
    private void zhouCheel(){
    	// From here sel follows the wheel only through the listener attached below.
    	sel = 0;
    	
    	
        //弹出层按钮选择处理
        WheelView wl1 = (WheelView) thisActivity.findViewById(R.id.wheelview_sheng);
        WheelView wl2 = (WheelView) thisActivity.findViewById(R.id.wheelview_shi);
        WheelView wl3 = (WheelView) thisActivity.findViewById(R.id.wheelview_qu);

        wl2.setVisibility(View.GONE);
        wl3.setVisibility(View.GONE);
        
        
        
        
        final LinearLayout select_type_layout = (LinearLayout)thisActivity.findViewById(R.id.select_type_layout);
        Button confirmButton=(Button)thisActivity.findViewById(R.id.btn_dialog_ok);
        select_type_layout.setVisibility(View.VISIBLE);


        wl1.setVisibleItems(5);
        wl1.setAdapter(new ArrayWheelAdapter<String>(HArrays));


        // Moves the wheel to the entry equal to the current tag. If none matches, the wheel keeps
        // its earlier position.
        if(zhoushu.getTag()!=null){
           String selectTag =zhoushu.getTag().toString();
  
   			for(int i=0;i<HArrays.length;i++){
   				if(HArrays[i].equals(selectTag)){
   					 wl1.setCurrentItem(i); 
   				}
   			}
        }else{
        	 wl1.setCurrentItem(0); 
        }
        
        
        // A local listener, not the shared field, that updates the label live while the wheel
        // scrolls.
        final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {


					zhoushu.setText("第"+HArrays[newValue]+"周");
					zhoushu.setTag(HArrays[newValue]);
					sel = newValue;


            }

        };

        wl1.addChangingListener(wheelChangedListener);

        // Replaces whatever click handler the shared OK button had. On confirm it writes the
        // chosen week, hides the panel, detaches this listener and fetches again for that week.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	zhoushu.setText("第"+HArrays[sel]+"周");
    			zhoushu.setTag(HArrays[sel]);
    			select_type_layout.setVisibility(View.GONE);
				wl2.setVisibility(View.GONE);
				wl3.setVisibility(View.GONE);
    			wl1.removeChangingListener(wheelChangedListener);
                
                getData();
            }
        });
        
        
    }

	

	

	/**
	 * Gives the list the full height of its rows. Each row is measured unconstrained, and divider
	 * height × (count − 1) is added. Four rows of 60px with divider 0 give 240. The cast means the
	 * list must hold this class's ListAdapter.
	 */
	private static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem != null) {
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

		return params.height;
	}



	/**
	 * Sizes the grid for three cells per row: it measures the first item of each row and adds 20dp
	 * per row. With 7 keywords, density 2 and 40px cells, items 0, 3 and 6 give 3 × (40 + 40) =
	 * 240px.
	 */
	private static void setGridHeight(Activity context, GridView gridView) {
		// 获取对应控件adapter, 控件必须存在对应的adapter
		Adapter adapter = gridView.getAdapter();
		// 如果没有adapter,直接正常显示,不设置高度
		if (adapter == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float decity = dm.density;

		int totalHeight = 0;
		int viewNums = adapter.getCount();

		// 每行三项，按每行首项的高度累加
		for (int i = 0; i < viewNums; i += 3) {
			// 获取标准view项
			View view = adapter.getView(i, null, gridView);

			if (view != null) {
				// 计算view的宽和高
				view.measure(0, 0);

				// 累加总和
				totalHeight += (view.getMeasuredHeight() + 20 * decity);
			}

		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);

	}

    /**
     * Saved text becomes hint text, and "none" counts as unset. province and city are restored
     * from the uppercase keys the wheels save, so cityWheel can query the earlier province.
     */
    private void initData(){
        DataSave dataSave = DataSave.getDataSave();

        if(dataSave.Load_String("provinceText")!=null&&!dataSave.Load_String("provinceText").equals("none")){
            reg_province.setHint(dataSave.Load_String("provinceText"));
            province=dataSave.Load_Int("PROVINCE");
        }
        if(dataSave.Load_String("cityText")!=null&&!dataSave.Load_String("cityText").equals("none")){
            reg_city.setHint(dataSave.Load_String("cityText"));
            city=dataSave.Load_Int("CITY");
        }
        if(dataSave.Load_String("bithdayText")!=null&&!dataSave.Load_String("bithdayText").equals("none")){
        	bb_bithdy.setHint(dataSave.Load_String("bithdayText"));
        }

    }


    /*****************省处理方法********************/
    public void provinceWheel(){
        // Province picker: only proAction is set, so only this listener writes while it is
        // attached.
        proAction=true;
        cityAction=false;
        bithdayAction=false;
        wheelView = (WheelView) thisActivity.findViewById(R.id.wheelview_sheng);
        final LinearLayout select_type_layout = (LinearLayout)thisActivity.findViewById(R.id.select_type_layout);

        wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheelview_shi);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheelview_qu);

        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);


        Button confirmButton=(Button)thisActivity.findViewById(R.id.btn_dialog_ok);
        select_type_layout.setVisibility(View.VISIBLE);
        DataBase mOpenHelper = new DataBase();
        try {
            // createDataBase must succeed before openDataBase. An IOException becomes an Error
            // that nothing here catches.
            mOpenHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = mOpenHelper.openDataBase();
        // Provinces are the rows whose parent is id 1.
        Cursor c = db.rawQuery("select f_id,f_description from em_territory where f_parent_id = 1", null);


        // Parallel arrays sized to the row count: index i holds one row's name and its id.
        final String[] typeArray = new String[c.getCount()];
        final String[] numArray = new String[c.getCount()];

        for (int i = 0; i < c.getCount(); i++) {
            if (i == 0) {
                c.moveToFirst();
            } else {
                c.moveToNext();
            }
            typeArray[i] = c.getString(c.getColumnIndex("f_description"));
            numArray[i] = c.getString(c.getColumnIndex("f_id"));

        }
        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(typeArray));
        // Resetting to the first item fires no change, so confirm covers the untouched case
        // through the province == 0 check.
        wheelView.setCurrentItem(0);
        wheelChangedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(proAction) {
                    reg_province.setText(typeArray[newValue]);

                    province = Integer.parseInt(numArray[newValue]);
                    // Saved on every scroll under "PROVINCE", apart from the "province" key
                    // written by the setup confirm.
                    dataSave.Save_Int(province, "PROVINCE");
                }
            }

        };

        wheelView.addChangingListener(wheelChangedListener);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    select_type_layout.setVisibility(View.GONE);

                // province is 0 only if the wheel never moved after the reg_province click reset
                // it, so the first province is taken.
                if(province==0)
                {
                    reg_province.setText(typeArray[0]);

                    province = Integer.parseInt(numArray[0]);
                    dataSave.Save_Int(province, "PROVINCE");
                }
                // Any city belongs to the old province, so it is cleared for cityWheel to pick
                // again.
                reg_city.setText("");
                city=0;
                wheelView.removeChangingListener(wheelChangedListener);
                
                


            }
        });
        // The cursor and database close as soon as the arrays are filled; the listeners use only
        // those copied arrays.
        c.close();
        mOpenHelper.close();
        db.close();
    }



    /*****************市处理方法********************/

    public void cityWheel(){
        // City picker: lists rows whose parent is the current province, bound as a query argument.
        proAction=false;
        cityAction=true;
        bithdayAction=false;
        wheelView = (WheelView) thisActivity.findViewById(R.id.wheelview_sheng);
        final LinearLayout select_type_layout = (LinearLayout)thisActivity.findViewById(R.id.select_type_layout);

        wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheelview_shi);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheelview_qu);

        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);


        Button confirmButton=(Button)thisActivity.findViewById(R.id.btn_dialog_ok);
        select_type_layout.setVisibility(View.VISIBLE);
        DataBase mOpenHelper = new DataBase();
        try {
            mOpenHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        SQLiteDatabase db= mOpenHelper.openDataBase();
        Cursor c = db.rawQuery("select f_id,f_description from em_territory where f_parent_id = ?", new String[]{String.valueOf(province)});


        final String[] typeArray = new String[c.getCount()];
        final String[] numArray = new String[c.getCount()];

        for (int i = 0; i < c.getCount(); i++) {
            if (i == 0) {
                c.moveToFirst();
            } else {
                c.moveToNext();
            }
            typeArray[i] = c.getString(c.getColumnIndex("f_description"));
            numArray[i] = c.getString(c.getColumnIndex("f_id"));

        }
        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(typeArray));
        wheelView.setCurrentItem(0);
        wheelChangedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(cityAction) {
                    reg_city.setText(typeArray[newValue]);

                    city = Integer.parseInt(numArray[newValue]);
                    dataSave.Save_Int(city, "CITY");
                }

            }

        };

        wheelView.addChangingListener(wheelChangedListener);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    select_type_layout.setVisibility(View.GONE);

                // Unlike the province click, the city click does not reset city, so a city chosen
                // earlier stays if the wheel is not moved.
                if(city==0)
                {
                    reg_city.setText(typeArray[0]);

                    city = Integer.parseInt(numArray[0]);
                    dataSave.Save_Int(city, "CITY");
                }
                wheelView.removeChangingListener(wheelChangedListener);

            }
        });
        c.close();
        mOpenHelper.close();
        db.close();
    }


    /*****************生日处理方法********************/

    public void bithdyWheel(){
        // Due date picker using all three wheels (year, month, day). Each listener rebuilds
        // bb_bithdy as year-mouth-day.
        proAction=false;
        cityAction=false;
        bithdayAction=true;


        final Calendar c = Calendar.getInstance();

        wheelView = (WheelView) thisActivity.findViewById(R.id.wheelview_sheng);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheelview_shi);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheelview_qu);
        
       


        wheelView2.setVisibility(View.VISIBLE);
        wheelView3.setVisibility(View.VISIBLE);
        final LinearLayout select_type_layout = (LinearLayout)thisActivity.findViewById(R.id.select_type_layout);
        Button confirmButton=(Button)thisActivity.findViewById(R.id.btn_dialog_ok);
        select_type_layout.setVisibility(View.VISIBLE);

        // Year labels come from the year string array. The wheel is preselected at the year preset
        // by cityLoad or chosen last time.
        final String year_arr[]=getResources().getStringArray(R.array.year);

        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(year_arr));
        
        
        
        for(int i=0;i<year_arr.length;i++){
			if(year_arr[i].equals(year)){
				 wheelView.setCurrentItem(i); 
			}
		}


        
        
        // Only the year listener is kept in wheelChangedListener, so this is the one that confirm
        // and the other pickers detach.
        wheelChangedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(bithdayAction) {
                    year=year_arr[newValue];
                    
                    if(mouth==null){
                    	mouth = ""+c.get(Calendar.MONTH);
                    }
                    if(day==null){
                    	day = ""+c.get(Calendar.DAY_OF_MONTH);
                    }
                    bb_bithdy.setText(year+"-"+mouth+"-"+day);
                }

            }

        };

        wheelView.addChangingListener(wheelChangedListener);

        final String mouth_arr[]={"01","02","03","04","05","06","07","08","09","10","11","12"};

        wheelView2.setVisibleItems(5);
        wheelView2.setAdapter(new ArrayWheelAdapter<String>(mouth_arr));



        wheelView2.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mouth=mouth_arr[newValue];
                if(day==null){
                	day = ""+c.get(Calendar.DAY_OF_MONTH);
                }
                bb_bithdy.setText(year+"-"+mouth+"-"+day);
            }

        });


        // Finds the current month's index i, then moves to i + 3 (or i − 9 past September), three
        // months ahead, matching cityLoad's default. In October i is 9, giving "01"; in March i is
        // 2, giving "06". The earlier i + 1 is overridden at once.
        for(int i=0;i<12;i++){
        	int m = c.get(Calendar.MONTH) + 1;
        	String mstr = "";
        	if(m<10){
        		mstr = "0"+m;
        	}else{
        		mstr = ""+m;
        	}
			if(mouth_arr[i].equals(mstr)){
				 wheelView2.setCurrentItem(i+1); 
				 if(i<=8){
					  wheelView2.setCurrentItem(i+3); 
				 }
				 else{
					 wheelView2.setCurrentItem(i-9); 
				 } 
			}
                            
		}


        final String day_arr[]={"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15",
                                "16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
       
        wheelView3.setVisibleItems(5);
        wheelView3.setAdapter(new ArrayWheelAdapter<String>(day_arr));
        wheelView3.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day=day_arr[newValue];
                if(mouth==null){
                	mouth = ""+c.get(Calendar.MONTH);
                }
                if(year==null){
                	year = ""+c.get(Calendar.YEAR);
                }
                bb_bithdy.setText(year+"-"+mouth+"-"+day);
            }
        });
        // Preselects today's day of month. The local day shadows the field, so the field is
        // untouched here.
        for(int i=0;i<31;i++){
        	int d = c.get(Calendar.DAY_OF_MONTH);
        	String day = "";
        	if(d<10){
        		day = "0" + d;
        	}else{
        		day = d + "";
        	}
			if(day_arr[i].equals(day)){
				 wheelView3.setCurrentItem(i); 
			} 
		}


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    select_type_layout.setVisibility(View.GONE);
                    wheelView2.setVisibility(View.GONE);
                    wheelView3.setVisibility(View.GONE);
                // If any part is still unset, the date falls back to today, with the month made
                // one-based.
                if(year==null||mouth==null||day==null)
                {
                    year = ""+c.get(Calendar.YEAR);
                    mouth = ""+(c.get(Calendar.MONTH)+1);
                    day = ""+c.get(Calendar.DAY_OF_MONTH);
                }
                
                String time_temp = Utils.getStringCurrentTime(System.currentTimeMillis());
                // A date before today clears the field, so the setup confirm will also refuse it
                // as empty.
                if(Utils.compareTime(time_temp, formatTime(year + "-" + mouth + "-" + day))<0){
                	Utils.showMessageToast(thisActivity, "您的预产期应该大于等于今天，请重新设置！！！");
                	bb_bithdy.setText("");
				}else{
					bb_bithdy.setText(year + "-" + mouth + "-" + day);
				}
                wheelView.removeChangingListener(wheelChangedListener);


            }
        });
    }
    /**
     * Normalizes a year-month-day string for Utils.compareTime. The default SimpleDateFormat is
     * lenient, so year-3-7 parses and comes back as year-03-07 with 00:00:00 and the padding
     * spaces of the second pattern.
     */
    private String formatTime(String time){
    	SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");  
		//此处注意SimpleDateFormat构造函数的样式与time的样式必须相符  
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException ex) {  
		    ex.printStackTrace();  
		}
		// An unparseable date shows a toast and returns null, which callers pass straight to
		// compareTime.
		if(date==null){
			 Utils.showMessageToast(thisActivity, "您的预产期不对，请您仔细确认再填写~");
			 return null;
		}
		long datetime = date.getTime();
	
		SimpleDateFormat  sdf2 = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss     ");
		return sdf2.format(new Date(datetime));
    }
	
}
