/*
 * Drives the shared top bar of an activity: a back button, a title, a search button, a post button
 * and a music icon whose disc image spins while the music service is playing. The constructor
 * finds these views in the given activity, wires their clicks, registers a broadcast receiver and
 * starts the spin at once if playback is already on. From then on the receiver starts or stops the
 * spin from "msg" extras broadcast under the app's action. The public setters adjust text and
 * visibility and change how the back and search buttons behave.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.music.More.MoreSearchActivity;
import cn.taldabex.music.ui.old.music.Music.MediaPlayerMusicActivity;
import cn.taldabex.music.ui.old.service.MusicService;

/**
 * 顶部标题栏
 */

public class TopWidget
{
	public interface ClickBack {
		void clickBack();
	}
	public TopWidget(Activity activity)
	{
		// Must be assigned before regReceiver runs, since registration goes through this activity.
		this.activity = activity;
		//广播
		regReceiver();
		right_lay=(RelativeLayout)activity.findViewById(R.id.right_lay);
		backImageView = activity.findViewById(R.id.btn_back);
		music = (ImageView) activity.findViewById(R.id.music);
		music_anim = (ImageView) activity.findViewById(R.id.music_anim);
		title = (TextView) activity.findViewById(R.id.title);
		postinvidition = (ImageView) activity.findViewById(R.id.postinvidition);
		search = (ImageView) activity.findViewById(R.id.btn_search);

		// With no back callback set, tapping back just finishes the activity.
		backImageView.setOnClickListener(view->{
			if(clickback!=null){
				clickback.clickBack();
			}else {
				activity.finish();
			}
		});
		search.setOnClickListener(view->{
			Intent intent = new Intent();
			// The search page receives the code last passed to showSearchBtn, or 0 if it was never
			// called.
			intent.putExtra("CODE",SearchCode);
			intent.setClass(activity,MoreSearchActivity.class);
			activity.startActivity(intent);
		});
		music.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(activity, MediaPlayerMusicActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.ease_in_back, R.anim.ease_out_back);
			}
		});
		// The animation is built before the playing check so that discStartAnim has something to
		// start; without it, discStartAnim would do nothing.
		discIntAnim();
		MusicService mService = MusicService.mService;
		if (mService!=null&&mService.isPlaying)  discStartAnim();
	}
	//标题
	private TextView title;
	//发动态
	private ImageView postinvidition;
	//搜索
	private ImageView search;
	//是否接收返回结果
	private boolean isStartForResult;
	//返回结果码
	private int resultcode;
	//跳转到搜索页面的标识码
	private int SearchCode = 0;

	//设置文本
	public void setTitle(String text){
		title.setText(text);
	}

	//隐藏"发动态"按钮
	public void hidePostInvidition(){
		postinvidition.setVisibility(View.GONE);
	}

	//显示搜索按钮
	public void showSearchBtn(int code){
		this.SearchCode = code;
		search.setVisibility(View.VISIBLE);
	}

	//隐藏音乐图标
	public void hideMusicIcon(){
		right_lay.setVisibility(View.GONE);
	}

	//隐藏返回按钮
	public void hideBackBtn(){
		backImageView.setVisibility(View.GONE);
	}

	//返回按钮回调
	private ClickBack clickback;

	//点击返回按钮回调
	public void setBackListener(ClickBack callback){
		this.clickback = callback;
	}

	//设置是否接收返回结果及结果码
	public void setStartForResult(boolean isStartForResult, int resultcode){
		this.isStartForResult = isStartForResult;
		this.resultcode = resultcode;
	}

	private ImageView music, music_anim;
	private View backImageView;
	private Activity activity;

	private RotateAnimation animation;

	public void discIntAnim()
	{
		// Pivots at half the view's width and height, so the disc turns about its own centre, one
		// full turn per run.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
		// A repeat count of 9999 gives 10000 runs of 8000 ms each, about 80000 seconds or just
		// over 22 hours of spinning.
		animation.setRepeatCount(9999);// 设置重复次数
		animation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		animation.setDuration(8000L);
	}

	public void discStartAnim()
	{
		if (null != animation)
		{
			music_anim.startAnimation(animation);
		}
	}

	public void discStopAnim()
	{
		if (animation != null)
		{
			music_anim.clearAnimation();
		}
	}

	public class musicPlayReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String msg = intent.getStringExtra("msg");
			// Broadcasts without a "msg" extra are ignored, and so is any text other than the four
			// handled values.
			if (msg == null) return;
			if (msg.equals("PLAY"))
			{
				discStartAnim();
			}
			else if (msg.equals("PAUSE"))
			{
				discStopAnim();
			}
			else if (msg.equals("refresh"))
			{
				// Reads the service's current state instead of the message itself; a missing
				// service counts as not playing.
				MusicService mService = MusicService.mService;
				if (mService!=null&&mService.isPlaying)
				{
					discStartAnim();
				}
				else
				{
					discStopAnim();
				}
			}
			else if (msg.equals("addAndPlayMusic"))
			{
				MusicService mService = MusicService.mService;
				if (mService!=null&&mService.isPlaying)
				{
					discStartAnim();
				}
				else
				{
					discStopAnim();
				}
			}
		}
	}

	public musicPlayReceiver musicInfoReceiver;
	private RelativeLayout right_lay;

	/**
	 * The null check makes repeated calls register only one receiver. It listens for the
	 * "cn.taldabex.music" action.
	 */
	public void regReceiver()
	{
		if (musicInfoReceiver==null){
			musicInfoReceiver = new musicPlayReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.taldabex.music");
			// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from being delivered to
			// this receiver.
			activity.registerReceiver(musicInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
	}
}
