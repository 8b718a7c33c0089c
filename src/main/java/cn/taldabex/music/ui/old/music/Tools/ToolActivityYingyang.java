/*
 * Shows a four-page nutrition calculator screen: a ViewPager whose pages are ToolYYFragment
 * instances, each configured by an argument Bundle, above four tab buttons that each have a cursor
 * image. The base activity supplies the layout from getLayout, and onLoader looks up the views,
 * attaches listeners, installs the adapter and creates the gesture-back helper that the
 * GestureBackListener methods delegate to. Tab highlighting is shared state in shangBtn and
 * shangImg, which both button clicks and page swipes update. mHelper is created in onLoader, so
 * onPostCreate, getGestureBackLayout and the other gesture methods rely on onLoader having run
 * first.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolActivityYingyang extends BasicFragmentAcitivity implements GestureBackListener{

	public static Activity mActivity;
	/**
	 * Set in getTopWidget and onLoader; findById looks up every view through this reference, so
	 * onLoader assigns it before calling findById.
	 */
	public static ToolActivityYingyang thisActivity;
	private ViewPager vPager;  
	/**
	 * listImg and listBtn are indexed by page position 0 to 3, in the same order as the cases in
	 * getItem and the indices given to MyOnClickListener.
	 */
	private List<ImageView> listImg=new ArrayList<ImageView>();
	private List<Button>listBtn=new ArrayList<Button>();
	/**
	 * shangBtn and shangImg hold the currently highlighted tab, so the next switch knows which
	 * button to grey and which cursor to hide.
	 */
	private Button btn_gai,btn_tie,btn_xin,btn_dbz,shangBtn;
	private ImageView cursor1,cursor2,cursor3,cursor4,shangImg;
	/**
	 * The JS strings are passed to the pages under the "jieshao" key and the JY strings under
	 * "jianyi".
	 */
	static final String gaiJS="    钙是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含钙高的食物有哪些，你每天吃的食物能满足自己需要的钙吗？钙营养计算器可以帮你方便地计算你吃的食物含钙量是多少。";
	static final String tieJS="    铁是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含铁高的食物有哪些，你每天吃的食物能满足自己需要的铁吗？铁营养计算器可以帮你方便计算每天吃的食物中含铁量是多少。";
	static final String xinJS="    锌是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含锌高的食物有哪些，你每天吃的食物能满足自己需要的锌吗？锌营养计算器可以帮你方便地计算你吃的食物中含锌量是多少。";
	static final String dbzJS="    蛋白质是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含蛋 白质高的食物有哪些，你每天吃的食物能满足自己需要的蛋白质吗？蛋白质营养计算器可以帮你方便地计算你吃的食物中蛋白质含量是多少。";
	static final String gaiJY="0～6个月宝宝每天钙的摄入量：300毫克\n6～12个月宝宝每天钙的摄入量：400毫克\n1～4岁的宝宝每天钙的摄入量：600毫克\n4～10岁的宝宝每天钙的摄入量：800毫克 ";
	static final String tieJY="6~12个月的宝宝每天铁的摄入量：10毫克\n1~10岁的宝宝每天铁的摄入量：12毫克";
	static final String xinJY="准备怀孕期每天锌的摄入量：11.5毫克\n孕早期每天锌的摄入量：11.5毫克\n孕中期每天锌的摄入量：16.5毫克\n孕晚期每天锌的摄入量：16.5毫克\n哺乳期每天锌的摄入量：21.5毫克";
	static final String dbzJY="1岁以下宝宝每天蛋白质的摄入量：1.5～3克/公斤\n1～2岁宝宝每天蛋白质的摄入量：35克\n2～3岁宝宝每天蛋白质的摄入量：40克\n3～4岁宝宝每天蛋白质的摄入量：45克 \n4～5岁宝宝每天蛋白质的摄入量：50克 \n5～7岁宝宝每天蛋白质的摄入量：55克";
	
	
	public GestureBackLayout mGestureBackLayout;
	public GestureBackActivityHelper mHelper;
	@Override
	public TopWidget getTopWidget() {
		thisActivity = this;
		TopWidget topWidget = new TopWidget(this);
		topWidget.hidePostInvidition();
		topWidget.setTitle("营养计算器");
		return topWidget;
	}
	@Override
	public void onLoadMore() {
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoader() {
		thisActivity = this;
		// findById fills the lists and the initial highlight before initListener and initValues,
		// whose listeners index into those lists.
		this.findById();
		this.initListener();
		this.initValues();
		mHelper = new GestureBackActivityHelper(this);
		mHelper.onActivityCreate();
		mGestureBackLayout = getGestureBackLayout();
		mGestureBackLayout.setEdgeTrackingEnabled(1);
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate();
	}
	
	@Override
	public GestureBackLayout getGestureBackLayout() {
		return mHelper.getSwipeBackLayout();
	}
	@Override
	public void setGestureBackEnable(boolean isEnable) {
		getGestureBackLayout().setEnableGesture(isEnable);
	}
	@Override
	public void scrollToFinishActivity() {
		GestureUtils.convertActivityToTranslucent(this);
		getGestureBackLayout().scrollToFinishActivity();
	}	
	
	
	private void initValues(){
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());//初始化适配器
		vPager.setAdapter(adapter); //设置适配器
		// With only four pages, a limit of 4 keeps every page attached once it has been created,
		// instead of destroying pages that scroll off screen.
		vPager.setOffscreenPageLimit(4);//缓存4个页面
	}
	private void initListener(){
		btn_gai.setOnClickListener(new MyOnClickListener(0));
		btn_tie.setOnClickListener(new MyOnClickListener(1));
		btn_xin.setOnClickListener(new MyOnClickListener(2));
		btn_dbz.setOnClickListener(new MyOnClickListener(3));
		// Swiping changes the page without a button click, so the highlight is also updated here.
		// For example, swiping from page 0 to page 2 hides cursor1, greys btn_gai, turns btn_xin
		// pink, shows cursor3, and records btn_xin and cursor3 as the current tab.
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				shangImg.setVisibility(View.INVISIBLE);
				listImg.get(position).setVisibility(View.VISIBLE);
				shangBtn.setTextColor(Color.parseColor("#515151"));
				listBtn.get(position).setTextColor(Color.parseColor("#f26685"));
				listImg.get(position).setVisibility(View.VISIBLE);
				shangImg=listImg.get(position);
				shangBtn=listBtn.get(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			} 
		});
	}
	private void findById(){
		vPager=(ViewPager)thisActivity.findViewById(R.id.viewpager_yingyang);
		btn_gai=(Button)thisActivity.findViewById(R.id.btn_gai);
		btn_tie=(Button)thisActivity.findViewById(R.id.btn_tie);
		btn_xin=(Button)thisActivity.findViewById(R.id.btn_xin);
		btn_dbz=(Button)thisActivity.findViewById(R.id.btn_danbaizhi);
		listBtn.add(btn_gai);listBtn.add(btn_tie);listBtn.add(btn_xin);listBtn.add(btn_dbz);
		cursor1=(ImageView)thisActivity.findViewById(R.id.img_gai);
		cursor2=(ImageView)thisActivity.findViewById(R.id.img_tie);
		cursor3=(ImageView)thisActivity.findViewById(R.id.img_xin);
		cursor4=(ImageView)thisActivity.findViewById(R.id.img_danbaizhi);
		listImg.add(cursor1);listImg.add(cursor2);listImg.add(cursor3);listImg.add(cursor4);
		// Page 0 is highlighted at start, matching the ViewPager's initial current item of 0.
		shangImg=cursor1;shangImg.setVisibility(View.VISIBLE);shangBtn=btn_gai;shangBtn.setTextColor(Color.parseColor("#f26685"));
	}
	@Override
	public int getLayout() {
		return R.layout.tool_yingyang_chart;
	}
	public class MyAdapter extends FragmentPagerAdapter{
		public ToolYYFragment frag;
		public MyAdapter(FragmentManager fm) {super(fm);}
		@Override
		public int getCount() {return 4;}//设置ViewPage的个数
		@Override
		public Fragment getItem(int position) {// 选中对应的标题后，显示对应的view对象
			// A new fragment is built for each call; frag keeps only the most recently built one.
			frag = new ToolYYFragment();
			Bundle data = new Bundle(); 
			// Each case sets the label, the code key, both titles and the two text blocks; default
			// leaves the Bundle empty and is not reached while getCount returns 4.
			switch (position) {
			case 0:
				data.putString("textview1", "您的钙摄入量为：");
				data.putString("code","gai" );
				data.putString("mainTitle","钙摄入计算器" );
				data.putString("title","孕期钙摄入计算器" );
				data.putString("jieshao",gaiJS);
				data.putString("jianyi",gaiJY);
				break;
			case 1:
				data.putString("textview1", "您的铁摄入量为：");
				data.putString("code","tie" );
				data.putString("mainTitle","铁摄入计算器" );
				data.putString("title","孕期铁摄入重要性" );
				data.putString("jieshao",tieJS);
				data.putString("jianyi",tieJY);
				break;
			case 2:
				data.putString("textview1", "您的锌摄入量为：");
				data.putString("code","xin" );
				data.putString("mainTitle","锌摄入计算器" );
				data.putString("title","孕期锌摄入计算器" );
				data.putString("jieshao",xinJS);
				data.putString("jianyi",xinJY);
				break;
			case 3:
				data.putString("textview1", "蛋白质摄入量为：");
				data.putString("code","danbaizhi" );
				data.putString("mainTitle","蛋白质摄入计算器" );
				data.putString("title","孕期蛋白质摄入计算器" );
				data.putString("jieshao",dbzJS);
				data.putString("jianyi",dbzJY);
				break;
			default:
				break;
			}
			frag.setArguments(data);
			return frag;
		}
	}
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * index is the page and tab position this listener switches to, fixed when the listener is
		 * created in initListener.
		 */
		private int index=0; 
		public MyOnClickListener(int i){
			index=i; 
		}
		@Override
		public void onClick(View v) {
			// After moving the pager, the previous tab is greyed and hidden before the chosen one
			// is highlighted and stored, so exactly one cursor stays visible afterwards.
			vPager.setCurrentItem(index);
			shangImg.setVisibility(View.INVISIBLE);
			shangBtn.setTextColor(Color.parseColor("#515151"));
			listBtn.get(index).setTextColor(Color.parseColor("#f26685"));
			listImg.get(index).setVisibility(View.VISIBLE);
			shangImg=listImg.get(index);
			shangBtn=listBtn.get(index);
		}
	};
}
