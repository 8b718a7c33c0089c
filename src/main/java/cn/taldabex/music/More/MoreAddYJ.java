/*
 * Shows a paged list of checkup reminders and a form that adds a reminder or edits the tapped one,
 * calling the GetRemindList, AddRemind and DelRemindByID actions of the music module. onLoader
 * reads the stored birthday and session values from PrefsStore, finds the views, fetches page 0
 * and wires the save and cancel buttons. Three pickers fill the checkup, date and time fields;
 * they share one set of three wheels and one confirm button, and pickerMode tells their listeners
 * which picker is live. A delete goes from a row's DeleteClickListener through a confirm dialog to
 * deleteReminder. Every request hands requestType to its task and gets it back in onResponse, and
 * each successful change reloads the list from page 0.
 */
package cn.taldabex.music.More;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.storage.local.prefs.PrefsStore;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing checkup reminders, with a form to add or edit one. Every request reports back to
 * onResponse. The respType argument, copied into requestType, decides how each reply is read: 0
 * replaces the list, 1 appends a page, 2 follows a delete, and 3 and 4 follow a submit.
 */
public class MoreAddYJ extends BasicActivity implements ApiRequestTask.ResponseListener, XListView.IXListViewListener {

	@Override
	public TopWidget getTopWidget() {
		TopWidget ttw = new TopWidget(thisActivity);
		ttw.setDefaultStyle();
		ttw.setTitle("孕检提醒");
		return ttw;
	}
	/**
	 * Holds the sid, uid, code and btime values that every request sends; it is created in
	 * onLoader before any request is built.
	 */
	PrefsStore prefs;

	/**
	 * Working year, month and day for the date picker. They start as the parts of the stored
	 * birthday and are overwritten by a parsed date field or by turning the wheels.
	 */
	private String birthYear, birthMonth, birthDay;
    /**
     * Shared by all three pickers; each show method looks them up again and changes which of them
     * are visible.
     */
    private WheelView primaryWheel,secondaryWheel,tertiaryWheel;
    private LinearLayout wheelContainer;
	@Override
	public boolean isUseAccount() {
		return false;
	}

	/**
	 * While the form is open, back resets and closes it the same way the cancel button does, open
	 * wheels included; only with the form closed does it leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if (this.formLayout.getVisibility() == View.VISIBLE){
			if(getCurrentFocus()!=null)
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			this.phoneField.setVisibility(View.VISIBLE);
			this.hintText.setVisibility(View.GONE);
			this.codeField.setText("");
			this.phoneField.setText("");
			this.formLayout.setVisibility(View.GONE);
			this.codeField.setVisibility(View.GONE);
			
			// wheelContainer stays null until some picker has been opened, hence the check.
			if(this.wheelContainer!=null){
				this.wheelContainer.setVisibility(View.GONE);
				this.secondaryWheel.setVisibility(View.GONE);
				this.tertiaryWheel.setVisibility(View.GONE);
			}
		}else
			thisActivity.finish();
	}
	
	
	

	private XListView listView;
	private Button saveButton,cancelButton;
	private EditText checkupField,phoneField,dateField,timeField,codeField;
	private RelativeLayout addBar,formLayout;
	private TextView formTitle,hintText;
	/**
	 * Rows read by ReminderAdapter; a type 0 reply replaces them and a type 1 reply extends them
	 * in place.
	 */
	private JSONArray reminders;
	private ReminderAdapter adapter;
	/**
	 * selectedCheckup indexes the 14 checkup names, so it runs from 0 to 13; pageIndex is the page
	 * sent as p.
	 */
	private int totalCount,pageIndex = 0,checkupType,selectedCheckup;
	/**
	 * Package-private so DeleteConfirmListener can set it to 2; it is passed to each request and
	 * comes back as respType.
	 */
	int requestType = 0;
	private String dateText,parsedYear,parsedMonth,parsedDay,parsedHour,parsedMinute;
	/**
	 * pickerMode is 0 for the date picker, 1 for the checkup picker and 2 for the time picker.
	 */
	private int pageSize = 100,pickerMode;
	
	private InputMethodManager inputManager;
	/**
	 * defaultHour and defaultMinute hold the time picker's current choice; they start at 08 and 00
	 * and carry over from one opening to the next.
	 */
	private String birthdayDate,defaultHour = "08",defaultMinute = "00";
	/**
	 * isEditing makes submit send the edited row's id. useDefaults chooses whether the wheels are
	 * positioned from the working values or from freshly parsed field text.
	 */
	private boolean isEditing,useDefaults;
	private String editingTitle,editingId;
	

	/**
	 * Treats total as a page count. With total 3, pages 0, 1 and 2 load; at pageIndex 2 the test 3
	 * < 3 fails, so the footer stops and the last-page toast shows.
	 */
	@Override
	public void onLoadMore() {
		if ((pageIndex + 1) < totalCount) {
			pageIndex++;
			requestType = 1;
			requestReminderList();
		} else {
			listView.stopLoadMore();
			AppUtils.showToast(thisActivity, "已经是最后一页了~");
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		requestType = 0;
		requestReminderList();
	}
	/**
	 * Builds the add or edit request. The save button sets requestType to 3 or 4 beforehand, and
	 * the task hands that value back so onResponse reads the reply as a submit result.
	 */
	private void submitReminder(){
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			if(isEditing)
				entity.addPart("id", new StringBody(editingId));
			// The verification code is sent only after a sendsms reply has shown the code field
			// and the user has typed into it.
			if(this.codeField.getVisibility()==View.VISIBLE&&this.codeField.getText().length() !=0){
				entity.addPart("sCode", new StringBody(this.codeField.getText().toString(),	Charset.forName("UTF-8")));
				// yid is the checkup index plus 5, so the first entry sends 5 and the last one,
				// index 13, sends 18.
				entity.addPart("yid", new StringBody(""+(this.selectedCheckup+5) ));
			}else
				entity.addPart("yid", new StringBody(""+(this.selectedCheckup+5)));
			entity.addPart("phone", new StringBody(this.phoneField.getText().toString(),
					Charset.forName("UTF-8")));
			// The date and time texts are joined with one space, so a time of 09:30 follows the
			// date text after a space.
			entity.addPart("sDate", new StringBody(this.dateField.getText().toString()+" "+this.timeField.getText().toString(),
					Charset.forName("UTF-8")));
			entity.addPart("sid", new StringBody(prefs.getValue("sid"),
					Charset.forName("UTF-8")));
			entity.addPart("uid", new StringBody(prefs.getValue("uid"),
					Charset.forName("UTF-8")));
			entity.addPart("code", new StringBody(prefs.getValue("code"),
					Charset.forName("UTF-8")));
			entity.addPart("btime", new StringBody(prefs.getValue("btime"),
					Charset.forName("UTF-8")));
		} catch (Exception e) {
			// A failure while adding parts is only printed; the request below still goes out with
			// the parts added so far.
			e.printStackTrace();
		}
		ApiRequestTask task = new ApiRequestTask(thisActivity, "AddRemind", entity, requestType);
		task.setModule("music");
		task.setPageSize(pageSize);
		task.setMode(1);
		task.setResponseListener(MoreAddYJ.this);
		task.execute();
	}
	

	/**
	 * Order matters here. prefs and birthdayDate must be set before requestReminderList reads
	 * them, and initViews must run before the list request so the reply finds listView.
	 */
	@Override
	public void onLoader() {
		prefs = new PrefsStore(thisActivity);
        birthdayDate = prefs.getValue("bithdayText");
		// Splits the stored birthday at its first and last hyphen, so text shaped yyyy-MM-dd
		// yields year, month and day strings. Text with fewer than two hyphens makes substring
		// throw.
		this.birthYear = birthdayDate.substring(0, birthdayDate.indexOf("-", 0));//show proper birth_year/month/day
		this.birthMonth = birthdayDate.substring(birthdayDate.indexOf("-",0)+1,  birthdayDate.indexOf("-",birthdayDate.indexOf("-",0)+1));
		this.birthDay = birthdayDate.substring(birthdayDate.lastIndexOf("-")+1, birthdayDate.length());
		getIntent();
		if(checkupType==100){
			AppUtils.showError(thisActivity, "发生未知错误~", true);
		}
		initViews();
		
		loadIfOnline();
		bindButtons();
	}

	private void bindButtons() {
		// Checks phone, date, time and then the code (only while the code field is visible),
		// stopping at the first empty one with its toast; only when all pass does it submit.
		saveButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(getCurrentFocus()!=null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				if(phoneField.getText().length() ==0){
					AppUtils.showToast(thisActivity, "号码不能为空");
				}else if(dateField.getText().length()==0){
					AppUtils.showToast(thisActivity, "日期不能为空");
				}else if(timeField.getText().length()==0){
					AppUtils.showToast(thisActivity, "时刻不能为空");
				}else if(codeField.getVisibility()==View.VISIBLE&&codeField.getText().length() ==0)
					AppUtils.showToast(thisActivity, "请填写验证码");
				else{
					// Type 3 for an edit and 4 for a new entry make onResponse read the reply as a submit result.
					requestType = isEditing ? 3 : 4;
					submitReminder();
				}
			}
		});
		// Cancel clears only the phone and code fields; the checkup, date and time text stay for
		// the next time the form opens.
		cancelButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(getCurrentFocus()!=null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				phoneField.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.GONE);
				codeField.setText("");
				phoneField.setText("");
				formLayout.setVisibility(View.GONE);
				codeField.setVisibility(View.GONE);
				
				if(wheelContainer!=null){
					wheelContainer.setVisibility(View.GONE);
					secondaryWheel.setVisibility(View.GONE);
					tertiaryWheel.setVisibility(View.GONE);
				}
			}
		});
		
	}

	/**
	 * Only this first load depends on connectivity; refresh and load-more call requestReminderList
	 * directly.
	 */
	private void loadIfOnline() {
		if (AppUtils.isNetworkAvailable(thisActivity))
			requestReminderList();
		else
			AppUtils.showToast(thisActivity, "请先检查您的网络~");
	}

	private void initViews() {
		listView = (XListView) thisActivity.findViewById(R.id.more_yj_list);
		listView.setPullLoadEnable(true);
		listView.setDividerHeight(0);
		listView.setXListViewListener(this);
        
		hintText = (TextView) thisActivity.findViewById(R.id.hint_text);
		saveButton = (Button) thisActivity.findViewById(R.id.save);
		cancelButton = (Button) thisActivity.findViewById(R.id.cancel);
		checkupField = (EditText) thisActivity.findViewById(R.id.remind_title_field);  
		phoneField = (EditText) thisActivity.findViewById(R.id.remind_phone_field);
		dateField = (EditText) thisActivity.findViewById(R.id.remind_date_field);
		timeField = (EditText) thisActivity.findViewById(R.id.remind_time_field);
		codeField = (EditText) thisActivity.findViewById(R.id.sms_code);
		formLayout = (RelativeLayout) thisActivity.findViewById(R.id.m_yj_add_remind_layout);
		formTitle = (TextView) thisActivity.findViewById(R.id.m_yj_add_remind_title);
		addBar = (RelativeLayout) thisActivity.findViewById(R.id.more_yj_add_bar);
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// TYPE_NULL keeps the soft keyboard from editing these three fields, so their text changes
		// only through the pickers or the edit button.
		dateField.setInputType(InputType.TYPE_NULL);
		timeField.setInputType(InputType.TYPE_NULL);
		checkupField.setInputType(InputType.TYPE_NULL);
		// Focus on the checkup field only hides the keyboard; its picker opens on click.
		checkupField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(getCurrentFocus()!=null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0); 
			}
		});
		// The picker opens on focus gain as well as on click, so the tap that only moves focus to
		// the field already shows it.
		dateField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(getCurrentFocus()!=null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0); 
				if(hasFocus)
					showDatePicker();
			}
		});
		checkupField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCheckupPicker();
			}
		});
		dateField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		// Losing focus hides the wheels, so the time picker does not stay open while another field
		// is in use.
		timeField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(getCurrentFocus()!=null){
						inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					}
					showTimePicker();
				}else{
					wheelContainer.setVisibility(View.GONE);
					secondaryWheel.setVisibility(View.GONE);
					tertiaryWheel.setVisibility(View.GONE);
				}
			}
		});
		timeField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		// Starts a new entry by clearing the form and resetting isEditing. selectedCheckup keeps
		// its last value, so the checkup picker reopens at the previous choice.
		addBar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				isEditing = false;
				checkupField.setFocusable(true);
				checkupField.setClickable(true);
		        checkupField.setText("");
				dateField.setText("");
				phoneField.setText("");
				timeField.setText("");
				formLayout.setVisibility(View.VISIBLE);
				formTitle.setText("添加孕检提醒");
			}
		});
	}

	/**
	 * Sends the stored birthday as sDate plus page p. The reply type is whatever requestType holds
	 * at the call: 0 on the first load and on refresh, 1 on load-more.
	 */
	private void requestReminderList() {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("sDate", new StringBody(this.birthdayDate,	Charset.forName("UTF-8")));
			entity.addPart("sid", new StringBody(prefs.getValue("sid"),
					Charset.forName("UTF-8")));
			entity.addPart("uid", new StringBody(prefs.getValue("uid"),
					Charset.forName("UTF-8")));
			entity.addPart("code", new StringBody(prefs.getValue("code"),
					Charset.forName("UTF-8")));
			entity.addPart("btime", new StringBody(prefs.getValue("btime"),
					Charset.forName("UTF-8")));
			entity.addPart("p", new StringBody("" + pageIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiRequestTask task = new ApiRequestTask(thisActivity, "GetRemindList", entity, requestType);
		task.setModule("music");
		task.setPageSize(pageSize);
		task.setMode(1);
		task.setResponseListener(MoreAddYJ.this);
		task.execute();
	}

	
	/**
	 * Parses an existing HH:mm value, e.g. 09:30 gives hour 09 and minute 30, and copies it into
	 * defaultHour and defaultMinute so the wheels start there. An empty field is filled at once
	 * with the previous choice.
	 */
	public void showTimePicker(){
		pickerMode = 2;
		if(timeField.getText().toString().length()>1){
			useDefaults = false;
			String timeText = timeField.getText().toString();
			this.parsedHour = timeText.substring(0, timeText.indexOf(":"));
			this.parsedMinute = timeText.substring(timeText.indexOf(":")+1, timeText.length());
			defaultHour = this.parsedHour;
			defaultMinute = this.parsedMinute;
		}
		
		timeField.setText(defaultHour+":"+defaultMinute);
		
		primaryWheel = (WheelView)thisActivity.findViewById(R.id.primary_wheel);
		secondaryWheel = (WheelView)thisActivity.findViewById(R.id.secondary_wheel);
		tertiaryWheel = (WheelView)thisActivity.findViewById(R.id.tertiary_wheel);
		primaryWheel.setVisibility(View.VISIBLE);
		secondaryWheel.setVisibility(View.GONE);
		tertiaryWheel.setVisibility(View.VISIBLE);
		
		wheelContainer = (LinearLayout)thisActivity.findViewById(R.id.linearLayout);
		Button confirmButton = (Button)thisActivity.findViewById(R.id.wheel_confirm_btn);
		wheelContainer.setVisibility(View.VISIBLE);
		// There are 18 hours, 06 to 23, matching the loop bound below; an hour outside this range
		// leaves the wheel where it was.
		final String[] hours = { "06", "07","08","09", "10", "11", "12", "13", "14","15", "16", "17", "18", "19", "20", "21","22", "23"};
		primaryWheel.setVisibleItems(5); 
		primaryWheel.setAdapter(new ArrayWheelAdapter<String>(hours));
		
		for(int i=0;i<18;i++){
			if(pickerMode!=2)
				return;
			if(useDefaults){
				if(hours[i].equals(""+defaultHour)){
					primaryWheel.setCurrentItem(i);
				}
			}else{
				if(hours[i].equals(""+this.parsedHour)){
					primaryWheel.setCurrentItem(i);
				}
			}
		}
		final OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Listeners from earlier openings of any picker stay on the shared wheels, so each
				// one returns unless pickerMode shows that its own picker is active.
				if(pickerMode!=2)
					return;
				defaultHour = hours[newValue];
				timeField.setText(defaultHour+":"+defaultMinute);
			}
		};
		primaryWheel.addChangingListener(listener);
		
		// Only 00 and 30 exist, so a minute such as 15 read from the field matches neither entry
		// and the minute wheel is not moved.
		final String[] minutes = { "00", "30"};
		tertiaryWheel.setVisibleItems(5); 
		tertiaryWheel.setAdapter(new ArrayWheelAdapter<String>(minutes));
		tertiaryWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(pickerMode!=2)
					return;
				defaultMinute = minutes[newValue];
				timeField.setText(defaultHour+":"+defaultMinute);
			}
		});
		for(int i=0;i<2;i++){
			if(pickerMode!=2)
				return;
			if(useDefaults){
				if(minutes[i].equals(""+defaultMinute)){
					tertiaryWheel.setCurrentItem(i);
				}
			}else{
				if(minutes[i].equals(""+this.parsedMinute)){
					tertiaryWheel.setCurrentItem(i);
				}
			}
		}
        // Hiding wheelContainer hides every wheel inside it. Only the hour listener is removed
        // here; the minute listener stays attached and relies on its pickerMode check.
        confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wheelContainer.setVisibility(View.GONE);
				secondaryWheel.setVisibility(View.GONE);
				tertiaryWheel.setVisibility(View.GONE);
				
				if(pickerMode!=2)
					return;
				// If either part is null, the time falls back to 08:30 before it is written.
				if(defaultHour==null||defaultMinute==null){
					defaultHour = "08";
					defaultMinute = "30";
				}
				timeField.setText(defaultHour+":"+defaultMinute);
				primaryWheel.removeChangingListener(listener);
			}
		});

}
	
	/**
	 * Shows only the middle wheel, with the 14 checkup names, and writes the current selection
	 * into the field at once, so opening the picker fills an empty field.
	 */
	public void showCheckupPicker(){
		pickerMode = 1;
		final String[] checkupNames = {"建档（孕45天）","第一次产检（孕12周）","第二次产检（孕16周）","第三次产检（孕20周）","第四次产检（孕24周）","第五次产检（28周）","第六次产检（30周）","第七次产检（孕32周）","第八次产检（孕34周）","第九次产检（孕36周）","第十次产检（孕37周）","第十一次产检（怀孕38周）","第十二次产检（孕39周）","第十三次产检（孕40周）"};
		checkupField.setText(checkupNames[this.selectedCheckup]);
		primaryWheel = (WheelView)thisActivity.findViewById(R.id.primary_wheel);
		secondaryWheel = (WheelView)thisActivity.findViewById(R.id.secondary_wheel);
		tertiaryWheel = (WheelView)thisActivity.findViewById(R.id.tertiary_wheel);
		primaryWheel.setVisibility(View.GONE);
		secondaryWheel.setVisibility(View.VISIBLE);
		tertiaryWheel.setVisibility(View.GONE);
		
		wheelContainer = (LinearLayout)thisActivity.findViewById(R.id.linearLayout);
		Button confirmButton = (Button)thisActivity.findViewById(R.id.wheel_confirm_btn);
		wheelContainer.setVisibility(View.VISIBLE);
		
		secondaryWheel.setAdapter(new ArrayWheelAdapter<String>(checkupNames));
		secondaryWheel.setVisibleItems(5);
		secondaryWheel.setCurrentItem(this.selectedCheckup);
		final OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(pickerMode!=1)
					return;
				checkupField.setText(checkupNames[newValue]);
				// selectedCheckup follows the wheel, and submit turns this index into yid.
				selectedCheckup = newValue;
			}
		};
		secondaryWheel.addChangingListener(listener);
		// Setting this click listener replaces the one that the previously opened picker put on
		// the shared confirm button.
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pickerMode!=1)
					return;
				wheelContainer.setVisibility(View.GONE);
				secondaryWheel.setVisibility(View.GONE);
				secondaryWheel.removeChangingListener(listener);
			}
		});

}
	/**
	 * Text in the field is parsed at its first and last hyphen into the parsed parts, which also
	 * overwrite the working year, month and day. An empty field is filled from the working values,
	 * which start as the stored birthday.
	 */
	public void showDatePicker(){
		pickerMode = 0;
		useDefaults = true;
		//set values on text_field
		if(dateField.getText().length()>1){
			this.dateText = dateField.getText().toString();
			this.parsedYear = dateText.substring(0, dateText.indexOf("-", 0));
			this.parsedMonth = dateText.substring(dateText.indexOf("-",0)+1,  dateText.indexOf("-",dateText.indexOf("-",0)+1)).trim();
			this.parsedDay = dateText.substring(dateText.lastIndexOf("-")+1, dateText.length());
			useDefaults = false;
			birthYear = parsedYear;
			birthMonth = parsedMonth;
			birthDay = parsedDay;
			dateField.setText(parsedYear+"-"+parsedMonth+"-"+parsedDay);
		}else
			dateField.setText(this.birthYear+"-"+this.birthMonth+"-"+this.birthDay);
		// prepare the wheels
		final Calendar calendar = Calendar.getInstance();
		primaryWheel = (WheelView)thisActivity.findViewById(R.id.primary_wheel);
		secondaryWheel = (WheelView)thisActivity.findViewById(R.id.secondary_wheel);
		tertiaryWheel = (WheelView)thisActivity.findViewById(R.id.tertiary_wheel);
		primaryWheel.setVisibility(View.VISIBLE);
		secondaryWheel.setVisibility(View.VISIBLE);
		tertiaryWheel.setVisibility(View.VISIBLE);
		
		wheelContainer = (LinearLayout)thisActivity.findViewById(R.id.linearLayout);
		Button confirmButton = (Button)thisActivity.findViewById(R.id.wheel_confirm_btn);
		wheelContainer.setVisibility(View.VISIBLE);
		// For a current year Y the list holds Y + 2 - 1980 entries, running from 1980 through Y +
		// 1.
		final String[] years = new String[calendar.get(Calendar.YEAR) + 2 - 1980];
		for (int y = 0; y < years.length; y++)
			years[y] = "" + (1980 + y);
		primaryWheel.setVisibleItems(5); 
		primaryWheel.setAdapter(new ArrayWheelAdapter<String>(years));
		
		// The loop bounds years.length, 12 and 31 must match the lengths of years, months and days.
		for(int i=0;i<years.length;i++){
			if(pickerMode!=0)
				return;
			if(useDefaults){
				if(years[i].equals(""+this.birthYear)){
					primaryWheel.setCurrentItem(i);
				}
			}else{
				if(years[i].equals(""+this.parsedYear)){
					primaryWheel.setCurrentItem(i);
					
				}
			}
		}
		final OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(pickerMode!=0)
					return;
				// Turning the year wheel sets the working year and rewrites the field, first
				// filling a missing month or day from Calendar.
				birthYear = years[newValue];
				if(birthMonth==null){
					birthMonth = ""+ calendar.get(Calendar.MONTH);
				}
				if(birthDay==null){
					birthDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
				}
				dateField.setText(birthYear+"-"+birthMonth+"-"+birthDay);
			}
		};
		primaryWheel.addChangingListener(listener);
		
		final String[] months = { "01", "02", "03", "04", "05", "06", "07","08","09","10","11","12"};
		secondaryWheel.setVisibleItems(5); 
		secondaryWheel.setAdapter(new ArrayWheelAdapter<String>(months));
		secondaryWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(pickerMode!=0)
					return;
				birthMonth = months[newValue];
				if(birthDay==null){
					birthDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
				}
				dateField.setText(birthYear+"-"+birthMonth+"-"+birthDay);
			}
		});
		// Months are matched as two-digit strings, so a working month without a leading zero
		// matches no entry and leaves the wheel where it was.
		for(int i=0;i<12;i++){
			if(pickerMode!=0)
				return;
			if(useDefaults){
				if(months[i].equals(this.birthMonth)){
					secondaryWheel.setCurrentItem(i);
				}
			}else{
				if(months[i].equals(this.parsedMonth)){
					secondaryWheel.setCurrentItem(i);
				}
			}
		}
		// The same 31 day entries are offered whatever month and year are chosen.
		final String[] days = { "01", "02", "03", "04", "05", "06", "07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
		tertiaryWheel.setVisibleItems(5); 
		tertiaryWheel.setAdapter(new ArrayWheelAdapter<String>(days));
		tertiaryWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(pickerMode!=0)
					return;
				birthDay = days[newValue];
				if(birthMonth==null){
					birthMonth = ""+ calendar.get(Calendar.MONTH);
				}
				if(birthYear==null){
					birthYear = calendar.get(Calendar.YEAR)+"";
				}
				dateField.setText(birthYear+"-"+birthMonth+"-"+birthDay);
			}
		});
		for(int i=0;i<31;i++){
			if(pickerMode!=0)
				return;
			if(useDefaults){
				if(days[i].equals(""+this.birthDay)){
					tertiaryWheel.setCurrentItem(i);
				}
			}else{
				if(days[i].equals(""+this.parsedDay)){
					tertiaryWheel.setCurrentItem(i);
				}
			}
		}
			
			// If any working part is still null, all three are replaced from Calendar and written
			// to the field; otherwise the field already holds the wheel choice. Only the year
			// listener is removed.
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					wheelContainer.setVisibility(View.GONE);
					secondaryWheel.setVisibility(View.GONE);
					tertiaryWheel.setVisibility(View.GONE);
					if(pickerMode!=0)
						return;
					if(birthYear==null||birthMonth==null||birthDay==null){
						birthYear = ""+calendar.get(Calendar.YEAR);
						birthMonth = ""+ calendar.get(Calendar.MONTH);
						birthDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
						dateField.setText(birthYear+"-"+birthMonth+"-"+birthDay);
						
					}
					primaryWheel.removeChangingListener(listener);
				}
			});

	}

	/**
	 * getCount reads reminders on each call, so after onResponse appends rows in place,
	 * notifyDataSetChanged is enough to show them.
	 */
	class ReminderAdapter extends BaseAdapter {

		public int getCount() {
			return reminders.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ReminderViewHolder holder;
			// Rows are recycled: a new view stores its holder as its tag, and a reused view gets
			// the holder back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.m_yj_item, null);
				holder = new ReminderViewHolder();
				holder.headerLayout = (LinearLayout) convertView
						.findViewById(R.id.remind_header);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.m_yj_remind_date);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.m_yj_remind_title);
				holder.statusIcon = (ImageView) convertView
						.findViewById(R.id.m_yj_remind_status);
				holder.expandIcon = (ImageView) convertView
						.findViewById(R.id.m_yj_remind_expand);
				holder.editButton = (ImageView) convertView.findViewById(R.id.remind_edit);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.remind_del);
				holder.detailLayout = (LinearLayout) convertView
						.findViewById(R.id.remind_detail);
				RelativeLayout ad = (RelativeLayout) convertView
						.findViewById(R.id.m_yj_item_ad_layout);
				convertView.setTag(holder);
			} else {
				holder = (ReminderViewHolder) convertView.getTag();
			}

			final JSONObject object = reminders.optJSONObject(position);
			int remindType = object.optInt("remind_text");
			//0,不显示图标，1：已过期，2：未过期
			
			holder.dateText.setText(object.optString("f_date"));
			holder.titleText.setText(object.optString("f_title")+"（"+object.optString("f_testtime")+"）");
			// Each bind resets the row to collapsed, so a recycled view never shows the previous
			// row's detail. The header's tag holds the Boolean expanded state that the click
			// listener reads and flips.
			holder.expandIcon.setImageResource(R.drawable.ic_indicator_collapsed);
			holder.headerLayout.setTag(false);
			holder.detailLayout.setVisibility(View.GONE);
			
			switch (remindType) {
			case 1: 
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setImageResource(R.drawable.ic_indicator_expired);
			break;
			case 2: 
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setImageResource(R.drawable.ic_indicator_unexpired);
			break;	
			default: 
				holder.statusIcon.setVisibility(View.INVISIBLE);
			break;
			}
		    final ReminderViewHolder finalHolder = holder;
			holder.headerLayout.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if((Boolean) v.getTag()){
						finalHolder.detailLayout.setVisibility(View.GONE);
						finalHolder.expandIcon.setImageResource(R.drawable.ic_indicator_collapsed);
						finalHolder.headerLayout.setTag(false);
					}else{
						finalHolder.detailLayout.setVisibility(View.VISIBLE);
						finalHolder.expandIcon.setImageResource(R.drawable.ic_indicator_expanded);
						finalHolder.headerLayout.setTag(true);
					}
				}
			});

			// The row's position is captured so that a confirmed delete looks up the same index in
			// reminders.
			holder.deleteButton.setOnClickListener(new DeleteClickListener(MoreAddYJ.this, position));

			holder.editButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Tapping edit while the form is open only closes it. Otherwise the row's
					// values are loaded into the form and isEditing is set, so submit sends the
					// row's f_id.
					if(formLayout.getVisibility()==View.GONE)
					{
					formLayout.setVisibility(View.VISIBLE);
					formTitle.setText("编辑孕检提醒");
					editingTitle = object.optString("f_title")+"（"+object.optString("f_testtime")+"）";
					editingId = object.optString("f_id");
					
					checkupField.setText(editingTitle);
					
					String dateAndTime = object.optString("f_date");
					
					// f_date is split around its last hyphen: for text shaped yyyy-MM-dd HH:mm,
					// the date ends two characters after that hyphen and the time starts four
					// after it, skipping the space.
					String date = dateAndTime.substring(0, dateAndTime.lastIndexOf("-")+3).trim();
					dateField.setText(date);
					String time = dateAndTime.substring(dateAndTime.lastIndexOf("-")+4, dateAndTime.length());
					timeField.setText(time);
					isEditing = true;
					}else
						formLayout.setVisibility(View.GONE);
				}
			});

			return convertView;
		}
		class ReminderViewHolder {
			TextView dateText;
			TextView titleText;
			ImageView statusIcon;
			ImageView expandIcon;
			ImageView editButton;
			ImageView deleteButton;
			LinearLayout headerLayout;
			LinearLayout detailLayout;
		}
	}

	/**
	 * Looks up the row's f_id by position and posts it with the session values. The confirm
	 * listener sets requestType to 2 beforehand, which marks the reply as a delete.
	 */
	final void deleteReminder(int position) {
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		PrefsStore prefsStore = new PrefsStore(thisActivity);
		JSONObject obj = reminders.optJSONObject(position);
		String id = obj.optString("f_id");
		try {
			entity.addPart("id", new StringBody(id));
			entity.addPart("sid", new StringBody(prefsStore.getValue("sid"),
					Charset.forName("UTF-8")));
			entity.addPart("uid", new StringBody(prefsStore.getValue("uid"),
					Charset.forName("UTF-8")));
			entity.addPart("code", new StringBody(prefsStore.getValue("code"),
					Charset.forName("UTF-8")));
			entity.addPart("btime", new StringBody(prefsStore.getValue("btime"),
					Charset.forName("UTF-8")));
			entity.addPart("p", new StringBody("" + pageIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiRequestTask task = new ApiRequestTask(thisActivity, "DelRemindByID", entity, requestType);
		task.setModule("music");
		task.setPageSize(pageSize);
		task.setMode(1);
		task.setResponseListener(this);
		task.execute();
	}

	@Override
	public void onResponse(final JSONObject result, int respType) {
		// requestType takes the reply's type so the branches below read it. The type 0 reload
		// started after a delete or a successful submit sets it back to 0.
		requestType = respType;
		// These run for every reply, errors included. The code field is hidden and the phone field
		// shown unless the sendsms branch below swaps them again.
		listView.stopLoadMore();
		listView.stopRefresh();
		codeField.setText("");
		codeField.setVisibility(View.GONE);
		phoneField.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		// A nonzero error shows the server message and leaves the list and the form's visibility
		// unchanged; only the resets above apply.
		if (result.optInt("error") != 0) {
			AppUtils.showAlert(thisActivity, result.optString("msg"));
		} else {
			if (requestType == 0) {
				formLayout.setVisibility(View.GONE);
				// A type 0 reply with rows builds a new adapter. With no rows, reminders becomes
				// an empty array, so an existing adapter shows zero rows.
				totalCount = result.optInt("total");
				reminders = result.optJSONArray("list");
				if (reminders == null || reminders.length() == 0) {
					AppUtils.showAlert(thisActivity, "请点击下方添加孕检提醒");
					reminders = new JSONArray();
					if (adapter != null) adapter.notifyDataSetChanged();
					
				}else {
					adapter = new ReminderAdapter();
					listView.setAdapter(adapter);
				}
			} else if (requestType == 1) {
				
				formLayout.setVisibility(View.GONE);
				// Appends after the current rows; this path needs the reminders and adapter left
				// by an earlier type 0 reply.
				JSONArray array = result.optJSONArray("list");
				int startIndex = reminders.length();
				for (int i = 0; i < array.length(); i++) {
					try {
						reminders.put(startIndex + i, array.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			} else if (requestType == 2) {
				formLayout.setVisibility(View.GONE);
				AppUtils.showToast(thisActivity, "删除成功！");
				// After a delete the list reloads from page 0 as a type 0 request instead of
				// removing the row locally.
				pageIndex = 0;
				requestType = 0;
				requestReminderList();
			}else if (requestType == 3) {
				// add means the reminder was saved and the list reloads. sendsms means a code went
				// to the phone: the phone field gives way to the code field, the number shows in
				// hintText, and the next save sends sCode.
				String action = result.optString("action");
				if(action.equals("add")){
					formLayout.setVisibility(View.GONE);
					AppUtils.showToast(thisActivity, "修改成功！");
					pageIndex = 0;
					requestType = 0;
					requestReminderList();
				}else if(action.equals("sendsms")){
					codeField.setVisibility(View.VISIBLE);
					codeField.setFocusable(true);
					codeField.setFocusableInTouchMode(true);
					codeField.requestFocus();
					AppUtils.showAlert(thisActivity, "验证码已发送到您的手机上，请填写。");
					phoneField.setVisibility(View.GONE);
					hintText.setText(phoneField.getText().toString());
					hintText.setVisibility(View.VISIBLE);
				}else
					AppUtils.showToast(thisActivity, "未知错误，请重试~");
				}
			else if (requestType == 4) {
				// Handled the same way as type 3; only the success toast differs.
				String action = result.optString("action");
				if(action.equals("add")){
					formLayout.setVisibility(View.GONE);
					AppUtils.showToast(thisActivity, "添加成功！");
					pageIndex = 0;
					requestType = 0;
					requestReminderList();
				}else if(action.equals("sendsms")){
					codeField.setVisibility(View.VISIBLE);
					AppUtils.showAlert(thisActivity, "验证码已发送到您的手机上，请填写。");
					phoneField.setVisibility(View.GONE);
					hintText.setText(phoneField.getText().toString());
					hintText.setVisibility(View.VISIBLE);
					codeField.setFocusable(true);
					codeField.setFocusableInTouchMode(true);
					codeField.requestFocus();
				}else
					AppUtils.showToast(thisActivity, "未知错误，请重试~");
			}
		}
	}

	@Override
	public int getLayout() {
		return R.layout.m_yj_add;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
}
