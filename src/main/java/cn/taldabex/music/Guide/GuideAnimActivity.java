/*
 * Runs a three-page swipeable intro, then closes it and sometimes opens the city picker. Each page
 * shows four images through a chain of animation callbacks (fade, fade, slide, spin). When the
 * spin starts, the page's guide_next button appears. When the spin ends, logos start to grow and
 * shrink at random spots in a loop that never stops. Page one's chain starts in setupPager, and
 * pages two and three start theirs the first time the pager selects them; these init methods fill
 * the fields that every later image or logo call for that page reads. The back dialog, the last
 * page's button and a swipe past the last page all leave through the same preference write and
 * province/city check.
 */
package cn.taldabex.music.Guide;

import app.core.data.local.prefs.PrefsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.ActCity.ActCityActivity;
import cn.taldabex.music.R;

import java.util.ArrayList;
import java.util.List;

public class GuideAnimActivity extends Activity {

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly because super is not called. The positive choice
		// runs the same exit as the last page's button, and the negative choice only dismisses the
		// dialog.
		new AlertDialog.Builder(this).setMessage("跳过开场动画？").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PrefsStore perf = new PrefsStore(activity);
				perf.putInt(2, "guide");
				int province = perf.getInt("province");
				int city = perf.getInt("city");
				if(province==0||city==0){
					Intent intent = new Intent();
					intent.setClass(activity, ActCityActivity.class);
					intent.putExtra("back", false);
					activity.startActivity(intent);
				}
				activity.finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		}).show();
	};

	private RelativeLayout firstPageLayout;
	private RelativeLayout secondPageLayout;
	private RelativeLayout thirdPageLayout;
	private View firstPageView;
	private View secondPageView;
	private View thirdPageView;
	private ImageView firstPageImage1;
	private ImageView firstPageImage2;
	private ImageView firstPageImage3;
	private ImageView firstPageImage4;

	private ImageView secondPageImage1;
	private ImageView secondPageImage2;
	private ImageView secondPageImage3;
	private ImageView secondPageImage4;

	private ImageView thirdPageImage1;
	private ImageView thirdPageImage2;
	private ImageView thirdPageImage3;
	private ImageView thirdPageImage4;
	/**
	 * False from the start of a drag until the pager begins settling, so an idle state reached
	 * while it is still false means a drag that moved nowhere. Button-driven changes scroll
	 * through the settling state and so never trigger the exit.
	 */
	protected boolean settled;

	/**
	 * In milliseconds: the grow, shrink and spin steps use 2000, and the image fades and the slide
	 * use animDuration - 1000, which is 1000.
	 */
	private int animDuration = 2000;
	/**
	 * Cleared on the first selection of pager index 1 (and the next flag for index 2), so each
	 * page's chain starts only once. Index 0 needs no flag because setupPager starts it.
	 */
	private boolean initSecondPageImage = true;
	private boolean initThidrPageImage = true;
	private Activity activity;
	private ViewPager pager;
	private LayoutInflater inflater;
	private List<View> pageViews;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The AppUtils step runs only on API level 26 itself, only when AppUtils reports it is
		// needed, and before super.onCreate.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isOreoWorkaroundNeeded(this)){
            AppUtils.applyOreoWorkaround((Context) this);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_anim);
		activity= this;
		setupPager();
	}


	private void setupPager() {
		pageViews = new ArrayList<View>();
		pager = (ViewPager) activity.findViewById(R.id.guide_viewpager);
		// With three pages, a limit of 3 keeps every page instantiated, so pages with running
		// chains and added logos stay attached while the user swipes.
		pager.setOffscreenPageLimit(3);
		inflater =LayoutInflater.from(activity);
		firstPageView = inflater.inflate(R.layout.guide_1, null);
		secondPageView = inflater.inflate(R.layout.guide_2, null);
		thirdPageView = inflater.inflate(R.layout.guide_3, null);
		// List order is the pager index: the adapter returns pageViews.get(position), and index n
		// is page number n + 1 in the animation methods.
		pageViews.add(0, firstPageView);
		pageViews.add(1, secondPageView);
		pageViews.add(2, thirdPageView);
		GuidePagerAdapter adapter = new GuidePagerAdapter();
		pager.setAdapter(adapter);
		// 自定义的动画
		initFirstPage();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int index) {
				switch (index) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						settled = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						settled = true;
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						// Idle on the last page without a settle means the user dragged and the
						// pager did not move, i.e. swiped past the end. This path leaves the
						// same way as the last page's button.
						if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1 && !settled) {
							PrefsStore perf = new PrefsStore(activity);
							perf.putInt(2, "guide");
							if (perf.getInt("province") == 0 || perf.getInt("city") == 0) {
								Intent intent = new Intent();
								intent.setClass(activity, ActCityActivity.class);
								intent.putExtra("back", false);
								activity.startActivity(intent);
							}
							activity.finish();
						}
						// Reset after every idle, so only a new drag can arm the swipe-past-end
						// check again.
						settled = true;
						break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Pager indexes 1 and 2 map to page numbers 2 and 3. For example, the first
				// arrival at index 1 looks up page two's views and starts its chain, and later
				// visits skip it.
				if (index == 1 && initSecondPageImage) {
					initSecondPage();
					initSecondPageImage = false;
				} else if (index == 2 && initThidrPageImage) {
					initThirdPage();
					initThidrPageImage = false;
				}
			}
		});
	}

	/**
	 * Serves the three prebuilt views in pageViews, and each view is its own key, so
	 * isViewFromObject compares by identity. getCount must match the size of pageViews, and the
	 * idle check also uses it to find the last page.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((View) arg2);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

	}

	/** imageView动画 */
	public void scaleOutImage(ImageView imageView, int page) {
		// Shrinks the logo to nothing around its centre while fading it to 0.1 alpha over 2000 ms.
		// It then removes the logo from the page's layout and calls addRandomImage for the same
		// page, so each finished logo is replaced elsewhere and the count per page stays steady.
		final int imageID = page;
		final ImageView view = imageView;
		Animation scaleOutAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleOutAnim.setFillAfter(true);
		scaleOutAnim.setDuration(animDuration);
		Animation.AnimationListener outAnimListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				view.clearAnimation();
				switch (imageID) {
					case 1:
						firstPageLayout.removeView(view);
						break;
					case 2:
						secondPageLayout.removeView(view);
						break;
					case 3:
						thirdPageLayout.removeView(view);
						break;
				}
				// 完成动画，重新随机添加imageView
				addRandomImage(imageID);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		scaleOutAnim.setAnimationListener(outAnimListener);
		Animation alphaOutAnim = new AlphaAnimation(1.0f, 0.10f);
		alphaOutAnim.setFillAfter(true);
		alphaOutAnim.setDuration(animDuration);
		AnimationSet setOut = new AnimationSet(true);
		setOut.addAnimation(scaleOutAnim);
		setOut.addAnimation(alphaOutAnim);
		view.setAnimation(setOut);
	}

	/**
	 * Places one logo at a random spot on a page and starts its grow step. scaleInImage chains to
	 * scaleOutImage, which calls back here, so each call starts a loop that runs with no end. The
	 * page's layout field must already be set by its init method.
	 */
	public void addRandomImage(int page) {
		ImageView imageView = new ImageView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int maxX = 0;
		int maxY = 0;
		switch (page) {
			case 1:
				// The height is read from the layout parameters, so it is the size declared for
				// the layout, not its measured height.
				maxY = firstPageLayout.getLayoutParams().height;
				break;
			case 2:
				maxY = secondPageLayout.getLayoutParams().height;
				break;
			case 3:
				maxY = thirdPageLayout.getLayoutParams().height;
				break;
		}
		maxX = getWindowManager().getDefaultDisplay().getWidth();
		int selfWidth = 0;
		int selfHeight = 0;
		// With selfWidth and selfHeight both 0, the margins range from 0 to maxX and from 0 to
		// maxY. For example, a width of 1080 and a random draw of 0.25 give round(270.0) = 270 px
		// from the left. Margins fix the top-left corner, so a logo drawn near the maximum reaches
		// past the right or bottom edge.
		int marginX = (int) Math.round(Math.random() * (maxX - selfWidth) + 0);
		int marginY = (int) Math.round(Math.random() * (maxY - selfHeight) + 0);
		params.leftMargin = marginX;
		params.topMargin = marginY;
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.guide_logo);
		switch (page) {
			case 1:
				firstPageLayout.addView(imageView);
				break;
			case 2:
				secondPageLayout.addView(imageView);
				break;
			case 3:
				thirdPageLayout.addView(imageView);
				break;
		}
		scaleInImage(imageView, page);
	}

	/**
	 * Grows the logo from zero to full size around its centre while alpha rises from 0.1 to 1 over
	 * 2000 ms. When it ends, the same view and page go to scaleOutImage, so one logo cycle lasts
	 * 4000 ms.
	 */
	public void scaleInImage(ImageView imageView, int page) {
		final int imageID = page;
		final ImageView view = imageView;

		Animation scaleInAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleInAnim.setFillAfter(true);
		scaleInAnim.setDuration(animDuration);
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.clearAnimation();
				// 完成动画后执行退出动画
				scaleOutImage(view, imageID);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		scaleInAnim.setAnimationListener(listener);
		Animation alphaInAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaInAnim.setFillAfter(true);
		alphaInAnim.setDuration(animDuration);
		AnimationSet setIn = new AnimationSet(true);
		setIn.addAnimation(scaleInAnim);
		setIn.addAnimation(alphaInAnim);
		view.setAnimation(setIn);
	}

	/** 第一页动画 结束后 循环随机添加imageview*/
	public void initFirstPage() {
		// All three page layouts use the same guide_1_* ids, and looking them up inside each
		// page's own view keeps the three sets of fields separate.
		firstPageLayout = (RelativeLayout) firstPageView.findViewById(R.id.guide_1_layout);
		firstPageImage1 = (ImageView) firstPageView.findViewById(R.id.guide_1_image_1);
		firstPageImage2 = (ImageView) firstPageView.findViewById(R.id.guide_1_image_2);
		firstPageImage3 = (ImageView) firstPageView.findViewById(R.id.guide_1_image_3);
		firstPageImage4 = (ImageView) firstPageView.findViewById(R.id.guide_1_image_4);
		startPageFade(1);
	}

	/** 第二页动画 结束后 循环随机添加imageview*/
	public void initSecondPage() {
		secondPageLayout = (RelativeLayout) secondPageView.findViewById(R.id.guide_1_layout);
		secondPageImage1 = (ImageView) secondPageView.findViewById(R.id.guide_1_image_1);
		secondPageImage2 = (ImageView) secondPageView.findViewById(R.id.guide_1_image_2);
		secondPageImage3 = (ImageView) secondPageView.findViewById(R.id.guide_1_image_3);
		secondPageImage4 = (ImageView) secondPageView.findViewById(R.id.guide_1_image_4);
		startPageFade(2);
	}

	/** 第三页动画 结束后 循环随机添加imageview */
	public void initThirdPage() {
		thirdPageLayout = (RelativeLayout) thirdPageView.findViewById(R.id.guide_1_layout);
		thirdPageImage1 = (ImageView) thirdPageView.findViewById(R.id.guide_1_image_1);
		thirdPageImage2 = (ImageView) thirdPageView.findViewById(R.id.guide_1_image_2);
		thirdPageImage3 = (ImageView) thirdPageView.findViewById(R.id.guide_1_image_3);
		thirdPageImage4 = (ImageView) thirdPageView.findViewById(R.id.guide_1_image_4);
		startPageFade(3);
	}

	/**
	 * First link of the chain: image 1 fades in over 1000 ms, then image 2 fades in and image 3
	 * slides, each over 1000 ms, and then image 4 spins. The button therefore appears about 3000
	 * ms after the start, and the logos begin about 5000 ms after it.
	 */
	public void startPageFade(int page) {
		final int pageNumber = page;
		Animation fadeAnim = new AlphaAnimation(0.1f, 1.0f);
		fadeAnim.setFillAfter(true);
		fadeAnim.setDuration(animDuration - 1000);
		fadeAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// 留中 显示
				fadeInPageImage(pageNumber);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		// A page number outside 1 to 3 matches no case, so nothing animates and the chain stops.
		showPageImage(page, fadeAnim);
	}
	private void showPageImage(int page,final Animation fadeAnim){
		switch (page) {
			case 1:
				firstPageImage1.setVisibility(View.VISIBLE);
				firstPageImage1.setAnimation(fadeAnim);
				break;
			case 2:
				secondPageImage1.setVisibility(View.VISIBLE);
				secondPageImage1.setAnimation(fadeAnim);
				break;
			case 3:
				thirdPageImage1.setVisibility(View.VISIBLE);
				thirdPageImage1.setAnimation(fadeAnim);
				break;
		}
	}
	

	public void fadeInPageImage(int page) {
		final int pageNumber = page;
		Animation fadeAnim2 = new AlphaAnimation(0.1f, 1.0f);
		fadeAnim2.setFillAfter(true);
		fadeAnim2.setDuration(animDuration - 1000);
		fadeAnim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// 留中 移动
				translatePageImage(pageNumber);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		switch (page) {
			case 1:
				firstPageImage2.setVisibility(View.VISIBLE);
				firstPageImage2.setAnimation(fadeAnim2);
				break;
			case 2:
				secondPageImage2.setVisibility(View.VISIBLE);
				secondPageImage2.setAnimation(fadeAnim2);
				break;
			case 3:
				thirdPageImage2.setVisibility(View.VISIBLE);
				thirdPageImage2.setAnimation(fadeAnim2);
				break;
		}
	}

	public void translatePageImage(int page) {
		final int pageNumber = page;
		// Offsets are absolute pixels: the image moves from 50 px above its laid-out position to
		// 50 px below it over 1000 ms, and fill-after holds it at the lower point.
		Animation translateAnim = new TranslateAnimation(0, 0, -50, 50);
		translateAnim.setFillAfter(true);
		translateAnim.setDuration(animDuration - 1000);
		translateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 留中 显示
				rotatePageImage(pageNumber);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		switch (page) {
			case 1:
				firstPageImage3.setVisibility(View.VISIBLE);
				firstPageImage3.setAnimation(translateAnim);
				break;
			case 2:
				secondPageImage3.setVisibility(View.VISIBLE);
				secondPageImage3.setAnimation(translateAnim);
				break;
			case 3:
				thirdPageImage3.setVisibility(View.VISIBLE);
				thirdPageImage3.setAnimation(translateAnim);
				break;
		}
	}

	/**
	 * Image 4 turns 360 degrees about its centre over 2000 ms, and the PageAnimationListener on
	 * that rotation starts the logos when it ends. The button is shown and wired at once, so it
	 * works while the spin is still running.
	 */
	public void rotatePageImage(int page) {
		final int pageNumber = page;
		Animation rotateAnim = new RotateAnimation(0, +360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setFillAfter(true);
		rotateAnim.setDuration(animDuration);
		Animation fadeAnim = new AlphaAnimation(0.1f, 1.0f);
		fadeAnim.setFillAfter(true);
		fadeAnim.setDuration(animDuration);
		rotateAnim.setAnimationListener(new PageAnimationListener(this, page));
		AnimationSet setIn = new AnimationSet(true);
		setIn.addAnimation(rotateAnim);
		setIn.addAnimation(fadeAnim);
		Button button = null;
		switch (page) {
			case 1:
				firstPageImage4.setVisibility(View.VISIBLE);
				firstPageImage4.setAnimation(rotateAnim);
				button = (Button) firstPageView.findViewById(R.id.guide_next);
				break;
			case 2:
				secondPageImage4.setVisibility(View.VISIBLE);
				secondPageImage4.setAnimation(rotateAnim);
				button = (Button) secondPageView.findViewById(R.id.guide_next);
				break;
			case 3:
				thirdPageImage4.setVisibility(View.VISIBLE);
				thirdPageImage4.setAnimation(rotateAnim);
				button = (Button) thirdPageView.findViewById(R.id.guide_next);
				break;
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button acts on the pager's current index, not on its own page. For example,
				// at index 0 it moves to index 1, and the first such selection starts page two's
				// chain through onPageSelected.
				int currentNumber = pager.getCurrentItem();
				if (currentNumber == 0) {
					pager.setCurrentItem(1);
				} else if (currentNumber == 1) {
					pager.setCurrentItem(2);
				} else if (currentNumber == 2) {
					// This exit path is shared with the back dialog and the swipe past the end.
					// The preference write comes first, ActCityActivity opens only when province
					// or city reads 0, and the screen finishes in either case.
					PrefsStore perf = new PrefsStore(activity);
					perf.putInt(2, "guide");
					int province = perf.getInt("province");
					int city = perf.getInt("city");
					if(province==0||city==0){
						Intent intent = new Intent();
						intent.setClass(activity, ActCityActivity.class);
						intent.putExtra("back", false);
						activity.startActivity(intent);
					}
					activity.finish();
				}
			}
		});

	}
}
