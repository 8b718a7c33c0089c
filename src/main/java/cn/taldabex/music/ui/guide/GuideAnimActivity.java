/*
 * Runs a three-page onboarding pager whose pages each play a chained animation the first time they
 * are shown: two fade-ins, a slide, then a rotation that reveals a start button and sets off
 * looping star images that grow, shrink, are removed and respawn. Each step starts the next from
 * its animation-end callback, so the chain for a page runs step1Anim to step2Anim to step3Anim to
 * step4Anim, then intImageView, step5Anim and step6Anim repeat. The view fields of a page are
 * filled by s1Anim, s2Anim or s3Anim and must be set before that page's chain touches them. The
 * guide can be left by swiping past the last page, by the button on the last page, or by
 * confirming the back dialog; each path stores 2 under "guide" and opens ActCityActivity when the
 * stored "province" or "city" is 0, otherwise MainActivity.
 */
package cn.taldabex.music.ui.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.ActCity.ActCityActivity;
import cn.taldabex.music.ui.old.music.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideAnimActivity extends AppCompatActivity {
	private Activity thisActivity;
	private ViewPager vPager;
	private MyPagerAdapter myPagerAdapter;
	private View guide_s1;
	private View guide_s2;
	private View guide_s3;
	private ImageView OneimageView_step1;
	private ImageView OneimageView_step2;
	private ImageView OneimageView_step3;
	private ImageView OneimageView_step4;
	private RelativeLayout OneLayout_step_bg;
	private ImageView TwoimageView_step1;
	private ImageView TwoimageView_step2;
	private ImageView TwoimageView_step3;
	private ImageView TwoimageView_step4;
	private RelativeLayout TwoLayout_step_bg;
	private ImageView ThreeimageView_step1;
	private ImageView ThreeimageView_step2;
	private ImageView ThreeimageView_step3;
	private ImageView ThreeimageView_step4;
	private RelativeLayout ThreeLayout_step_bg;
	/**
	 * False while a drag is under way and true once the pager starts settling, so at idle it tells
	 * a drag that moved no page apart from a real page change.
	 */
	protected boolean misScrolled;
	/**
	 * Base duration in milliseconds; step3Anim uses half of it (1000 ms).
	 */
	private final int animTime = 2000;
	/**
	 * S2 and S3 stay true until pages 2 and 3 have started their animation, so each page animates
	 * only once.
	 */
	private boolean S2 = true;
	private boolean S3 = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_anim);
		thisActivity = this;
		initView();
	}

	private void initView() {
		List<View> views = new ArrayList<View>();

		vPager = (ViewPager) thisActivity.findViewById(R.id.vPager);
		// With three pages and a limit of 3, every page stays attached, so the views held in
		// fields and their running animations are not dropped by the adapter.
		vPager.setOffscreenPageLimit(3);

		LayoutInflater lin = LayoutInflater.from(thisActivity);
		// Not attached here because MyPagerAdapter.instantiateItem adds each page to the pager
		// itself.
		guide_s1 = lin.inflate(R.layout.guide_anim_s1, vPager, false);
		guide_s2 = lin.inflate(R.layout.guide_anim_s2, vPager, false);
		guide_s3 = lin.inflate(R.layout.guide_anim_s3, vPager, false);
		views.add(0, guide_s1);
		views.add(1, guide_s2);
		views.add(2, guide_s3);
		myPagerAdapter = new MyPagerAdapter(views);
		vPager.setAdapter(myPagerAdapter);
		// The first page is started directly, because onPageSelected is not called for the page
		// shown at start.
		s1Anim();
		vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						misScrolled = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						misScrolled = true;
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						// 当前为最后一张，此时继续向左滑，则与最后一页的按钮同样离开
						if (vPager.getCurrentItem() == myPagerAdapter.getCount() - 1 && !misScrolled) {
							DataSave dm = DataSave.getDataSave();
							dm.Save_Int(2, "guide");
							Intent intent = new Intent();
							// Either stored value being 0 sends the user to ActCityActivity
							// instead of MainActivity.
							if (dm.Load_Int("province") == 0 || dm.Load_Int("city") == 0) {
								intent.setClass(thisActivity, ActCityActivity.class);
								intent.putExtra("back", false);
							} else {
								intent.setClass(thisActivity, MainActivity.class);
							}
							thisActivity.startActivity(intent);
							thisActivity.finish();
						}
						// Reset so a later idle without a new drag does not trigger the exit.
						misScrolled = true;
						break;
				}
			}

			@Override
			public void onPageSelected(int p) {
				// Page 0 is not handled here since initView already started its animation.
				if (p == 1 && S2) {
					s2Anim();
					S2 = false;
				} else if (p == 2 && S3) {
					s3Anim();
					S3 = false;
				}
			}
		});

	}

	/**
	 * Looks up the first page's views into fields that whichAnimo, step2Anim to step4Anim and
	 * intImageView read for which 1, then starts the chain.
	 */
	public void s1Anim() {
		OneLayout_step_bg = (RelativeLayout) guide_s1.findViewById(R.id.step_bg);
		OneimageView_step1 = (ImageView) guide_s1.findViewById(R.id.imageView_step1);
		OneimageView_step2 = (ImageView) guide_s1.findViewById(R.id.imageView_step2);
		OneimageView_step3 = (ImageView) guide_s1.findViewById(R.id.imageView_step3);
		OneimageView_step4 = (ImageView) guide_s1.findViewById(R.id.imageView_step4);
		step1Anim(1);
	}

	public void s2Anim() {
		TwoLayout_step_bg = (RelativeLayout) guide_s2.findViewById(R.id.step_bg);
		TwoimageView_step1 = (ImageView) guide_s2.findViewById(R.id.imageView_step1);
		TwoimageView_step2 = (ImageView) guide_s2.findViewById(R.id.imageView_step2);
		TwoimageView_step3 = (ImageView) guide_s2.findViewById(R.id.imageView_step3);
		TwoimageView_step4 = (ImageView) guide_s2.findViewById(R.id.imageView_step4);
		step1Anim(2);
	}

	public void s3Anim() {
		ThreeLayout_step_bg = (RelativeLayout) guide_s3.findViewById(R.id.step_bg);
		ThreeimageView_step1 = (ImageView) guide_s3.findViewById(R.id.imageView_step1);
		ThreeimageView_step2 = (ImageView) guide_s3.findViewById(R.id.imageView_step2);
		ThreeimageView_step3 = (ImageView) guide_s3.findViewById(R.id.imageView_step3);
		ThreeimageView_step4 = (ImageView) guide_s3.findViewById(R.id.imageView_step4);
		step1Anim(3);
	}

	//按键1图片由无到有
	public void step1Anim(int which) {
		// Fades from 0.1 to full opacity over 1000 ms; fillAfter keeps the final opacity after it
		// ends.
		Animation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setFillAfter(true);
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Chains to the next step only once this fade finishes, so the steps play one
				// after another.
				step2Anim(which);
			}
		});
		whichAnimo(which, anim);
	}

	/**
	 * 辅助判断方法，减轻代码行数
	 * @param which
	 * @param anim
	 */
	private void whichAnimo(int which, Animation anim) {
		switch (which) {
			case 1:
				OneimageView_step1.setVisibility(View.VISIBLE);
				OneimageView_step1.setAnimation(anim);
				break;
			case 2:
				TwoimageView_step1.setVisibility(View.VISIBLE);
				TwoimageView_step1.setAnimation(anim);
				break;
			case 3:
				ThreeimageView_step1.setVisibility(View.VISIBLE);
				ThreeimageView_step1.setAnimation(anim);
				break;
		}
	}

	//按键2图片由无到有
	public void step2Anim(int which) {
		// Same fade as step1Anim, applied to the second image and chaining to step3Anim.
		Animation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setFillAfter(true);
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				step3Anim(which);
			}
		});
		switch (which) {
			case 1:
				OneimageView_step2.setVisibility(View.VISIBLE);
				OneimageView_step2.setAnimation(anim);
				break;
			case 2:
				TwoimageView_step2.setVisibility(View.VISIBLE);
				TwoimageView_step2.setAnimation(anim);
				break;
			case 3:
				ThreeimageView_step2.setVisibility(View.VISIBLE);
				ThreeimageView_step2.setAnimation(anim);
				break;
		}
	}

	//按键3由上到下
	public void step3Anim(int which) {
		// Moves the third image down 100 pixels, from 50 above its place to 50 below, in 1000 ms,
		// and holds the end position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -50, 50);
		anim.setFillAfter(true);
		anim.setDuration(animTime / 2);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				step4Anim(which);
			}
		});
		switch (which) {
			case 1:
				OneimageView_step3.setVisibility(View.VISIBLE);
				OneimageView_step3.setAnimation(anim);
				break;
			case 2:
				TwoimageView_step3.setVisibility(View.VISIBLE);
				TwoimageView_step3.setAnimation(anim);
				break;
			case 3:
				ThreeimageView_step3.setVisibility(View.VISIBLE);
				ThreeimageView_step3.setAnimation(anim);
				break;
		}
	}

	//按键4旋转360度
	public void step4Anim(int which) {
		// Stays null for a page number outside 1 to 3, in which case no button is shown.
		Button enter_btn = null;
		// Spins the fourth image a full turn about its own centre over 2000 ms.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setFillAfter(true);
		rotateAnim.setDuration(animTime);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setFillAfter(true);
		alphaAnim.setDuration(animTime);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Spawns one star now and four more at 500, 1500, 2000 and 2500 ms, so five stars
				// in all, each looping on its own through step5Anim and step6Anim.
				intImageView(which);
				//4连击
				new Handler().postDelayed(() -> intImageView(which), 500);
				new Handler().postDelayed(() -> intImageView(which), 1500);
				new Handler().postDelayed(() -> intImageView(which), 2000);
				new Handler().postDelayed(() -> intImageView(which), 2500);
			}
		});

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(rotateAnim);
		set.addAnimation(alphaAnim);
		switch (which) {
			case 1:
				OneimageView_step4.setVisibility(View.VISIBLE);
				OneimageView_step4.setAnimation(rotateAnim);
				enter_btn = (Button) guide_s1.findViewById(R.id.btn_start);
				break;
			case 2:
				TwoimageView_step4.setVisibility(View.VISIBLE);
				TwoimageView_step4.setAnimation(rotateAnim);
				enter_btn = (Button) guide_s2.findViewById(R.id.btn_start);
				break;
			case 3:
				ThreeimageView_step4.setVisibility(View.VISIBLE);
				ThreeimageView_step4.setAnimation(rotateAnim);
				enter_btn = (Button) guide_s3.findViewById(R.id.btn_start);
				break;
		}
		if (enter_btn != null) {
			enter_btn.setVisibility(View.VISIBLE);
			// 点击进入下一页，最后一页时跳转
			enter_btn.setOnClickListener(v -> {
				int currentItem = vPager.getCurrentItem();
				if (currentItem == 0) {
					vPager.setCurrentItem(1);
				} else if (currentItem == 1) {
					vPager.setCurrentItem(2);
				} else if (currentItem == 2) {
					DataSave dm = DataSave.getDataSave();
					dm.Save_Int(2, "guide");
					int Province = dm.Load_Int("province");
					int City = dm.Load_Int("city");

					Intent intent = new Intent();
					if (Province == 0 || City == 0) {
						intent.setClass(thisActivity, ActCityActivity.class);
						intent.putExtra("back", false);
					} else {
						intent.setClass(thisActivity, MainActivity.class);
					}
					thisActivity.startActivity(intent);
					thisActivity.finish();
				}
			});
		}
	}

	//产生动画呢图片
	public void intImageView(int witch) {
		// Creates one star image at a random spot in the page's background layout and starts its
		// grow animation.
		ImageView imageView = new ImageView(thisActivity);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int Height = 0;
		switch (witch) {
			case 1:
				// Reads the height set in the layout parameters, not the measured height, so the
				// result depends on how step_bg is declared in the layout.
				Height = OneLayout_step_bg.getLayoutParams().height;
				break;
			case 2:
				Height = TwoLayout_step_bg.getLayoutParams().height;
				break;
			case 3:
				Height = ThreeLayout_step_bg.getLayoutParams().height;
		}

		int Width = thisActivity.getResources().getDisplayMetrics().widthPixels;
		// Random offset from 0 to the screen width in pixels; for example, with a width of 1080
		// and a random value of 0.25, the star is placed 270 pixels from the left.
		rl.leftMargin = (int) (0 + Math.round(Math.random() * Width));
		// Random offset from 0 to the height read above, from the top of the background layout.
		rl.topMargin = (int) (0 + Math.round(Math.random() * Height));
		imageView.setLayoutParams(rl);
		imageView.setImageResource(R.drawable.xing);
		switch (witch) {
			case 1:
				OneLayout_step_bg.addView(imageView);
				break;
			case 2:
				TwoLayout_step_bg.addView(imageView);
				break;
			case 3:
				ThreeLayout_step_bg.addView(imageView);

				break;
		}
		step5Anim(imageView, witch);
	}

	//由小放大图片
	public void step5Anim(final ImageView imageView, final int witch) {
		// Grows the star from nothing to full size about its centre while fading in, both over
		// 2000 ms in one set with a shared interpolator.
		Animation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(animTime);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Cleared before step6Anim sets a new animation on the same view.
				imageView.clearAnimation();
				step6Anim(imageView, witch);
			}
		});
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setFillAfter(true);
		alphaAnim.setDuration(animTime);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		set.addAnimation(alphaAnim);
		imageView.setAnimation(set);
	}

	//由大变小消失图片
	public void step6Anim(final ImageView imageView, final int witch) {
		// Shrinks the star to nothing while fading to 0.1 over 2000 ms; at the end the star is
		// removed and a fresh one is spawned elsewhere, so each page keeps the same number of
		// stars.
		Animation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(animTime);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				imageView.clearAnimation();
				switch (witch) {
					case 1:
						OneLayout_step_bg.removeView(imageView);
						break;
					case 2:
						TwoLayout_step_bg.removeView(imageView);
						break;
					case 3:
						ThreeLayout_step_bg.removeView(imageView);
						break;
				}
				// Restarts the cycle from an animation callback, so the loop does not grow the
				// call stack.
				intImageView(witch);
			}
		});
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
		alphaAnim.setFillAfter(true);
		alphaAnim.setDuration(animTime);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		set.addAnimation(alphaAnim);
		imageView.setAnimation(set);
	}

	@Override
	public void onBackPressed() {
		// Back does not leave at once; it asks first, and on "是" it stores the guide value and
		// routes as the other exits do, while "否" only closes the dialog.
		new AlertDialog.Builder(this).setMessage("跳过开场动画？")
				.setPositiveButton("是", (dialog, which) -> {

					DataSave dm = DataSave.getDataSave();
					dm.Save_Int(2, "guide");
					int Province = dm.Load_Int("province");
					int City = dm.Load_Int("city");

					if (Province == 0 || City == 0) {
						Intent intent = new Intent();
						intent.setClass(thisActivity, ActCityActivity.class);
						intent.putExtra("back", false);
						thisActivity.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(thisActivity, MainActivity.class);
						thisActivity.startActivity(intent);
					}
					thisActivity.finish();
				}).setNegativeButton("否", (dialog, which) -> dialog.cancel()).show();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
