/*
 * Shows a four-tab nutrition calculator screen where a row of tab buttons, their indicator images
 * and a ViewPager of NutritionFragment pages stay in step. onLoader sets the static instance, then
 * looks up the views, binds listeners and attaches the pager adapter, in that order, because each
 * step uses what the one before it filled in. Tab clicks and page swipes both move the shared
 * selectedTab and selectedIndicator fields to the new position. The lookup helpers route through
 * the overridden findViewById, which falls back to the gesture helper's views once that helper
 * exists.
 */
package cn.taldabex.music.Tools;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The four buttons and the four indicators are also kept in tabButtons and indicators, in the same
 * order, so a page index 0 to 3 picks the matching pair.
 */
public class ToolActivityYingyang extends BasicFragmentAcitivity {
	public static ToolActivityYingyang instance;
	private ViewPager viewPager;

	private Button tabButtonOne;
	private Button tabButtonTwo;
	private Button tabButtonThree;
	private Button tabButtonFour;
	private ImageView indicatorOne;
	private ImageView indicatorTwo;
	private ImageView indicatorThree;
	private ImageView indicatorFour;

	private List<Button> tabButtons = new ArrayList<Button>();
	private List<ImageView> indicators = new ArrayList<ImageView>();

	/**
	 * These hold the currently highlighted indicator and tab so the next selection can reset them
	 * without scanning the lists.
	 */
	private ImageView selectedIndicator;

	private Button selectedTab;
	
	
	public GestureBackLayout gestureLayout;
	public GestureHelper gestureHelper;

	/**
	 * Views are found through the static instance, so onLoader must set instance before calling
	 * this. The first tab starts as the selected one, to match the pager's initial page 0.
	 */
	private void initViews() {
		this.viewPager = (ViewPager) instance.findViewById(R.id.ToolYingyangViewPager);

		this.tabButtonOne = ((Button) instance
				.findViewById(R.id.ToolYingyangButton1));
		this.tabButtonTwo = ((Button) instance
				.findViewById(R.id.ToolYingyangButton2));
		this.tabButtonThree = ((Button) instance
				.findViewById(R.id.ToolYingyangButton3));
		this.tabButtonFour = ((Button) instance
				.findViewById(R.id.ToolYingyangButton4));

		this.tabButtons.add(this.tabButtonOne);
		this.tabButtons.add(this.tabButtonTwo);
		this.tabButtons.add(this.tabButtonThree);
		this.tabButtons.add(this.tabButtonFour);

		this.indicatorOne = ((ImageView) instance
				.findViewById(R.id.ToolYingyangImageView1));
		this.indicatorTwo = ((ImageView) instance
				.findViewById(R.id.ToolYingyangImageView2));
		this.indicatorThree = ((ImageView) instance
				.findViewById(R.id.ToolYingyangImageView3));
		this.indicatorFour = ((ImageView) instance
				.findViewById(R.id.ToolYingyangImageView4));

		this.indicators.add(this.indicatorOne);
		this.indicators.add(this.indicatorTwo);
		this.indicators.add(this.indicatorThree);
		this.indicators.add(this.indicatorFour);

		this.selectedIndicator = this.indicatorOne;
		this.selectedIndicator.setVisibility(View.VISIBLE);

		this.selectedTab = this.tabButtonOne;
		this.selectedTab.setTextColor(Color.parseColor("#f26685"));

	}

	/**
	 * Each button's listener carries its fixed index, 0 to 3, and the index is the pager page it
	 * opens.
	 */
	private void bindListeners() {
		this.tabButtonOne.setOnClickListener(new TabClickListener(0));
		this.tabButtonTwo.setOnClickListener(new TabClickListener(1));
		this.tabButtonThree.setOnClickListener(new TabClickListener(2));
		this.tabButtonFour.setOnClickListener(new TabClickListener(3));

		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Reverts the old tab to the normal colour and hides its indicator, then highlights
			// the new pair and stores it as the selection. For example, swiping from page 0 to
			// page 2 hides indicatorOne, greys tabButtonOne, shows indicatorThree, colours
			// tabButtonThree and stores both.
			public void onPageSelected(int arg0) {
				ToolActivityYingyang.this.selectedIndicator.setVisibility(View.INVISIBLE);

				((ImageView) ToolActivityYingyang.this.indicators.get(arg0))
						.setVisibility(View.VISIBLE);

				ToolActivityYingyang.this.selectedTab.setTextColor(Color
						.parseColor("#515151"));

				((Button) ToolActivityYingyang.this.tabButtons.get(arg0))
						.setTextColor(Color.parseColor("#f26685"));

				((ImageView) ToolActivityYingyang.this.indicators.get(arg0))
						.setVisibility(View.VISIBLE);

				ToolActivityYingyang.this.selectedIndicator = ((ImageView) ToolActivityYingyang.this.indicators
						.get(arg0));

				ToolActivityYingyang.this.selectedTab = ((Button) ToolActivityYingyang.this.tabButtons
						.get(arg0));
			}
		});
	}

	/**
	 * With four pages, an offscreen limit of 4 covers the at most three pages beside the current
	 * one, so every page stays loaded after the first visit.
	 */
	private void initPager() {
		YingyangPagerAdapter adapter = new YingyangPagerAdapter(
				getSupportFragmentManager());
		this.viewPager.setAdapter(adapter);

		this.viewPager.setOffscreenPageLimit(4);
	}

	/**
	 * super is tried first, and the gesture helper's view tree is searched only when that returns
	 * null and the helper is set. During initViews the helper is not yet created, so only super is
	 * searched.
	 */
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && this.gestureHelper != null) {
			return this.gestureHelper.findViewById(id);
		}
		return v;
	}

	/**
	 * This relies on onLoader having already created gestureHelper, or the call on the next line
	 * would have no object.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.gestureHelper.onPostCreate();
	}

	@Override
	public TopWidget getTopWidget() {
		// instance is also set here, so it already points at this activity if the top widget is
		// built before onLoader.
		this.instance = this;
		TopWidget mTopWidget = new TopWidget(this);
		mTopWidget.showBackButton();
		mTopWidget.setTitle("营养计算器");
		return mTopWidget;
	}

	@Override
	public void onLoader() {
		this.instance = this;
		initViews();
		bindListeners();
		initPager();
		// The gesture helper is created after the views and pager are set up, and the back-gesture
		// layout is taken from it only after attach has run.
		this.gestureHelper = new GestureHelper(this);
		this.gestureHelper.attach();
		this.gestureLayout = createGestureBack();
		gestureLayout.setEdgeTrackingEnabled(0x0001);

	}

	public GestureBackLayout createGestureBack() {
		return gestureHelper.getGestureBackLayout();
	}

	@Override
	public int getLayout() {
		return R.layout.tool_yingyang_activity;
	}

	/**
	 * FragmentPagerAdapter asks getItem only for a page it does not already hold, so each
	 * position's fragment and its arguments are built once per fragment manager. currentFragment
	 * is overwritten on every call and keeps only the last one built.
	 */
	class YingyangPagerAdapter extends FragmentPagerAdapter {
		private NutritionFragment currentFragment;

		public YingyangPagerAdapter(FragmentManager arg1) {
			super(arg1);
		}

		@Override
		public Fragment getItem(int arg0) {
			currentFragment = new NutritionFragment();
			Bundle arguments = new Bundle();
			// Every case fills the same six keys with the texts for one nutrient. The code key,
			// such as gai for page 0, tells the fragment which nutrient it serves. getCount keeps
			// arg0 within 0 to 3, so the switch has no default case.
			switch (arg0) {
			case 0:
				arguments.putString("textview1", "您的钙摄入量为：");
				arguments.putString("code", "gai");
				arguments.putString("mainTitle", "钙摄入计算器");
				arguments.putString("title", "孕期钙摄入计算器");
				arguments.putString("jieshao",
						"    钙是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含钙高的食物有哪些，你每天吃的食物能满足自己需要的钙吗？钙营养计算器可以帮你方便地计算你吃的食物含钙量是多少。");
				arguments.putString("jianyi",
						"0～6个月宝宝每天钙的摄入量：300毫克\n6～12个月宝宝每天钙的摄入量：400毫克\n1～4岁的宝宝每天钙的摄入量：600毫克\n4～10岁的宝宝每天钙的摄入量：800毫克 ");
				break;
			case 1:
				arguments.putString("textview1", "您的铁摄入量为：");
				arguments.putString("code", "tie");
				arguments.putString("mainTitle", "铁摄入计算器");
				arguments.putString("title", "孕期铁摄入重要性");
				arguments
						.putString("jieshao",
								"    铁是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含铁高的食物有哪些，你每天吃的食物能满足自己需要的铁吗？铁营养计算器可以帮你方便计算每天吃的食物中含铁量是多少。");
				arguments.putString("jianyi",
						"6~12个月的宝宝每天铁的摄入量：10毫克\n1~10岁的宝宝每天铁的摄入量：12毫克");
				break;
			case 2:
				arguments.putString("textview1", "您的锌摄入量为：");
				arguments.putString("code", "xin");
				arguments.putString("mainTitle", "锌摄入计算器");
				arguments.putString("title", "孕期锌摄入计算器");
				arguments.putString("jieshao",
						"    锌是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含锌高的食物有哪些，你每天吃的食物能满足自己需要的锌吗？锌营养计算器可以帮你方便地计算你吃的食物中含锌量是多少。");
				arguments.putString(
						"jianyi",
						"准备怀孕期每天锌的摄入量：11.5毫克\n孕早期每天锌的摄入量：11.5毫克\n孕中期每天锌的摄入量：16.5毫克\n孕晚期每天锌的摄入量：16.5毫克\n哺乳期每天锌的摄入量：21.5毫克");

				break;
			case 3:
				arguments.putString("textview1", "蛋白质摄入量为：");
				arguments.putString("code", "danbaizhi");
				arguments.putString("mainTitle", "蛋白质摄入计算器");
				arguments.putString("title", "孕期蛋白质摄入计算器");
				arguments
						.putString("jieshao",
								"    蛋白质是你在孕期和哺乳期以及宝宝生长发育过程中重要的营养物质之一，想知道含蛋 白质高的食物有哪些，你每天吃的食物能满足自己需要的蛋白质吗？蛋白质营养计算器可以帮你方便地计算你吃的食物中蛋白质含量是多少。");
				arguments
						.putString(
								"jianyi",
								"1岁以下宝宝每天蛋白质的摄入量：1.5～3克/公斤\n1～2岁宝宝每天蛋白质的摄入量：35克\n2～3岁宝宝每天蛋白质的摄入量：40克\n3～4岁宝宝每天蛋白质的摄入量：45克 \n4～5岁宝宝每天蛋白质的摄入量：50克 \n5～7岁宝宝每天蛋白质的摄入量：55克");
				break;
			}
			// Arguments are attached before the fragment is returned, so they are in place when
			// the pager adds it.
			currentFragment.setArguments(arguments);
			return this.currentFragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	/**
	 * A click runs the same steps as onPageSelected. setCurrentItem can trigger that callback
	 * first, and the steps below then leave the same tab and indicator selected.
	 */
	public class TabClickListener implements View.OnClickListener {
		private int position = 0;

		public TabClickListener(int arg1) {
			this.position = arg1;
		}

		public void onClick(View arg0) {
			viewPager.setCurrentItem(this.position);

			selectedIndicator.setVisibility(View.INVISIBLE);

			selectedTab.setTextColor(Color.parseColor("#515151"));

			((Button) tabButtons.get(this.position)).setTextColor(Color
					.parseColor("#f26685"));

			((ImageView) indicators.get(this.position))
					.setVisibility(View.VISIBLE);

			selectedIndicator = ((ImageView) indicators.get(this.position));

			selectedTab = ((Button) tabButtons.get(this.position));
		}
	}
}
