/*
 * Sleep timer screen that drives the static OffService.mService: a check box starts or stops it,
 * and tapping the time label opens an in-layout wheel of minute values whose confirm button sets
 * the service's time. The minutes field carries the picked value from the wheel listener to the
 * confirm button and the check box. On creation, the controls are filled from the service's
 * running state and time.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.service.OffService;

import com.baidu.mobstat.StatService;

public class MoreOffActivity extends Activity {

	private Activity activity;
	private PublicWidgets helper;
	private TextView timerText;

	private CheckBox checkBox;
	private int minutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // On Android 8.0 only, a translucent or floating activity has its orientation fixed before
        // super.onCreate runs; that release throws when such an activity requests a fixed
        // orientation.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O&&Utils.isTranslucentOrFloating(this)){
            Utils.fixOrientation(this);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_off);
		new AdvView(this).addAdv();
		helper = new PublicWidgets(this);
		helper.GoBackAndUnMiniPlay();

		this.activity = this;

		checkBox = (CheckBox) this.findViewById(R.id.checkbox);
		timerText = (TextView) activity.findViewById(R.id.timer_dur);

		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // minutes stays 0 until the picker sets it; until then the service keeps its time.
				 if (minutes != 0) {
				 OffService.mService.setTime(Integer
				 .valueOf(minutes));
				 }

				// Checking starts the timer and unchecking stops it, using whatever time the
				// service then holds.
				if (checkBox.isChecked()) {
					OffService.mService.start();
				} else {
					OffService.mService.stop();
				}
			}
		});

		timerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 showTimePicker();
			}
		});

		if (OffService.mService != null) {
			// The controls copy the service's state only when the service instance exists.
			checkBox.setChecked(OffService.mService.isStart);
			 // Until a duration is picked, the text shows the minutes left.
			 timerText.setText(OffService.mService.getTime() + "分钟");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}
	
	public void showTimePicker(){

        // The view with id wv_hour serves as the minute wheel; the other two wheels are hidden.
        final WheelView wvMinute = (WheelView) activity.findViewById(R.id.wv_hour);
        final WheelView wvHour = (WheelView) activity.findViewById(R.id.wv_minute);
        final WheelView wvSecond = (WheelView) activity.findViewById(R.id.wv_second);
        wvHour.setVisibility(View.GONE);
        wvSecond.setVisibility(View.GONE);
        final LinearLayout layout = (LinearLayout) activity.findViewById(R.id.time_picker);
        Button ensure = (Button) activity.findViewById(R.id.picker_ensure);
        layout.setVisibility(View.VISIBLE);
        // Eleven choices: 10 to 60 minutes in steps of 5.
        final String[] minus = new String[] { "10","15","20","25","30","35","40","45","50","55","60" };

        					
		wvMinute.setVisibleItems(5);
		wvMinute.setAdapter(new ArrayWheelAdapter<String>(minus));
		wvMinute.setCurrentItem(0);
		// Reset so that confirming without turning the wheel falls back to 10 below.
		minutes = 0;
        
        final OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel index; e.g. index 4 gives 30 minutes and the label "30分钟".
                minutes = Integer.valueOf(minus[newValue]);
				timerText.setText(minutes+"分钟");
			}
		};

		wvMinute.addChangingListener(listener);

		ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	layout.setVisibility(View.GONE);
                wvHour.setVisibility(View.GONE);
                wvSecond.setVisibility(View.GONE);
                // Matches the wheel's first item, which is shown as selected but is never reported
                // as a change.
                if(minutes==0){
                	minutes = 10;
    				timerText.setText(minutes+"分钟");
                }
                OffService.mService.setTime(Integer
                        .valueOf(minutes));
                // When the box is checked, the service is started again after its new time is set.
                if(checkBox.isChecked()){
                	OffService.mService.start();
                }
            	// Each opening of the picker adds a new listener, so it is removed here to keep
            	// later openings from stacking them.
            	wvMinute.removeChangingListener(listener);
            }
        });
	}
}
