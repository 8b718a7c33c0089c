/*
 * Collects the province, city and expected due date when setting up a profile, then saves them
 * through DataSave and moves on to SexSelectAcitivity. Province and city come from a pop-up wheel
 * filled from the em_territory table: provinces are rows with f_parent_id 1, and cities are rows
 * whose parent is the chosen province id. The wheel's change listener and confirm button write the
 * chosen ids into the province and city fields and into DataSave under "PROVINCE" and "CITY". The
 * due date is set either with a date picker or from the result of ToolActivityYCQ. The skip button
 * stores placeholder values instead and goes straight to MainActivity.
 */
package cn.taldabex.music.ui.old.music.ActCity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.SexSelectAcitivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 补充资料(预产期,所在地市)
 */
public class ActCityActivity extends BasicActivity {

	private TextView unknow_yuchanqi;
	private EditText reg_province, reg_city;// 输入省市
	private int province, city;// 选择省部
	/**
	 * Set from the "back" extra in onLoader; when false, onBackPressed swallows the back key.
	 */
	private Boolean back;

	/**
	 * Only proAction and cityAction are read; each wheel listener updates its field only while its
	 * own flag is true.
	 */
	private Boolean proAction, bithdayAction, cityAction;
	private String year, mouth, day;
	private TextView bb_bithdy;
	private DataSave dataSave;
	/**
	 * True on the first-run guide path: the back area is hidden and the skip button is shown.
	 */
	private boolean isFirst = true;

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getLayout() {
		return R.layout.personal_supplement_data;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget top = new TopWidget(this);
		top.hideBackBtn();
		top.hideMusicIcon();
		top.hidePostInvidition();
		top.setTitle("信息设置");
		return top;
	}

	@Override
	public void onLoader() {
		System.gc();
		isFirst = getIntent().getBooleanExtra("isFirst", true);
		dataSave = DataSave.getDataSave();
		RelativeLayout back = (RelativeLayout) thisActivity.findViewById(R.id.back);
		if (isFirst)
			back.setVisibility(View.GONE);
		else
			back.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActCityActivity.this.finish();
			}
		});

		// The extra defaults to true, so a caller that does not pass it lets back close the
		// screen.
		if (getIntent().getBooleanExtra("back", true) == true) {
			this.back = true;
		} else {
			this.back = false;
		}

		Calendar calendar = Calendar.getInstance();
		int mMonth = calendar.get(Calendar.MONTH);
		int mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 4 gives the one-based month three months ahead.
		// For example, MONTH 9 becomes 13, which wraps to month 1 of the next year.
		mMonth = mMonth + 4;
		if (mMonth > 12) {
			mMonth = mMonth - 12;
			mYear++;
		}
		year = "" + mYear;
		mouth = "" + mMonth;

		reg_province = (EditText) thisActivity.findViewById(R.id.reg_location_province);
		reg_city = (EditText) thisActivity.findViewById(R.id.reg_location_city);
		bb_bithdy = (TextView) thisActivity.findViewById(R.id.bb_bithdy);
		unknow_yuchanqi = (TextView) thisActivity.findViewById(R.id.unknow_yuchanqi);
		unknow_yuchanqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, ToolActivityYCQ.class);
				intent.putExtra("isFromSetting", true);
				startActivityForResult(intent, 100);
			}
		});
		initData();

		final Button reg_button_next = (Button) thisActivity.findViewById(R.id.reg_button_next);
		final Button guide_skip_button = (Button) thisActivity.findViewById(R.id.guide_skip_button);
		// Any listener from the previous wheel is detached first so it cannot write into the wrong
		// field. Both ids are reset to 0 after the wheel is built, so the confirm button's
		// fallback to the first entry applies if the wheel is never scrolled. A new province also
		// invalidates the old city.
		reg_province.setOnClickListener(view -> {
			if (null != wheelView && null != wheelChangedListener)
				wheelView.removeChangingListener(wheelChangedListener);
			provinceWheel();
			province = 0;
			city = 0;
		});

		// The city wheel queries the children of the current province id, so it should follow a
		// province choice.
		reg_city.setOnClickListener(view -> {
			if (null != wheelView && null != wheelChangedListener)
				wheelView.removeChangingListener(wheelChangedListener);

			cityWheel();
			city = 0;
		});

		// 时间选择器
		TimePickerView pvTime;
		// 控制时间范围
		Calendar selectedDate = Calendar.getInstance();
		// The picker's range runs from January 23, 1960 to December 28, 2099; Calendar months are
		// zero-based, so 11 is December. Both selectedDate and current are passed to setDate, and
		// current (today plus three months) is passed last.
		Calendar starDate = Calendar.getInstance();
		starDate.set(1960, 0, 23);
		Calendar endDate = Calendar.getInstance();
		endDate.set(2099, 11, 28);
		Calendar current = Calendar.getInstance();
		current.setTime(new Date());
		current.add(Calendar.MONTH,3);
		// Only year, month and day columns are shown, and the pick is written as yyyy-MM-dd, the
		// same format formatTime parses.
		pvTime = new TimePickerBuilder(ActCityActivity.this, (date, v) -> {// 选中事件回调
			DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			bb_bithdy.setText(simpleDateFormat.format(date));
		}).setType(new boolean[] { true, true, true, false, false, false }).setLabel("年", "月", "日", "时", "", "")
				.isCenterLabel(true).setDividerColor(Color.DKGRAY).setDate(selectedDate)
				.setRangDate(starDate, endDate).setDecorView(null).setDate(current).build();
		bb_bithdy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pvTime.show(bb_bithdy);
			}
		});

		// Validation stops at the first failure, in this order: province, city, due date present,
		// then due date not rejected by Utils.compareTime against the current time. The wheel
		// panel is hidden first so a toast is not left under an open picker.
		reg_button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
				select_type_layout.setVisibility(View.GONE);
				if (province == 0) {
					Utils.showMessage(thisActivity, "请选择省份");
					return;
				}

				if (city == 0) {
					Utils.showMessage(thisActivity, "请选择城市");
					return;
				}

				if (bb_bithdy.getText().length() == 0) {
					Utils.showMessage(thisActivity, "请选择预产期");
					return;
				}
				String startTime = Utils.getStringCurrentTime(System.currentTimeMillis());
				if (Utils.compareTime(startTime, formatTime(bb_bithdy.getText().toString())) < 0) {
					Utils.showMessageToast(thisActivity, "您的预产期应该大于等于今天，请重新设置！！！");
					return;
				}
				DataSave dataSave = DataSave.getDataSave();
				// These lowercase keys are separate from the "PROVINCE"/"CITY" keys that the wheel
				// listeners write and that initData reads back.
				dataSave.Save_Int(province, "province");
				dataSave.Save_Int(city, "city");
				// The texts are saved only when non-empty, so earlier saved names survive when a
				// field shows only its hint.
				if (reg_province.getText().length() > 0)
					dataSave.Save_String(reg_province.getText().toString(), "provinceText");
				if (reg_city.getText().length() > 0)
					dataSave.Save_String(reg_city.getText().toString(), "cityText");
				dataSave.Save_String(bb_bithdy.getText().toString(), "bithdayText");
				Intent intent = new Intent(ActCityActivity.this, SexSelectAcitivity.class);
				startActivity(intent);
				thisActivity.finish();
			}
		});

		// Writes neutral placeholders: ids 0, empty names, "0000-00-00" (which initData treats as
		// no due date) and sex "0". It also sets guide to 2, as the sex screen does after a real
		// choice.
		guide_skip_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataSave dataSave = DataSave.getDataSave();
				dataSave.Save_Int(0, "province");
				dataSave.Save_Int(0, "city");
				dataSave.Save_String("", "provinceText");
				dataSave.Save_String("", "cityText");
				dataSave.Save_String("0000-00-00", "bithdayText");
				dataSave.Save_String("0", "sex");
				dataSave.Save_Int(2, "guide");
				Intent i = new Intent();
				i.setAction("cn.taldabex.bbsclient");
				i.putExtra("msg", "province");
				// MainActivity.mActivity is a static reference that may be null when no main
				// screen exists, so its calls are skipped in that case.
				if (MainActivity.mActivity!=null) {
					MainActivity.mActivity.sendToken();
					MainActivity.mActivity.CheckConfigAndAdv();
				}
				thisActivity.sendBroadcast(i);
				Intent intent = new Intent();
				intent.setClass(thisActivity, MainActivity.class);
				thisActivity.startActivity(intent);
				thisActivity.finish();
			}
		});
		if (!isFirst)
			guide_skip_button.setVisibility(View.GONE);
	}

	/**
	 * Restores earlier answers as hints rather than text, so the fields still read as empty. The
	 * ids are loaded from the uppercase keys written by the wheels. "none" and "" are treated as
	 * never set.
	 */
	private void initData() {
		DataSave dataSave = DataSave.getDataSave();

		if (null != dataSave.Load_String("provinceText")
				&& !dataSave.Load_String("provinceText").equals("none")
				&& !dataSave.Load_String("provinceText").equals("")) {
			reg_province.setHint(dataSave.Load_String("provinceText"));
			province = dataSave.Load_Int("PROVINCE");
		}
		if (null != dataSave.Load_String("cityText")
				&& !dataSave.Load_String("cityText").equals("none")
				&& !dataSave.Load_String("cityText").equals("")) {
			reg_city.setHint(dataSave.Load_String("cityText"));
			city = dataSave.Load_Int("CITY");
		}
		// The due date is skipped when it equals the skip placeholder "0000-00-00", so that
		// placeholder is never shown.
		if (null != dataSave.Load_String("bithdayText")
				&& !dataSave.Load_String("bithdayText").equals("none")
				&& !dataSave.Load_String("bithdayText").equals("0000-00-00")) {
			bb_bithdy.setHint(dataSave.Load_String("bithdayText"));
		}

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

	}

	private WheelView wheelView;// 选择器
	private WheelView wheelView2;// 选择器
	private WheelView wheelView3;// 选择器
	/**
	 * Index of the last wheel position reported by the listener; the confirm button shows
	 * typeArray[nWheelSel]. It is reset to 0 each time a wheel opens.
	 */
	private int nWheelSel = 0;
	private OnWheelChangedListener wheelChangedListener; // 左边

	// 弹出省份选择滚轮
	public void provinceWheel() {
		nWheelSel = 0;
		proAction = true;
		cityAction = bithdayAction = false;
		wheelView = (WheelView) thisActivity.findViewById(R.id.wheel_left);
		LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);

		wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheel_mid);
		wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheel_right);
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		final Button wheel_button_sure = (Button) thisActivity.findViewById(R.id.wheel_button_sure);

		// 使用滚动的效果
		select_type_layout.setVisibility(View.VISIBLE);
		// 读入省
		DataBase myDbHelper = new DataBase();
		// An IOException here is turned into an Error, which ends the app instead of showing an
		// empty wheel.
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		SQLiteDatabase db_read = myDbHelper.openDataBase();
		// Rows with parent id 1 are the provinces. The labels and ids are copied into parallel
		// arrays so the listeners can use them after the cursor is closed at the end of the
		// method.
		Cursor cursor = db_read.rawQuery("select f_id,f_description from em_territory where f_parent_id = 1", null);
		final String typeArray[] = new String[cursor.getCount()];
		final String[] numArray = new String[cursor.getCount()];
		// The cursor is moved to its first row on the first pass and advanced on later passes, so
		// index i matches row i.
		for (int i = 0; i < cursor.getCount(); i++) {
			if (i == 0)
				cursor.moveToFirst();
			else
				cursor.moveToNext();
			typeArray[i] = cursor.getString(cursor.getColumnIndex("f_description"));
			numArray[i] = cursor.getString(cursor.getColumnIndex("f_id"));
		}
		wheelView.setVisibleItems(5);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(typeArray));
		wheelView.setCurrentItem(0);

		wheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				nWheelSel = newValue;
				if (proAction) {
					reg_province.setText(typeArray[newValue]);
					province = Integer.parseInt(numArray[newValue]);
					dataSave.Save_Int(province, "PROVINCE");
				}
			}
		};
		wheelView.addChangingListener(wheelChangedListener);

		// If the wheel was never scrolled, province is still 0 from the click handler, so entry 0
		// is taken and saved. The city is then cleared because it belonged to the previous
		// province. Removing the listener stops later wheel changes from editing this field.
		wheel_button_sure.setOnClickListener(view -> {
			select_type_layout.setVisibility(View.GONE);
			if (province == 0) {
				reg_province.setText(typeArray[0]);
				province = Integer.parseInt(numArray[0]);
				dataSave.Save_Int(province, "PROVINCE");
			}
			reg_city.setText("");
			city = 0;
			wheelView.removeChangingListener(wheelChangedListener);
			reg_province.setText(typeArray[nWheelSel]);

		});

		// Closing here is possible because the listeners and the button only use the copied
		// arrays, not the cursor.
		cursor.close();
		myDbHelper.close();
		db_read.close();
	}

	// 选择城市的时候,需要根据继承性读取数据库
	public void cityWheel() {
		nWheelSel = 0;
		proAction = false;
		cityAction = true;
		bithdayAction = false;
		wheelView = (WheelView) thisActivity.findViewById(R.id.wheel_left);
		LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);

		wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheel_mid);
		wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheel_right);
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		final Button wheel_button_sure = (Button) thisActivity.findViewById(R.id.wheel_button_sure);

		select_type_layout.setVisibility(View.VISIBLE);
		DataBase myDbHelper = new DataBase();
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		SQLiteDatabase db_read = myDbHelper.openDataBase();
		// The province id is bound as a parameter rather than joined into the SQL string.
		Cursor cursor = db_read.rawQuery("select f_id,f_description from em_territory where f_parent_id = ?",
				new String[] { String.valueOf(province) });
		final String typeArray[] = new String[cursor.getCount()];
		final String[] numArray = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			if (i == 0)
				cursor.moveToFirst();
			else
				cursor.moveToNext();
			typeArray[i] = cursor.getString(cursor.getColumnIndex("f_description"));
			numArray[i] = cursor.getString(cursor.getColumnIndex("f_id"));
		}
		wheelView.setVisibleItems(5);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(typeArray));
		wheelView.setCurrentItem(0);

		wheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				nWheelSel = newValue;
				if (cityAction) {
					reg_city.setText(typeArray[newValue]);
					city = Integer.parseInt(numArray[newValue]);
					dataSave.Save_Int(city, "CITY");
				}
			}
		};
		wheelView.addChangingListener(wheelChangedListener);

		wheel_button_sure.setOnClickListener(view -> {
			select_type_layout.setVisibility(View.GONE);
			// Same fallback as for provinces: a wheel that was never moved leaves city at 0, so
			// the first city in the list is stored.
			if (city == 0) {
				reg_city.setText(typeArray[0]);
				city = Integer.parseInt(numArray[0]);
				dataSave.Save_Int(city, "CITY");
			}

			wheelView.removeChangingListener(wheelChangedListener);
			reg_city.setText(typeArray[nWheelSel]);

		});

		cursor.close();
		myDbHelper.close();
		db_read.close();
	}

	@Override
	public void onBackPressed() {
		// When back is false, nothing happens and super is never called, so the user must use the
		// buttons to leave.
		if (back)
			thisActivity.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any RESULT_OK result carrying a "yuchanqi" string is
		// handled as a due date.
		if (resultCode == RESULT_OK) {
			if (data == null)
				return;
			if (data.getExtras().getString("yuchanqi") == null)
				return;
			// Keeps the last dash-separated part, which is the day for a yyyy-MM-dd value.
			day = data.getExtras().getString("yuchanqi").split("-")[data.getExtras().getString("yuchanqi").split("-").length - 1];
			String startTime = Utils.getStringCurrentTime(System.currentTimeMillis());
			String tiemString = formatTime(data.getExtras().getString("yuchanqi"));
			if (tiemString == null)
				return;
			// A date that fails the comparison only shows a toast; the field keeps its earlier
			// value.
			if (Utils.compareTime(startTime, tiemString) < 0) {
				Utils.showMessageToast(thisActivity, "您的预产期不对，请您仔细确认再填写！！");
			} else {
				bb_bithdy.setText(data.getExtras().getString("yuchanqi"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

		/**
		 * Parses yyyy-MM-dd and prints it again with a time part, which is always 00:00:00 in the
		 * default time zone because only a date was parsed. It returns null and shows a toast when
		 * parsing fails.
		 */
		private String formatTime(String timeStr) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = format.parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date == null) {
				Utils.showMessageToast(thisActivity, "您的预产期不对，请您仔细确认再填写~");
				return null;
			}
			long starTime = date.getTime();
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss     ");

			return sdFormat.format(getCurrentTime(starTime));
		}

		/**
		 * Simply wraps the millisecond value in a Date.
		 */
		private Date getCurrentTime(long starTime) {
			SimpleDateFormat sdFormat1 = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(starTime);
			return date;
		}

	public void sexWheel() {
	}

}
