/*
 * Screen for editing one baby record, received as a JSON string in the "baby" intent extra.
 * onLoader parses the record, fills the name, note, sex and birthday views, and wires up a date
 * picker, a sex wheel and a submit button. The fields year, month, day and sex hold the values to
 * be sent: setBirthday splits a date string into the first three, and the initial load, the wheel
 * and its OK button set sex to "B" or "G". On submit, EditBabyTask posts these values with the
 * stored session values as an "EditBaby" multipart request. When the reply reports error 0, it
 * saves the returned session values, broadcasts an update and closes the screen.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;
import common.data.local.storage.prefs.PrefsStore;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeBBInfo extends BasicActivity {
	/**
	 * Parsed intent extra: the birthday comes from its top-level "f_babybirth" key, while name,
	 * note and sex come from its nested "f_baby" object.
	 */
	private JSONObject baby;
private EditText nameEdit;
private EditText sexEdit;
private EditText noteEdit;
private TextView birthText;


/**
 * Birthday parts kept as strings, written only by setBirthday and sent unchanged as the year,
 * mouth and day parts; they become "0000", "00" and "00" when the date string does not split into
 * three pieces.
 */
private String year;
private String month;
private String day;
/**
 * Sex code sent to the server: "G" for a loaded "G" or the second wheel entry, otherwise "B".
 */
private String sex;
/**
 * Lets the wheel listener update the label and code; set true each time sexWheel opens the panel.
 */
private boolean sexWheelActive;
/**
 * Last position reported by the wheel listener; reset to 0 when the wheel opens and read by the OK
 * button.
 */
private int sexWheelIndex;
/**
 * Keeps sexWheel from adding a second change listener to the same wheel when the field is focused
 * again.
 */
private boolean sexWheelListening;
	@Override
	public TopWidget getTopWidget() {
		TopWidget top=new TopWidget(thisActivity);
		top.setTitle("修改宝宝信息");
		top.showBackButton();
		return top;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onLoader() {
		
		try {
			baby=new JSONObject(getIntent().getStringExtra("baby"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		nameEdit=(EditText) thisActivity.findViewById(R.id.base_add_et_name);
		nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus toggles the soft keyboard rather than hiding it, so the result
                // depends on whether the keyboard is showing at that moment.
                if (!hasFocus) {
                    //得到InputMethodManager的实例
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
		sexEdit=(EditText) thisActivity.findViewById(R.id.base_add_et_sex);
		birthText=(TextView) thisActivity.findViewById(R.id.base_add_et_birthday);
		noteEdit=(EditText) thisActivity.findViewById(R.id.base_add_et_note);
		final Button submit=(Button) thisActivity.findViewById(R.id.basic_user_editbtn);
		

		PrefsStore ps=new PrefsStore(thisActivity);
		// TYPE_NULL keeps the keyboard from editing these two fields; their text comes only from
		// the picker and the wheel.
		birthText.setInputType(InputType.TYPE_NULL);
		sexEdit.setInputType(InputType.TYPE_NULL);
		JSONObject bb=null;
		try {
			bb=baby.getJSONObject("f_baby");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "f_babybirth" gives an empty string, which splits into one piece, so
		// setBirthday stores the zero placeholders.
		birthText.setText(baby.optString("f_babybirth"));
		if (baby.optString("f_babybirth")!=null) {
			setBirthday(baby.optString("f_babybirth"));
		}
		noteEdit.setText(bb.optString("note"));
		nameEdit.setText(bb.optString("name"));
		// Only an exact "G" shows 女 and sends "G"; any other value, including an empty one, shows
		// 男 and sends "B".
		if (bb.optString("sex").equals("G")) {
			sexEdit.setText("女");
			sex="G";
		}else {
			sexEdit.setText("男");
			sex="B";
		}
		sexEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus hides the keyboard and opens the wheel panel in place of text
				// entry.
				if (hasFocus) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
					sexWheel();
				}
			}
		});
		// Calendar months are zero-based, so startDate means 23 January 1960 and endDate means 28
		// December 2099; selectedDate holds the current date.
		Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(1960, 0, 23);
        endDate.set(2099, 11, 28);
		com.bigkoo.pickerview.a_2.a_3 build=new com.bigkoo.pickerview.a_2.a_3(this, new com.bigkoo.pickerview.a_2.b_2() {
			// Formats the chosen date as yyyy-MM-dd and feeds the same string to setBirthday, so
			// the sent parts match the label; for example, 5 March 2020 gives "2020-03-05", which
			// splits into year "2020", month "03" and day "05".
			@Override
			public void onTimeSelect(Date date,View v) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				birthText.setText(df.format(date));
				setBirthday(df.format(date));
			}
		});
		build.a(new boolean[]{true, true, true, false, false, false});
		build.a("年", "月", "日", "时", "", "");
		build.a(true);
		build.b(0xFF444444);
		build.a(21);
		build.a(selectedDate);
		build.a(startDate,endDate);
		build.a((ViewGroup) null);
		final com.bigkoo.pickerview.a_2 pvTime=build.a();
		birthText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pvTime.a(birthText);
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The parts are rejoined and parsed as yyyy-MM-dd; a parse failure lands in
					// the catch below, and no request is sent.
					String dateStr=year + "-" + month + "-" + day;
					SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd");
					Date hisTime=f.parse(dateStr);
					Date nowTime=new Date(Long.parseLong(System.currentTimeMillis()+""));

					// The task starts only when checkNetwork reports a connection; otherwise the
					// tap does nothing.
					if (AppUtils.checkNetwork(thisActivity)) {
						new EditBabyTask().execute("");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int getLayout() {
		return R.layout.basic_user_child;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	/**
	 * onPreExecute shows a loading dialog, doInBackground builds and posts the form and keeps the
	 * reply in response, and onPostExecute closes the dialog and acts on that reply; the String
	 * result is null in every case.
	 */
	private class EditBabyTask extends AsyncTask
    		<String, Integer, String>{
    	private LoadingDialog loadingDialog;
    	/**
    	 * Set only when the post returns; any caught exception leaves it null, which makes
    	 * onPostExecute return right after closing the dialog.
    	 */
    	JSONObject response;
    	//onCancelled方法是在主线程执行，当异步任务被取消时
    	
    	@Override
		protected String doInBackground(String... params) {
    		ApiClient api=new ApiClient(thisActivity);
    		try {
    			MultipartEntity mpents=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    			PrefsStore ps=new PrefsStore(thisActivity);
    			// Session values read from PrefsStore go out with the request and are replaced
    			// from the reply on success.
    			mpents.addPart("userid"
    					, new StringBody(ps.getString("uid"), Charset.forName("UTF-8")));
				mpents.addPart("sid"
						, new StringBody(ps.getString("sid"), Charset.forName("UTF-8")));
				mpents.addPart("code"
						, new StringBody(ps.getString("code"), Charset.forName("UTF-8")));
				mpents.addPart("btime"
						, new StringBody(ps.getString("btime"), Charset.forName("UTF-8")));
				mpents.addPart("sid"
						, new StringBody(ps.getString("sid"), Charset.forName("UTF-8")));
    			mpents.addPart("name"
    					, new StringBody(nameEdit.getText().toString(), Charset.forName("UTF-8")));
    			// Concatenating with "" sends the text "null" for a field that was never set.
    			mpents.addPart("sex"
    					, new StringBody(""+sex, Charset.forName("UTF-8")));
    			mpents.addPart("year"
    					, new StringBody(""+year, Charset.forName("UTF-8")));
    			mpents.addPart("mouth"
    					, new StringBody(""+month, Charset.forName("UTF-8")));
    			mpents.addPart("day"
    					, new StringBody(""+day, Charset.forName("UTF-8")));
    			mpents.addPart("note"
    					, new StringBody(noteEdit.getText().toString(), Charset.forName("UTF-8")));
    			mpents.addPart("v"
    					, new StringBody("312", Charset.forName("UTF-8")));
    			
    			// Each exception is printed and leaves response null, so the user sees no message.
    			response=api.post("EditBaby", mpents);
    			
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    	}
    	@Override
		protected void onPreExecute() {
			loadingDialog=AppUtils.showLoading(
					thisActivity);
		}
    	@Override
    	protected void onPostExecute(String result) {
    		AppUtils.dismissLoading(
					thisActivity, loadingDialog);
    		if (response==null) {
    			return;
    		}
    		try {
    			// Error 0 overwrites the stored sid, uid, code and btime, broadcasts msg
    			// "userInfoUpdata" on the app action, and finishes the screen; any other code
    			// shows the server's msg, and a reply without "error" throws and is only printed.
    			if (response.getInt("error")==0) {
    				PrefsStore ps=new PrefsStore(thisActivity);
    				ps.save(response.optString("sid"), "sid");
    				ps.save(response.optString("uid"), "uid");
    				ps.save(response.optString("code"), "code");
    				ps.save(response.optString("btime"), "btime");
    				Intent intent = new Intent();
    				intent.setAction("cn.taldabex.music");
    				intent.putExtra("msg", "userInfoUpdata");
    				thisActivity.sendBroadcast(intent);
    				thisActivity.finish();
    			}else {
    				AppUtils.showMessage(
    						thisActivity, response.getString("msg"));
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
	/**
	 * Shows the panel with only the sex wheel visible and resets the label and index to the first
	 * entry, but leaves sex unchanged until the listener fires or OK is pressed.
	 */
	public void sexWheel() {
		sexWheelIndex=0;
		sexWheelActive=true;
		final WheelView sexWheel=(WheelView) thisActivity.findViewById(R.id.wheel_pick_sex);
		final LinearLayout ll=(LinearLayout) thisActivity.findViewById(R.id.submit_progress);
		final Button sexOkBtn=(Button) thisActivity.findViewById(R.id.wheel_sex_ok);
		ll.setVisibility(View.VISIBLE);
		final WheelView yearWheel=(WheelView) thisActivity.findViewById(R.id.wheel_pick_year);
		final WheelView monthWheel=(WheelView) thisActivity.findViewById(R.id.wheel_pick_month);
		yearWheel.setVisibility(View.GONE);
		monthWheel.setVisibility(View.GONE);

		final String genders[]=new String[] { "男", "女 " };
		
		sexEdit.setText(genders[0]);
		
		sexWheel.setVisibleItems(5);
		sexWheel.setAdapter(new ArrayWheelAdapter<String>(genders));

		if (!sexWheelListening) {
		sexWheelListening=true;
		// The single listener keeps the genders array from the first call; later calls build an
		// identical array, so the labels still match the positions.
		sexWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				sexWheelIndex=newValue;
				if (sexWheelActive) {
					sexEdit.setText(genders[newValue]);//保存中间的数据
					if (newValue==0) {
						sex="B";
					}else {
						sex="G";
					}
					
				}
			}
		});
		}
		sexWheel.setCurrentItem(0);
		// Replaced on each call; it commits the index to the label and code, hides the panel, and
		// clears focus so that a later tap on the field reopens the wheel.
		sexOkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sexEdit.setText(genders[sexWheelIndex]);
				sex=sexWheelIndex==0 ? "B" : "G";
				ll.setVisibility(View.GONE);
				sexEdit.clearFocus();
			}
		});
	}
	/**
	 * Splits on hyphens without checking that the pieces are numbers; for example, "2019-07-15"
	 * gives 2019, 07 and 15, while "2019/07/15" stays one piece and gets the placeholders.
	 */
	public void setBirthday(String birthday) {
		List<String> l=Arrays.asList(birthday.split("\\-"));
		if (l.size()!=3) {
			year="0000";
	        month="00";
	        day="00";
		}else {
			year=l.get(0);
	        month=l.get(1);
	        day=l.get(2);
		}
		
	}
	
}
