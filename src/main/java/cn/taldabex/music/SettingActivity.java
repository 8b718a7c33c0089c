/*
 * Settings menu. onCreate wires five option buttons, each to its own listener class built with
 * this activity. Back presses open a yes/no exit dialog instead of closing at once, and statistics
 * tracking is paused and resumed with the activity.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;

import com.baidu.mobstat.StatService;

public class SettingActivity extends Activity {
	
	Activity activity;
	
    /**
     * super.onBackPressed is not called, so what happens on back depends entirely on the listeners
     * chosen in the dialog.
     */
    @Override
    public void onBackPressed() {
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getText(R.string.app_name))
    	.setMessage("是否退出")
    	.setPositiveButton("是", new SettingYesListener(this))
    	.setNegativeButton("否", new SettingNoListener(this))                
    	.show();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Set before findViewById and the StatService calls, which both go through this field.
		activity = this;
		
		Button mOption1 = (Button) activity.findViewById(R.id.option_1);
		Button mOption2 = (Button) activity.findViewById(R.id.option_2);
		Button mOption3 = (Button) activity.findViewById(R.id.option_3);
	    Button mOption4 = (Button) activity.findViewById(R.id.option_4);
	    Button mOption5 = (Button) activity.findViewById(R.id.option_5);
		
		OptionClickListener1 mClick1 = new OptionClickListener1(this);		
		OptionClickListener2 mClick2 = new OptionClickListener2(this);
		OptionClickListener3 mClick3 = new OptionClickListener3(this);
		OptionClickListener4 mClick4 = new OptionClickListener4(this);
		OptionClickListener5 mClick5 = new OptionClickListener5(this);
		
		mOption1.setOnClickListener(mClick1);		
		mOption2.setOnClickListener(mClick2);
		mOption3.setOnClickListener(mClick3);
		mOption4.setOnClickListener(mClick4);
		mOption5.setOnClickListener(mClick5);
		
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

}
