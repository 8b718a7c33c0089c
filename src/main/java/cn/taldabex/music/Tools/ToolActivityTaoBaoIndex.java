/*
 * Builds a shop front page inside a pull-to-refresh list. Every visible section lives in one
 * inflated header view, and the list gets no row adapter of its own. onLoader wires it in a fixed
 * order: header and banner views first, then banners, then the fixed-count product lists with
 * their heights fitted to their rows, then the shopping cart link. A tab group switches between
 * the product list, the recommended list and an empty-state image. onScrolled moves that tab group
 * between the header and a pinned top bar once the scroll offset reaches the top bar's bottom
 * edge.
 */
package cn.taldabex.music.Tools;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.Album.MyScrollView;
import cn.taldabex.music.R;

import org.json.JSONArray;

/**
 * Receives refresh and load-more callbacks from its own XListView, and scroll offsets from the
 * header's scroll layout through onScrolled.
 */
public class ToolActivityTaoBaoIndex extends BasicActivity implements XListView.IXListViewListener, MyLinearLayout.OnScrollListener {
	
	/******************** XListView ********************/
	private XListView xListView;
	//list header
	private View listHeader;
	//top linear containing list header
	private LinearLayout topLayout;
	//layout in the list header that holds the radio group while it is not pinned
	private MyLinearLayout scrollLayout;
	//banner
	private AutoScrollViewPager viewPager;
	/**
	 * Page indicator whose count and current page follow the banner pager.
	 */
	private CirclePage circlePage;
	
	/**
	 * Tab bar inflated in addRadioGroup; it has one parent at a time, either scrollLayout or
	 * topLayout, and onScrolled swaps between them.
	 */
	private View radioGroupView;
	private ListView productList;
	private ListView recommendList;
	ToolActivityTaoBaoIndex.BannerPagerAdapter pagerAdapter;
	/**
	 * Banner data; loadBanners does nothing while it is null or empty.
	 */
	private JSONArray bannerArray;
	/**
	 * True until showBanners first builds the pager adapter; after that, loadBanners only pushes
	 * new data into the existing adapter.
	 */
	private boolean isOnCreate = true;
	private GridView broadcastGrid;
	private ListView smallList;
	private ImageView emptyView;
	
	@Override
	public int getLayout() {
		return R.layout.activity_toolactivitytaobaoindex;
	}
	
	/**
	 * Chooses between first-time setup of the banner pager and a data refresh, based on
	 * isOnCreate.
	 */
	private void loadBanners(){
		if (bannerArray == null || bannerArray.length() <= 0)
			return;
		
		if (isOnCreate) {
			showBanners();
		}else{
			setBannerData(bannerArray);
		}
	}
	
	/**
	 * load default content
	 */
	private void loadDefaultContent(){
		//empty view
		emptyView = (ImageView) thisActivity.findViewById(R.id.toolactivitytaobaoindex_empty_view);
		emptyView.setImageResource(R.drawable.img_empty_shop);
		
		// Row counts are fixed by the adapters, so each list's height is fitted once, right after
		// its adapter is set; fitListViewHeight returns 0 and changes nothing when a list has no
		// adapter.
		productList.setAdapter(new ProductInfoAdapter());
		recommendList.setAdapter(new RecommendProductAdapter());
		fitListViewHeight(productList);
		fitListViewHeight(recommendList);
		// Runs last because the tab listener shows and hides productList, recommendList and
		// emptyView, all assigned before this point.
		addRadioGroup();
	}
	
	/**
	 * handler click of shop cart
	 */
	private void handlerClickOfShopCart(){
		TextView shopCart = (TextView) thisActivity.findViewById(R.id.toolactivitytaobaoindex_shopcart);
		shopCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thisActivity.startActivity(new Intent(thisActivity, ToolActivityShopCar.class));
			}
		});
	}
	
	private void addRadioGroup(){
		// Inflated without a parent so it can be moved between containers in onScrolled.
		radioGroupView = LayoutInflater.from(thisActivity).inflate(R.layout.tbsy_layout, null);
		scrollLayout.addView(radioGroupView);
		RadioGroup radioGroup = (RadioGroup) radioGroupView.findViewById(R.id.radiogroup_indexproduct);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab leaves exactly one of the three views visible; the broadcast tab shows
				// only the empty-state image.
				switch (checkedId) {
				case R.id.rbtn_product:
					productList.setVisibility(View.VISIBLE);
					recommendList.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					break;

				case R.id.rbtn_recommend:
					productList.setVisibility(View.GONE);
					recommendList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					break;
					
				case R.id.rbtn_broadcast:
					productList.setVisibility(View.GONE);
					recommendList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}
	
	/**
	 * init header view of XList
	 */
	private void initXListViewHeader(){
		xListView = (XListView) thisActivity.findViewById(R.id.toolactivitytaobaoindex_xlist);
		// Only pull-to-refresh is active, and onRefresh ends it at once, so no data is reloaded.
		xListView.setPullLoadEnable(false);
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		
		listHeader = LayoutInflater.from(thisActivity).inflate(R.layout.tbsy_fragmenttwo, null);
		topLayout = (LinearLayout) thisActivity.findViewById(R.id.toolactivitytaobaoindex_topcontainer);
		// Keeps the top container drawn above the list, so a pinned tab bar stays visible over the
		// scrolled content.
		topLayout.bringToFront();
		
		scrollLayout = (MyLinearLayout) listHeader.findViewById(R.id.tbsy_doufragcontainer);
		// Scroll offsets from this layout drive onScrolled.
		scrollLayout.setOnScrollListener(this);
		
		productList = (ListView) listHeader.findViewById(R.id.toolactivitytaobaoindex_productlist);
		recommendList = (ListView) listHeader.findViewById(R.id.toolactivitytaobaoindex_recommendlist);
		productList.setDividerHeight(0);
		recommendList.setDividerHeight(0);
		
		MyScrollView scrollView = (MyScrollView) listHeader.findViewById(R.id.tbsy_fragscrollview);
		
		broadcastGrid = (GridView) listHeader.findViewById(R.id.tbsy_fragdougrid);
		smallList = (ListView) listHeader.findViewById(R.id.toolactivitytaobaoindex_smalllist);
		smallList.setDividerHeight(0);

		// Must run after listHeader is inflated, because the pager and indicator are looked up
		// inside it.
		initBannerSize();
		smallList.setAdapter(new SmallListAdapter());
		fitListViewHeight(smallList);
		
		broadcastGrid.setAdapter(new BroadcastAdapter());
		
		// The header is added before the adapter is set, which older ListView versions require;
		// the list carries no rows of its own.
		xListView.addHeaderView(listHeader);
		xListView.setAdapter(null);
	}
	
	
	/**
	 * init banner size
	 */
	private void initBannerSize(){
		viewPager = (AutoScrollViewPager) listHeader.findViewById(R.id.tbsy_frag1viewPager);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Height is three eighths of the screen width, truncated by integer division: a 1080 px
		// wide screen gives 1080 * 3 / 8 = 405 px, and 1000 px gives 375 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 3 / 8);
		viewPager.setLayoutParams(params);
		
		circlePage = (CirclePage) listHeader.findViewById(R.id.tbsy_frag1circle);
	}
	
	/**
	 * show banners
	 */
	public void showBanners(){
		// Cleared first, so later loadBanners calls update this adapter instead of building
		// another one.
		isOnCreate = false;
		pagerAdapter = new BannerPagerAdapter(thisActivity,true,bannerArray);
		viewPager.setAdapter(pagerAdapter);
		//set size
		circlePage.setCount(bannerArray.length());
		viewPager.setCycle(true);
		viewPager.setInterval(5000);
		// With a single banner the pager does not auto-scroll, and the indicator is not made
		// visible.
		if (bannerArray.length() > 1) {
			viewPager.startAutoScroll();
			circlePage.setVisibility(View.VISIBLE);
		}
		viewPager.setOnPageChangeListener(new BannerPageChangeListener());
	}
	
	
	/**
	 * Cyclic image pager adapter that hands the banner JSON to the base class constructor and
	 * inflates each page from a fixed layout.
	 */
	class BannerPagerAdapter extends ImagePagerAdapter{
		private Activity fatherActivity;
		public BannerPagerAdapter(Activity activity,boolean isCycle,JSONArray arr){
			super(activity, isCycle, arr);
			
			int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			this.fatherActivity = activity;
			int bannerCount = arr.length();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Inflates a new page view on every call; the convertView passed in is not reused.
			convertView = LayoutInflater.from(fatherActivity).inflate(R.layout.winter_item_index_top, null);
			return convertView;
		}
	}
	
	private void setBannerData(JSONArray banners){
		// Replaces the data and asks the pager to rebuild; needs the pagerAdapter created by an
		// earlier showBanners call.
		pagerAdapter.setData(banners);
		pagerAdapter.notifyDataSetChanged();
	}
	
	
	/******************** banner listeners ********************/
	public class BannerPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Pager positions keep growing while cycling, so the position is reduced modulo the
			// banner count: with 3 banners, position 7 maps to indicator page 1.
			int a = arg0 % bannerArray.length();
			circlePage.setCurrentPage(a);
		}
		
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.initDefaultStyle();
		topWidget.setTitleText("商品详请");
		return topWidget;
	}
	
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		// Ends the refresh animation immediately; nothing is fetched.
		xListView.stopRefresh();
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {
		// Order matters: the header step assigns the pager, the lists and the scroll layout that
		// the later steps use.
		initXListViewHeader();
		loadBanners();
		loadDefaultContent();
		handlerClickOfShopCart();
	}
	

	
	/**
	 * Placeholder adapter with five rows, each inflated fresh; items are null and ids are 0.
	 */
	private class ProductInfoAdapter extends BaseAdapter{
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(thisActivity).inflate(R.layout.winter_item_index_product, null);
			return convertView;
		}
		
		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
	
	/**
	 * Placeholder adapter with fifteen rows, each inflated fresh.
	 */
	private class RecommendProductAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(thisActivity).inflate(R.layout.winter_item_index_recommend, null);
			return convertView;
		}

		@Override
		public int getCount() {
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	
	/**
	 * Placeholder adapter with two rows for the small list.
	 */
	private class SmallListAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_shoplist, null);
			return convertView;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	
	/**
	 * Placeholder adapter with five grid cells for the broadcast grid.
	 */
	private class BroadcastAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(thisActivity).inflate(R.layout.tbsy_fraggridview_item, null);
			return convertView;
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}	
	}
	
	/**
	 * Sizes a list to the full height of all its rows, so it shows every row inside the header
	 * instead of scrolling on its own. Returns the height it set.
	 */
	public static int fitListViewHeight(ListView listViewElement)
	{
		ListAdapter adapter = listViewElement.getAdapter();
	    if (adapter == null) {
	        return 0;
	    }
	    
	    int totalHeight = 0;
	    for (int i = 0, len = adapter.getCount(); i < len; i++) {
	        // Each row is built fresh with no convertView and measured with unspecified bounds (0,
	        // 0), so it reports its natural height.
	        View listItem = adapter.getView(i, null, listViewElement);
	        if (listItem != null) {
		        listItem.measure(0, 0);
		        totalHeight += listItem.getMeasuredHeight();
	        }
	    }

	    ViewGroup.LayoutParams params = listViewElement.getLayoutParams();
	    // Adds one divider between each pair of rows: five rows of 100 px with a 2 px divider give
	    // 500 + 2 * 4 = 508 px.
	    params.height = totalHeight + (listViewElement.getDividerHeight() * (adapter.getCount() - 1));
	    listViewElement.setLayoutParams(params);
	    return params.height;
	}

	/**
	 * Bottom edge of the top container; the scroll offset at which the tab bar becomes pinned.
	 */
	private int totalHeight;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Read on gaining focus, after layout has placed the top container and getBottom holds a
		// real value.
		if(hasFocus){
			totalHeight = topLayout.getBottom();
		}
	}
	@Override
	public void onScrolled(int y) {
		String msg = "" + y;
		// At or past the threshold the tab bar moves into the top container; below it, the tab bar
		// moves back into the header.
		if(y >= totalHeight){
			// The parent check prevents adding a view to a container it is already in; addView on
			// a view that still has a parent throws IllegalStateException.
			if(radioGroupView.getParent() != topLayout){
				scrollLayout.removeView(radioGroupView);
				topLayout.addView(radioGroupView);
			}
		}else{
			if(radioGroupView.getParent() != scrollLayout){
				topLayout.removeView(radioGroupView);
				scrollLayout.addView(radioGroupView);
			}
		}
	}

	
}
