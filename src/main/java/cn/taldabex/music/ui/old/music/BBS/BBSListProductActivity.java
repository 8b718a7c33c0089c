/*
 * Shows a forum section screen: a header with a name, a follow button, an auto-scrolling banner
 * and a horizontal tab strip sits above a pull-to-refresh topic list, with four footer links
 * below. onLoader reads cid and eid from the intent, then getDataFortefufen loads the main
 * section; its first usable response fills the header, builds tab titles and request IDs from
 * "childs", starts the banner and creates the tabs. Tab 0 reloads through getDataFortefufen, other
 * tabs through getSecondTypeData. Both tasks share page, total, topicArray and the adapter: page 0
 * replaces the list and later pages append to it.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**展示话题列表界面 
 * */
public  class BBSListProductActivity extends BasicActivity implements XListView.IXListViewListener{
	/**
	 * Time of the last refresh; onRefresh ignores pulls that come within 5000 ms of it.
	 */
	private long lastTime;
	private String strTimeLastResh;
	private Activity thisActivity;
	private XListView xListview;//用来展示帖子摘要
	private ListAdapter adapter;
	private LinearLayout waitLayout;//加载进度Layout
	private ImageView go_posting;//发帖按钮
	/**
	 * Static, so every instance shares it. It is the zero-based page index sent to the server, and
	 * preInitData, tab changes and refreshes reset it to 0.
	 */
	private static int page;
	private List<String> childsArray;//二级分类
	private List<Integer> secRequestIDArray;//对应二级分类ID
	/**
	 * Taken from the intent, sent as "id" by getDataFortefufen and forwarded to the posting and
	 * detail screens.
	 */
	private String cid;
	/**
	 * Parsed with Integer.parseInt into typeRequestID[0], so it must hold a decimal integer when
	 * the first response is handled.
	 */
	private String eid;
	private TextView tv_product_name;
	/**
	 * Comes from the response field "firend". The follow button starts a request only while this
	 * is 0.
	 */
	private int isFocus;//1为已关注
	private Button iv_product_focus;
	/**
	 * Comes from info.userid and is sent as "frienduid" when following.
	 */
	private int tefufenId;//该特福芬的ID号
    private AutoScrollViewPager viewpager;
    private ImagePagerAdapter imagePagerAdapter;
    private CirclePage indicator;
    /**
     * Banner entries. Its length is the modulus that maps pager positions to indicator dots.
     */
    private JSONArray flashArray;//Banner
    /**
     * Each value holds f_description (tab title) and f_id (tab request ID). Its JSON text is
     * passed to other screens as "cateStr".
     */
    private JSONObject childsObject;//BBS中各个一级分类的对应eid
    /**
     * Rows shown by ListAdapter, with pinned topics first on page 0 and later pages appended.
     */
    private JSONArray topicArray;
    private JSONObject bottomUrlsObject;//底部链接的json
    private TextView rb_website;//官网
    private TextView rb_usefree;//试用
    private TextView rb_catweb;//天猫：
    private TextView rb_more;//more
	// 顶部导航图标容器
	private RadioGroup rg_nav_content;
	private HorizontalScrollView mHsv;
	/**
	 * A third of the screen width, so three tabs fit across the strip.
	 */
	private int indicatorWidth;  
	// 顶部导航标题文本数组  
    public static String[] tabTitle;  
    /**
     * Equals the checked RadioButton id, which is also its tab index, so it indexes typeRequestID
     * directly.
     */
    private int currentCheckId;
    // 存放ID号的数组  
    private int[] typeRequestID;
    
    private LayoutInflater mInflater;  
    /**
     * Page count from the latest response. It starts at 1 so the first request is not skipped.
     */
    private int total=1;
    /**
     * Static handle to the live screen. onDestroy clears it only if it still points at this
     * instance.
     */
    public static BBSListProductActivity mActivity;
    /**
     * True until the first usable response has built the header and tabs. While true, the wait
     * dialog is shown and tab clicks start no request.
     */
    private boolean isFirst=true;
    
	@Override
	public TopWidget getTopWidget() {
		TopWidget top = new TopWidget(this);
		top.setTitle("德国特福芬专区");
		return top;
	}

	@Override
	public int getLayout() {
		return R.layout.bbslist_product_activity;
	}

	@Override
	public void onLoader() {
		// Order matters: views must exist before initView adds the header to the list, header
		// views must exist before initClick sets listeners on them, and initData comes last
		// because its response fills all of them.
		mActivity=this;
		findViews();
		preInitData();
		initView();
		initClick();
		initData();
	}

	private void preInitData() {
		thisActivity = this;
		page=0;
		cid=getIntent().getStringExtra("cid");//获取相应二级分类的cid
		eid=thisActivity.getIntent().getStringExtra("eid");
		//显示相关图片大小控制代码  
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        // For a 1080 px wide screen, each tab gets 360 px.
        indicatorWidth = metric.widthPixels / 3;//显示3页 
	}

	private TimerTask task = null;
	private boolean isFirstLoadAdv=true;
	
	/**动态添加二级分类Nav*/
	private void initNavigationHSV() {
		// Clearing first makes a repeat call rebuild the buttons instead of adding duplicates.
		if(rg_nav_content.getChildCount()>0){//清除操作，必须要有
        	rg_nav_content.removeAllViews();
        }
	    for (int i = 0; i < tabTitle.length; i++) {  //动态添加子对象
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.navi_radio_item, null);    
            // Using the index as the view id lets onCheckedChanged treat checkedId as the tab
            // index.
            rb.setId(i);  
            rb.setText(tabTitle[i]);  
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(  
                    indicatorWidth,ViewGroup.LayoutParams.MATCH_PARENT);   
            rb.setLayoutParams(params);
            rg_nav_content.addView(rb); 
        }
        if(rg_nav_content.getChildCount()>0){
        	// This checks tab 0 and fires onCheckedChanged(0). Because isFirst is still true at
        	// that moment, the callback only resets page and scrolling and starts no second
        	// request.
        	rg_nav_content.getChildAt(0).performClick();//初始化时候选中页面为第1个对象
        }
	}
	
	private void findViews() {
		go_posting=(ImageView)findViewById(R.id.go_posting);
		xListview=(XListView)findViewById(R.id.bbs_list_topic);
		rb_website=(TextView)findViewById(R.id.rb_website);
		rb_usefree=(TextView)findViewById(R.id.rb_usefree);
		rb_catweb=(TextView)findViewById(R.id.rb_catweb);
		rb_more=(TextView)findViewById(R.id.rb_more);
		waitLayout=(LinearLayout)findViewById(R.id.wait_layout);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	private void initData() {
		// Enables both pull directions and stamps the initial refresh time before the first load.
		xListview.setPullLoadEnable(true);
		xListview.setPullRefreshEnable(true);
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		xListview.setRefreshTime(strTimeLastResh);
		getDataFortefufen();//加载顶端推荐列表数据
    }
	
	/**加载特福芬所有数据(实质上也是二级分类的数据)*/
	private void getDataFortefufen() {
		// The anonymous task's fields carry the response from doInBackground (background thread)
		// to onPostExecute (UI thread).
		new AsyncTask<Void, Void, Void>() {
			private JSONObject jsonObject;
			private AppProgressDialog waitdialog;
			private JSONArray topTopicListArray;
			private JSONArray topicListArray;

			@Override
			protected void onPreExecute() {
				if(isFirst){
					waitdialog=Utils.showWait(thisActivity);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Skips the request once the next page would pass total. For example, with total 3
				// and page 3, 4 > 3, so jsonObject stays null and onPostExecute only stops the
				// indicators.
				if(page>0 && page+1>total){
					return null;
				}
				Transceiver tran=new Transceiver();
				FormBody.Builder body = tran.getFormBodyBuilder();
				DataSave data = DataSave.getDataSave();
				try {
					body.add("id",cid+"");
					body.add("page",page+"");
					//"0"没有用户所以传0
					String userId=Utils.isLogin()?data.Load_String("uid"):"0";
					body.add("userid", userId!=null && userId.length()>=1?userId:"0");
					// An IOException or JSONException leaves jsonObject null, which onPostExecute
					// treats as no result.
					jsonObject=tran.getBbsJSONObject("MusicGetShowDisplaySP", body);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}			

			@Override
			protected void onPostExecute(Void result) {
				// Indicators and dialog are stopped before any early return so the list header and
				// footer never stay spinning.
				xListview.stopRefresh();
				xListview.stopLoadMore();
				Utils.hideWait(waitdialog);
				if(jsonObject==null){
					return;
				}
				try {
					// A missing "info" object throws and is caught. Only a value of 1 changes the
					// button image; 0 leaves it as it is.
					isFocus=jsonObject.getJSONObject("info").optInt("firend");
					tefufenId=jsonObject.getJSONObject("info").optInt("userid");
					if(isFocus==1){
						iv_product_focus.setBackgroundResource(R.drawable.guanzhu_yes);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				topTopicListArray = jsonObject.optJSONArray("topTopic");//置顶帖子Array
				topicListArray = jsonObject.optJSONArray("topicList");//分类帖子Array
				total=jsonObject.optInt("total");//获取页数的数量
				// A total of 0 returns before the error check, so no message is shown in that
				// case.
				if(total==0){//如果请求不到新的页面数据，就直接返回
					return;
				}
				// Error 1 shows the server message and hides the wait layout. Otherwise, empty or
				// absent topic arrays produce a "no more" message and stop processing.
				if (jsonObject.optInt("error") == 1) {
					Utils.showMessage(thisActivity, jsonObject.optString("msg"));
					waitLayout.setVisibility(View.INVISIBLE);
					return;
				}else{
					if((topTopicListArray==null || topTopicListArray.length()==0) && (topicListArray==null || topicListArray.length()==0)){
						Utils.showMessage(thisActivity,"您没有更多信息了!");
						return;
					}
				}
				// Any other non-zero error shows its message but still renders the data.
				if (jsonObject.optInt("error") != 0) {
					Utils.showMessage(thisActivity, jsonObject.optString("msg"));
				}
				waitLayout.setVisibility(View.GONE);
				// One-time header setup that runs only on the first response that gets this far.
				if(isFirst){//加载特福芬界面()
					try {
						tv_product_name.setText(jsonObject.getJSONObject("info").optString("title"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bottomUrlsObject=jsonObject.optJSONObject("bottom_urls");
					childsObject=jsonObject.optJSONObject("childs");//BBS展示模块下的二级分类的对应EID
					
					flashArray=jsonObject.optJSONArray("flash");//获取Banner链接
					childsArray=new ArrayList<String>();//二级分类
					secRequestIDArray=new ArrayList<Integer>();//存放对应二级分类分配的ID
					// Tab order follows the key iteration order of the "childs" object.
					Iterator<String> iterator = childsObject.keys();    
			        while(iterator.hasNext()){    
			        	String keyString=iterator.next();
			        	JSONObject tempobject=childsObject.optJSONObject(keyString);
			        	childsArray.add(tempobject.optString("f_description"));
			        	secRequestIDArray.add(tempobject.optInt("f_id"));
			        }
					// For example, two child categories give arrays of length 3: index 0 is the
					// main section with eid, and indices 1 and 2 are the children's descriptions
					// and f_id values.
					tabTitle = new String[childsArray.size()+1];
					typeRequestID=new int[childsArray.size()+1];
					tabTitle[0]="特福芬专区";
					typeRequestID[0]=Integer.parseInt(eid);//获取特福芬模块下的一级分类E_ID
					for (int i = 0; i < childsArray.size(); i++) {
						tabTitle[i+1] = childsArray.get(i);
						typeRequestID[i+1]=secRequestIDArray.get(i);
					}
					// The banner is set up only when there are entries. The first time it builds
					// the adapter and starts scrolling; later calls only swap the data.
					if(flashArray.length()>0){
						if(isFirstLoadAdv){
							loadAdv();//第一次加载界面广告
						}else{
							loadAdv(flashArray);//不是第一次加载界面广告
						}
				    }
					// Tabs are built before isFirst becomes false so the programmatic click inside
					// initNavigationHSV starts no request.
					initNavigationHSV();
					isFirst=false;//加载完毕
				}
				//从这里开始加载特福芬模块下的头条ListView
				if(page==0){//初次添加列表
					//合并两个Array
					topicArray= new JSONArray();
					if(topTopicListArray!=null && topTopicListArray.length()>0){
						topicArray=Utils.joinJSONArray(topTopicListArray, topicListArray);
					}else{
						topicArray=topicListArray;
					}
					adapter=new ListAdapter();
				    xListview.setAdapter(adapter);
				}
				// Later pages append only topicList, so pinned topics are not repeated;
				// notifyDataSetChanged works because the adapter reads topicArray on every call.
				if(page>0){
					JSONArray oldArray=topicArray;
					topicArray=new JSONArray();
					topicArray=Utils.joinJSONArray(oldArray,topicListArray);
					adapter.notifyDataSetChanged() ;
				}
			}
		}.execute();
	}
	/**加载二级分类板块的数据*/
	private void getSecondTypeData(final int eid,final int page){
		new AsyncTask<Void, Void, Void>(){
			private JSONObject jsonObject;
			private JSONArray newTopTopicArray;
			private JSONArray newTopListArray;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				Transceiver tran=new Transceiver();
				FormBody.Builder body=tran.getFormBodyBuilder();
				DataSave data=DataSave.getDataSave();
				try {
					body.add("eid", eid+"");
					body.add("page",page+"");
					// The user id comes from the saved "userinfo" object's f_user_id, unlike the
					// main-section request, which reads "uid".
					String userId=Utils.isLogin()?data.LoadObjectJson("userinfo").optString("f_user_id"):"0";
					body.add("userid", userId!=null && userId.length()>=1?userId:"0");
					jsonObject=tran.getBbsJSONObject("MusicGetShowTypeSP", body);
					// total is written on the background thread here, while the main-section task
					// sets it in onPostExecute.
					total=jsonObject.optInt("total");//页面总数量
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}	

			@Override
			protected void onPostExecute(Void result) {
				xListview.stopRefresh();
				xListview.stopLoadMore();
				if(jsonObject==null){
					return;
				}
				newTopListArray=jsonObject.optJSONArray("topicList");
				
				if(page==0){
					newTopTopicArray=jsonObject.optJSONArray("topTopic");//从新获取置顶帖子
					//合并两个Array
					topicArray=new JSONArray();
					if(newTopTopicArray!=null && newTopTopicArray.length()>0){
						topicArray=Utils.joinJSONArray(newTopTopicArray, newTopListArray);
					}else{//没有置顶帖，直接讲新的帖子给topicArray
						topicArray=newTopListArray;
					}
					// Guards against a response without "topicList", so getCount never reads a
					// null array.
					if(topicArray==null){
						topicArray=new JSONArray();
					}
					adapter=new ListAdapter();
				    xListview.setAdapter(adapter);
				}
				if(page>0){
					JSONArray oldArray=topicArray;
					topicArray=new JSONArray();
					topicArray=Utils.joinJSONArray(oldArray, newTopListArray);
					adapter.notifyDataSetChanged() ;//局部刷新list列表
				}
			}
		}.execute();
	}

	
	/**
	 * Builds the list header. The banner height is 3/8 of the screen width; for example, 1080 px
	 * gives 405 px.
	 */
	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.bbslist_product_header, null);
		tv_product_name=(TextView)view.findViewById(R.id.tv_product_name);//特福芬品牌名称
		iv_product_focus=(Button)view.findViewById(R.id.iv_product_focus);//特福芬关注
		viewpager=(AutoScrollViewPager)view.findViewById(R.id.viewpager);//特福芬广告栏
		WindowManager wm=this.getWindowManager();
		int width=wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams para=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,width*3/8);
		viewpager.setLayoutParams(para);
		
		rg_nav_content = (RadioGroup) view.findViewById(R.id.rg_nav_content);  
    	mHsv = (HorizontalScrollView) view.findViewById(R.id.mHsv);
    	
    	viewpager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);  
        indicator = (CirclePage) view.findViewById(R.id.indicator);
        
		// Because the header takes list position 0, item clicks use the adapter id rather than the
		// list position.
		xListview.addHeaderView(view,null,true);
	}
	
	/**初次加载广告*/
	private void loadAdv() {
		// Clearing the flag first means later responses go through loadAdv(JSONArray) and keep
		// this adapter.
		isFirstLoadAdv=false;
		imagePagerAdapter=new ImagePagerAdapter(thisActivity,true,flashArray);
        viewpager.setAdapter(imagePagerAdapter);
        indicator.setCount(flashArray.length());
        viewpager.setCycle(true);//是否轮播
        // Cycling auto-scroll with a 5000 ms interval. The listener keeps the indicator dots in
        // step with the pages.
        viewpager.setInterval(5000);//图片轮播间隔时间
        viewpager.startAutoScroll();//自动播放
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**非初次加载的广告*/
    private void loadAdv(JSONArray flashArray) {
        // Reuses the existing adapter and indicator; the dot count set in loadAdv() is not updated
        // here.
        imagePagerAdapter.setData(flashArray);
        imagePagerAdapter.notifyDataSetChanged();
	}
    
    /**帖子标题显示前图片样式*/
    private void showMyTextView(String strStir,TextView pTextView,String f_digest,String f_help,String f_attachment,String f_is_new){
    	StringBuilder stringBuilder = new StringBuilder(strStir);
    	Drawable d1 = getResources().getDrawable(R.drawable.f_attachment);    
        d1.setBounds(0, 0, d1.getIntrinsicWidth(),d1.getIntrinsicHeight());    
        Drawable d2 = getResources().getDrawable(R.drawable.f_help);    
        d2.setBounds(0, 0, d2.getIntrinsicWidth(),d2.getIntrinsicHeight());    
        Drawable d3 = getResources().getDrawable(R.drawable.f_is_new);    
        d3.setBounds(0, 0, d3.getIntrinsicWidth(),d3.getIntrinsicHeight());    
        Drawable d4 = getResources().getDrawable(R.drawable.f_digest);    
        d4.setBounds(0, 0, d4.getIntrinsicWidth(),d4.getIntrinsicHeight());  
        //替换字符串
	    if(Integer.parseInt(f_attachment)>0){  	    	
	    	stringBuilder.append(" f_attachment");
	    }
	    if(Integer.parseInt(f_digest)>0){  	    	
	    	stringBuilder.append(" f_digest");    	
	    }
	    if(Integer.parseInt(f_help)>0){  	    	
	    	stringBuilder.append(" f_help");    	
	    }
        if(Integer.parseInt(f_is_new)>0){  	    	
	    	stringBuilder.append(" f_is_new");    	
	    } 
	    //开始设置IMG
        SpannableString spannableString=new SpannableString(stringBuilder);
        if(Integer.parseInt(f_digest)>0){  
        	ImageSpan span1 =new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);  
        	int i1=stringBuilder.indexOf(" f_digest");
            spannableString.setSpan(span1, i1+1, i1+new String(" f_digest").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }
        if(Integer.parseInt(f_help)>0){  
        	ImageSpan span3 =new ImageSpan(d3, ImageSpan.ALIGN_BASELINE);  
        	int i1=stringBuilder.indexOf(" f_help");
        	spannableString.setSpan(span3, i1+1, i1+new String(" f_help").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        }
        if(Integer.parseInt(f_attachment)>0){  
        	ImageSpan span2 =new ImageSpan(d2, ImageSpan.ALIGN_BASELINE);  
        	int i1=stringBuilder.indexOf(" f_attachment");
        	spannableString.setSpan(span2, i1+1, i1+new String(" f_attachment").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }
        if(Integer.parseInt(f_is_new)>0){  
        	ImageSpan span4 =new ImageSpan(d4, ImageSpan.ALIGN_BASELINE);  
        	int i1=stringBuilder.indexOf(" f_is_new");
        	spannableString.setSpan(span4, i1+1, i1+new String(" f_is_new").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }
        pTextView.setText(spannableString);    
    }
	
	private void initClick() {
		go_posting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("title", "");
				// On tab 0 with categories known, the posting screen gets cateStr plus the
				// intent's cid and eid; on other tabs, eid is the selected tab's request ID.
				String cateStr=childsObject!=null?childsObject.toString():null;
				if(currentCheckId==0 && cateStr!=null && cateStr.length()>0){
					intent.putExtra("cateStr", cateStr);
					intent.putExtra("cid", cid+"");
					intent.putExtra("eid", eid+"");
				}else{
					intent.putExtra("cid", cid);
					intent.putExtra("eid", typeRequestID[currentCheckId]+"");
				}
				// Logged-out users go to the login screen, which receives the posting screen's
				// class name in "activity".
				if(Utils.isLogin()){
					intent.setClass(thisActivity,BBSPostingActivity.class);
				}else{
					intent.putExtra("activity","cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
					intent.setClass(thisActivity, UserLoginActivity.class);
				}
				thisActivity.startActivity(intent);

			}
		});
		
		iv_product_focus.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				if(Utils.isLogin()){
					// Follow only: once isFocus is 1, a click does nothing.
					if(isFocus==0){
						new getAttentionTask().execute();
					}
				}else{
					Intent intent=new Intent();
					intent.setClass(thisActivity, UserLoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		rb_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bottomUrlsObject is set only by the first usable response, and each footer link
				// reads its URL when clicked.
				Uri uri = Uri.parse(bottomUrlsObject.optString("www"));   
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it); 
			}
		});
		
		rb_usefree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bottomUrlsObject.optString("try"));   
				Intent it = new Intent(Intent.ACTION_VIEW, uri);   
				startActivity(it);  
			}
		});
		
		rb_catweb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bottomUrlsObject.optString("tmall"));   
				Intent it = new Intent(Intent.ACTION_VIEW, uri);   
				startActivity(it);  
			}
		});
		
		rb_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bottomUrlsObject.optString("more"));   
				Intent it = new Intent(Intent.ACTION_VIEW, uri);   
				startActivity(it);  
			}
		});
		
		xListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent();	
				// id is the topicArray index from getItemId. A header click gives an id with no
				// matching row, so optJSONObject returns null and the click is ignored.
				JSONObject js_aid=topicArray==null?null:topicArray.optJSONObject((int)id);
				if(js_aid==null){
					return;
				}
				intent.putExtra("aid", js_aid.optInt("f_id")+"");
				if(js_aid.optInt("f_digest")!=0){
					intent.putExtra("isJP", true);//精品帖子
				}
				// Categories are passed only from tab 0. eid and cid are always the intent values,
				// not the selected tab's.
				if(currentCheckId==0){
					intent.putExtra("cateStr", childsObject.toString());//精品二级分类
				}
				intent.putExtra("eid", eid+"");
				intent.putExtra("cid", cid+"");
				intent.setClass(thisActivity, BBSWebInfoActivity.class);
				thisActivity.startActivity(intent);
			}
		});
		
		xListview.setXListViewListener(this);//为列表添加监听器
		
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				page=0;
				currentCheckId=checkedId;
				if(rg_nav_content.getChildAt(checkedId) != null){  
                    // The scroll keeps the checked tab as the rightmost of three. For tab 4 with
                    // width w, scrollX = 4w - 2w = 2w, showing tabs 2 to 4. Tabs 0 and 1 give 0 or
                    // a negative value, which leaves the strip at its start.
                    int scrollX = ((checkedId>1)?rg_nav_content.getChildAt(checkedId).getLeft():0)//
                            - (rg_nav_content.getChildAt(2)!=null?rg_nav_content.getChildAt(2).getLeft():0);  
                    mHsv.smoothScrollTo(scrollX, 0);
                }  
				// Before the first response the tab arrays do not exist yet, so no request is
				// made.
				if(checkedId>0 && !isFirst){
					getSecondTypeData(typeRequestID[checkedId], 0);//加载二级分类的数据
				}
				if(checkedId==0 && !isFirst){
					getDataFortefufen();//加载特福芬顶端数据
				}
			}
        });
	}
	
	/**刷新ListView*/
	public void refresh() {
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		if(currentCheckId==0){
			page=0;
			getDataFortefufen();
		}
		if(currentCheckId>0){
			page=0;
			getSecondTypeData(typeRequestID[currentCheckId],0);
		}
	}
	
	@Override
	public void onRefresh() {
		// Pulls within 5000 ms of the previous refresh only close the header.
		if ((System.currentTimeMillis() - lastTime) < 5000) {
			xListview.stopRefresh();
			return;
		}
		// Shows the previous refresh time, then records the current time for the next pull.
		xListview.setRefreshTime(strTimeLastResh);// 刷新界面
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		if(currentCheckId==0){
			page=0;
			getDataFortefufen();
		}
		if(currentCheckId>0){
			page=0;
			getSecondTypeData(typeRequestID[currentCheckId],0);
		}

	}

	@Override
	public void onLoadMore() {
		// page is zero-based and total is a count. For example, with total 3 and page 2, 3 >= 3,
		// so the dialog says this is the last page.
		if(page+1>=total){
			new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页").setNegativeButton("确定",new DialogInterface.OnClickListener() {  
	  			     public void onClick(DialogInterface dialog, int which) // 设置取消按钮  
	  			     {  
	  			         dialog.cancel();  
	  			     }  
	  		}).show();
			xListview.stopLoadMore();	
		  return;
		}
		if(Utils.isNetWorkAvailable(thisActivity)){
			// page is incremented before the request because getDataFortefufen reads the field
			// rather than a parameter.
			page++;
			if(currentCheckId==0){
				getDataFortefufen();
			}
			if(currentCheckId>0){
				getSecondTypeData(typeRequestID[currentCheckId],page);
			}
		}		
	}
	
	/**
	 * Reads topicArray on every call, so reassigning the array and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	public class ListAdapter extends BaseAdapter {

		public ViewHolder holder;
		public JSONObject js;

		private ListAdapter() {}

		@Override
		public int getCount() {
			return topicArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Both item and id are the position, which onItemClick uses as the topicArray index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(thisActivity,
						R.layout.bbslist_product_item, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView
						.findViewById(R.id.iv_bbs_photo);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_bbs_article);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.postTime = (TextView) convertView
						.findViewById(R.id.tv_post_time);
				holder.postsNum = (TextView) convertView
						.findViewById(R.id.tv_posts_num);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			try {	
				js=topicArray.getJSONObject(position);	
				showMyTextView(js.optString("f_title"),holder.content,js.optString("f_digest" ),js.optString("f_help"),js.optString("f_attachment" ),js.optString("f_is_new" ));
				holder.userName.setText(" "+js.optString("f_uname"));
				holder.postTime.setText(" "+Utils.getStandardDate(js.optString("f_lasttime")));//最后回复时间
				holder.postsNum.setText(" "+js.optString("f_reviews"));
				// The default image is used when the wifi-only setting is on and the network type
				// is "mobile", or when the topic has no avatar.
				if ((DataSave.getDataSave().Load_Int("isWifi") == 1 && Utils
						.checkNetworkInfo(thisActivity).equals("mobile"))
						|| (TextUtils.isEmpty(js.optString("f_avatar")))) {// 仅WiFi加载图片时处于移动网络或没有头像，显示默认图片
					holder.photo.setImageResource(R.drawable.image_loading);
				} else {
					Utils.asyncImageLoad(js.optString("f_avatar"),
							holder.photo, null, 0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView photo;
		public TextView content;
		public TextView userName;
		public TextView postTime;
		public TextView postsNum;
	}
    /**
     * Raw AsyncTask that posts a follow request for tefufenId using the stored session values.
     */
    public class getAttentionTask extends AsyncTask{
    	public JSONObject jsattention;

		@Override
		public Object doInBackground(Object... params) {
			try {
				Transceiver tran = new Transceiver();
				FormBody.Builder body = tran.getFormBodyBuilder();
				DataSave data = DataSave.getDataSave();
				body.add("token", data.Load_String("userId"));
				body.add("userid", data.Load_String("uid"));
				body.add("frienduid", tefufenId+"");
				body.add("sid", data.Load_String("sid"));
				body.add("code", data.Load_String("code"));
				body.add("btime", data.Load_String("btime"));
				jsattention = tran.getBbsJSONObject("FollowUser", body);
				Utils.printLog("js", jsattention.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public void onPostExecute(Object result) {
			if(jsattention==null){
				return;
			}
			// An error value of 1 is the branch that marks the user as followed. The returned sid,
			// uid, code and btime replace the stored ones for later requests.
			if(jsattention.optInt("error")==1){	
				iv_product_focus.setBackgroundResource(R.drawable.guanzhu_yes);//改变按钮图片
				isFocus=1;//关注成功
				DataSave ds=DataSave.getDataSave();
				ds.Save_String(jsattention.optString("sid"), "sid");
				ds.Save_String(jsattention.optString("uid"), "uid");
				ds.Save_String(jsattention.optString("code"), "code");
				ds.Save_String(jsattention.optString("btime"), "btime");
			}else{
				Utils.showMessage(thisActivity,jsattention.optString("msg"));
			}	
		}  	
    }
    
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Maps the cycling pager position to a dot; for example, with 3 banners, position 7
			// shows dot 1.
			int showIndeicatorPositon=position%flashArray.length();
			indicator.setCurrentPage(showIndeicatorPositon);
        }
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	}
    
    @Override
    public void onDestroy() {
    	if (task != null) {
			task.cancel();
		}
    	if (mActivity == this) {
    		mActivity = null;
    	}
    	super.onDestroy();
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
