/*
 * Shows a 14-page pregnancy check reminder pager with a matching strip of 14 month indicators
 * along the bottom, and requests the list that positions it. onLoader builds the views, attaches
 * the adapter and listeners, and sends a "GetPregnantList" request carrying the saved due date.
 * finishExecute then scrolls to the returned index and shows a one-time guide overlay. When no
 * province or city has been saved, cityLoad also shows a form for province, city and due date. The
 * form uses wheel pickers filled from a local territory table and, on save, writes the choices to
 * DataSave and opens SexSelectAcitivity. The three pickers share the wheelView and
 * wheelChangedListener fields, so each picker detaches the previous listener before installing its
 * own.
 */
package cn.taldabex.music.ui.old.music.More;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.SexSelectAcitivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the IbaybyTask listener: both requests it starts deliver their JSON replies to
 * finishExecute.
 */
public class MoreYJTXActivity extends BasicFragmentAcitivity implements IbaybyTask.IbabyTaskListener {

	/**
	 * Each adapter constructor replaces this list, and getItem appends every fragment it creates.
	 */
	private List<Fragment> frags;
	/**
	 * Points at the live instance from onLoader until onDestroy; onDestroy clears it only if it
	 * still refers to this instance, so a newer instance is not wiped by an older one.
	 */
	public static MoreYJTXActivity mActivity;

	private ViewPager vPager;

	private MyPagerAdapter adapter;

	private TextView AddButton;

	/**
	 * Page index taken from the last server reply; finishExecute maps -1 and 0 to 1.
	 */
	private int index;
	private ImageView GuideImg;
	private DataSave save;
	private JSONObject obj;
	private JSONArray array;
	private LinearLayout bottomView;

	/**
	 * Index of the page whose bottom indicator is currently highlighted; onPageSelected uses it to
	 * reset that indicator before recording the new page. It starts at 0, the pager's first page.
	 */
	private int SHANG = 0;
	// 这个int是到哪个页数，用这个int定位数据

	// 以下是选择预产期成员
	public RelativeLayout city_layout;
	private EditText reg_province, reg_city, bb_bithdy;// 地址、出生日期
	/**
	 * Territory f_id values from em_territory; 0 means nothing chosen yet, which the save button
	 * rejects.
	 */
	private int province, city;
	private DataSave dataSave;
	// 这是预产期的年月日
	private String year, mouth, day;
	/**
	 * Exactly one flag is set true by whichever picker opened last, so a listener left on the
	 * shared wheel writes only for the active field.
	 */
	private Boolean proAction, cityAction, bithdayAction;
	private WheelView wheelView, wheelView2, wheelView3;
	/**
	 * The listener currently attached to wheelView, kept so the next picker or the confirm button
	 * can remove it.
	 */
	private OnWheelChangedListener wheelChangedListener;
	private TextView unknow_yuchanqi;
	
	/**
	 * Request codes passed to IbaybyTask: RECODE for the list request and RECODECHANGE for the
	 * by-id request; TYPE is the data type both requests set.
	 */
	private int RECODE = 0;
	private int TYPE = 100;
	private int RECODECHANGE=1;

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget=new TopWidget(thisActivity);
		topWidget.setTitle("孕检提醒");
		topWidget.hidePostInvidition();
		return topWidget;
	}

	@Override
	public void onLoader() {
		// findView must run before the adapter and Listener because both use vPager, AddButton and
		// bottomView. The offscreen limit of 14 equals getCount, so every page stays alive once
		// created.
		mActivity = this;
		findView();
		save = DataSave.getDataSave();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		vPager.setAdapter(adapter);
		vPager.setOffscreenPageLimit(14);
		Listener();
		getData();
		dataSave = DataSave.getDataSave();
		// The lowercase "province" and "city" keys are written only by the form's save button, so
		// the form appears until a save has succeeded.
		if (dataSave.Load_Int("province") == 0
				|| dataSave.Load_Int("city") == 0) {
			cityLoad();
		}

	}

	// 预产期跟家庭城市
	private void cityLoad() {
		// Builds the province/city/due-date form and wires its fields to the three wheel pickers.
		city_layout = (RelativeLayout) thisActivity
				.findViewById(R.id.city_layout);
		city_layout.setVisibility(View.VISIBLE);
		Calendar rightNow = Calendar.getInstance();
		// Calendar.MONTH is zero-based. For example, index 9 plus 4 gives 13, which is above 12,
		// so the year rolls over and the month becomes 9 - 8 = 1. Index 8 gives 12 and stays in
		// the current year.
		int thisMouth = rightNow.get(Calendar.MONTH);
		int thisYear = rightNow.get(Calendar.YEAR);
		int answerMouth = thisMouth + 4;
		if (answerMouth > 12) {
			thisYear += 1;
			answerMouth = thisMouth - 8;
		}
		year = thisYear + "";
		mouth = answerMouth + "";
		reg_province = (EditText) thisActivity.findViewById(R.id.reg_province);
		reg_city = (EditText) thisActivity.findViewById(R.id.reg_city);
		bb_bithdy = (EditText) thisActivity.findViewById(R.id.bb_bithdy);
		unknow_yuchanqi = (TextView) thisActivity
				.findViewById(R.id.tuisuanyuchanqi);
		// Opens the due-date calculator with request code 100, flagged as launched from this form.
		unknow_yuchanqi.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity,
                    ToolActivityYCQ.class);
            intent.putExtra("isFromSetting", true);
            startActivityForResult(intent, 100);
        });
		
		// Runs only after the three EditTexts are found, because it writes their hints.
		initData();

		Button view = (Button) thisActivity.findViewById(R.id.save);
		// 事件
		reg_province.setOnClickListener(v -> {
            // wheelView is shared by all three pickers, so the previous picker's listener is
            // detached before a new one is attached.
            if (wheelView != null && wheelChangedListener != null) {
                wheelView.removeChangingListener(wheelChangedListener);
            }
            provinceWheel();
            // Reset after the picker is built, so the picker's confirm button falls back to the
            // first province if the wheel is never turned. Clearing city forces the user to pick a
            // city again under the new province.
            province = 0;
            city = 0;
        });
		reg_city.setOnClickListener(v -> {
            if (wheelView != null && wheelChangedListener != null) {
                wheelView.removeChangingListener(wheelChangedListener);
            }
            cityWheel();
        });

		bb_bithdy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wheelView != null && wheelChangedListener != null) {
					wheelView.removeChangingListener(wheelChangedListener);
				}
				bithdyWheel();
			}

		});

		// 保存
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout select_type_layout = (LinearLayout) thisActivity
						.findViewById(R.id.select_type_layout);
				// Hides the picker panel in case it is still open when saving.
				select_type_layout.setVisibility(View.GONE);

				// 首先是判断省份边框填写完整
				if (province == 0) {
					Utils.showMessage(thisActivity, "请选择省份");
					return;
				}
				if (city == 0) {
					Utils.showMessage(thisActivity, "请选择城市");
					return;
				}
				// initData only sets hints, so the due-date text stays empty until a date is
				// picked on the wheel; a saved date alone does not pass this check.
				if (bb_bithdy.getText().length() == 0) {
					Utils.showMessage(thisActivity, "请选择预产期");
					return;
				}

				// 首先要确定预产期的时间要大于当前时间
				String stringCurrentTime = Utils.getStringCurrentTime(System
						.currentTimeMillis());
				// formatTime returns null and shows its own toast when the text does not parse as
				// yyyy-MM-dd; otherwise the result is compared with the current time string. A
				// negative comparison blocks saving.
				String formatTime = formatTime(bb_bithdy.getText().toString());

				if (Utils.compareTime(stringCurrentTime, formatTime) < 0) {
					Utils.showMessageToast(thisActivity,
							"您的预产期应该大于等于今天，请重新设置！！！");
					return;
				}

				DataSave save = DataSave.getDataSave();
				// These keys are the ones onLoader checks. Nonzero values stop the form from
				// reappearing on the next load.
				save.Save_Int(province, "province");
				save.Save_Int(city, "city");
				save.Save_String(reg_province.getText().toString(),
						"provinceText");
				save.Save_String(reg_city.getText().toString(), "cityText");
				save.Save_String(bb_bithdy.getText().toString(), "bithdayText");
				Intent intent = new Intent(thisActivity, SexSelectAcitivity.class);
				startActivity(intent);
				city_layout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Sends the saved due date as sDate; the reply is handled in finishExecute.
	 */
	public void getData() {
		DataSave dataSave = DataSave.getDataSave();
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("sDate", dataSave.Load_String("bithdayText"));
		IbaybyTask ibabyTask = new IbaybyTask(thisActivity, "GetPregnantList",
				builder,RECODE);
		ibabyTask.setURL("music");
		ibabyTask.setDataType(TYPE);
		ibabyTask.setListener(this);
		ibabyTask.execute();
	}

	/**
	 * Requests a single entry by id with a progress dialog; the reply goes to the same
	 * finishExecute as the list request, which does not inspect dataType.
	 */
	private void getDataById(int id) {

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("id", id+"");
		IbaybyTask ibabyTask = new IbaybyTask(thisActivity, "GetPregnantByID",
				builder,RECODECHANGE);
		ibabyTask.setURL("music");
		ibabyTask.setDataType(TYPE);
		ibabyTask.showDialog(1);
		ibabyTask.setListener(this);
		ibabyTask.execute();
		
	}

	private void Listener() {

		//添加孕检按钮
		AddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断是否登陆  如果没有登陆  跳转的是登陆页
				if(Utils.isLogin()){
					// Passes the visible page index so the add screen knows which month was
					// showing.
					Intent intent = new Intent();
					intent.putExtra("current", vPager.getCurrentItem());
					intent.setClass(thisActivity, MoreAddYJ.class);
					thisActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(thisActivity, UserLoginActivity.class);
					thisActivity.startActivity(intent);
				}
			}
		});

		// Keeps the bottom strip in step with the pager, whether the page changed by swipe or by
		// tapping an indicator.
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 1.设置icon
				View view = bottomView.getChildAt(SHANG);
				ImageView img = (ImageView) view
						.findViewById(R.id.home_yunjian_bottom_mouth_icon);
				TextView text = (TextView) view
						.findViewById(R.id.home_yunjian_bottom_mouth);
				img.setImageResource(R.drawable.main_yunjian_bottom_main_month);
				text.setText("");

				View view2 = bottomView.getChildAt(arg0);
				ImageView _img = (ImageView) view2
						.findViewById(R.id.home_yunjian_bottom_mouth_icon);
				TextView _text = (TextView) view2
						.findViewById(R.id.home_yunjian_bottom_mouth);
				_img.setImageResource(R.drawable.main_yunjian_bottom_month_bg);
				// Labels the new indicator with the 1-based page number, for example page 0 shows
				// "1".
				_text.setText(arg0 + 1 + "");
				SHANG = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void findView() {
		// Looks up the pager, add button, guide overlay and bottom strip, then builds the
		// indicator row.
		vPager = (ViewPager) thisActivity.findViewById(R.id.vPager);
		AddButton = (TextView) thisActivity.findViewById(R.id.addBtn);
		GuideImg = (ImageView) thisActivity.findViewById(R.id.guideUI);
		bottomView = (LinearLayout) thisActivity
				.findViewById(R.id.home_yunjian_bottom);

		// 底部菜单
		LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
		// Creates 14 indicators, the same count as MyPagerAdapter.getCount, so onPageSelected can
		// find an indicator for every page index.
		for (int i = 0; i < 14; i++) {
			View view = layoutInflater.inflate(
					R.layout.home_yunjian_bottom_layout, null);
			// The view id is the page index, which the click handler reads back to select that
			// page.
			view.setId(i);
			view.setOnClickListener(v -> {
                vPager.setCurrentItem(view.getId());
            });
			bottomView.addView(view, i);
		}

	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Builds a fresh YunJianFragment for every requested position and tells it its index through
	 * the "page" argument.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			frags = new ArrayList<Fragment>();
		}

		/**
		 * 得到每个页面
		 */
		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = new YunJianFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("page", arg0);
			fragment.setArguments(bundle);
			frags.add(fragment);
			return fragment;
		}

		/**
		 * 页面的总个数
		 */
		@Override
		public int getCount() {
			return 14;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

	}

	@Override
	public int getLayout() {
		return R.layout.yunjian_main;
	}

	@Override
	public void onDestroy() {
		// Clears the static reference before the base class tears the activity down.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}



	@Override
	public void finishExecute(JSONObject obj, int dataType) {
			// Handles every reply from IbaybyTask. It moves the pager to the returned index and
			// shows the guide overlay if it has not been dismissed before.
			this.obj = obj;
			// 1.滑动到指定位置
			index = obj.optInt("index");
			// A missing index reads as 0 through optInt, and is treated like -1: the pager goes to
			// page 1 and indicator 1 is highlighted and labelled "2" directly.
			if (index == -1 || index==0) {
				index = 1;
				vPager.setCurrentItem(1);

				// 2.设置icon
				View view = bottomView.getChildAt(index);
				ImageView img = (ImageView) view
						.findViewById(R.id.home_yunjian_bottom_mouth_icon);
				TextView text = (TextView) view
						.findViewById(R.id.home_yunjian_bottom_mouth);
				img.setImageResource(R.drawable.main_yunjian_bottom_month_bg);
				text.setText("2");
			} else {
				vPager.setCurrentItem(index);
			}
			// 3.引导动画
			if (save.Load_String("YunjianGuide").equals("none")) {
				// Shown while the stored guide value equals "none". Tapping it stores a different
				// value, so it is not shown on later loads.
				GuideImg.setVisibility(View.VISIBLE);
				
				GuideImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GuideImg.setVisibility(View.GONE);
						save.Save_String("RUI", "YunjianGuide");
					}
				});
			}

	}

	private void initData() {
		// Shows saved values as hints only, so the EditTexts keep empty text. province and city
		// are restored from the uppercase keys the wheel listeners write, not from the lowercase
		// keys the save button writes.
		DataSave save = DataSave.getDataSave();
		if (save.Load_String("provinceText") == null
				|| save.Load_String("provinceText").equals("none")
				|| save.Load_String("provinceText").equals("")) {
		} else {
			reg_province.setHint(save.Load_String("provinceText"));
			province = save.Load_Int("PROVINCE");
		}
		if (save.Load_String("cityText") == null
				|| save.Load_String("cityText").equals("none")
				|| save.Load_String("cityText").equals("")) {
		} else {
			reg_city.setHint(save.Load_String("cityText"));
			city = save.Load_Int("CITY");
		}
		if (save.Load_String("bithdayText") == null
				|| save.Load_String("bithdayText").equals("none")
				|| save.Load_String("bithdayText").equals("0000-00-00")) {
		} else {
			// A saved date of "0000-00-00" counts as unset, like null or "none".
			bb_bithdy.setHint(save.Load_String("bithdayText"));
		}
	}

	// 选择省
	public void provinceWheel() {
		// Opens the single wheel listing top-level territories (f_parent_id = 1) and hides the
		// month and day wheels.
		proAction = true;
		cityAction = false;
		bithdayAction = false;
		wheelView = (WheelView) thisActivity.findViewById(R.id.reg_wheelView);
		LinearLayout select_type_layout = (LinearLayout) thisActivity
				.findViewById(R.id.select_type_layout);
		wheelView2 = (WheelView) thisActivity
				.findViewById(R.id.reg_wheelView2);
		wheelView3 = (WheelView) thisActivity
				.findViewById(R.id.reg_wheelView3);
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		Button view = (Button) thisActivity.findViewById(R.id.confirm);
		select_type_layout.setVisibility(View.VISIBLE);

		// An IOException from preparing the territory database is rethrown as an Error, ending the
		// activity.
		DataBase dataBase = new DataBase();
		try {
			dataBase.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		SQLiteDatabase db_reader = dataBase.openDataBase();
		Cursor cursor = db_reader
				.rawQuery(
						"select f_id,f_description from em_territory where f_parent_id = 1",
						null);

		// Parallel arrays: typeArray[i] is the name shown on the wheel and numArray[i] is its
		// f_id, both in the order the cursor returns rows.
		final String[] typeArray = new String[cursor.getCount()];
		final String[] numArray = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			// The cursor starts before the first row, so the first pass must move to it before
			// reading.
			if (i == 0) {
				cursor.moveToFirst();
			} else {
				cursor.moveToNext();
			}
			typeArray[i] = cursor.getString(cursor
					.getColumnIndex("f_description"));
			numArray[i] = cursor.getString(cursor.getColumnIndex("f_id"));
		}

		wheelView.setVisibleItems(5);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(typeArray));
		wheelView.setCurrentItem(0);

		// Updates the field, the province id and the persisted "PROVINCE" key as the wheel turns.
		// It does so only while this picker is the active one.
		wheelChangedListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (proAction) {
					reg_province.setText(typeArray[newValue]);
					province = Integer.parseInt(numArray[newValue]);
					dataSave.Save_Int(province, "PROVINCE");
				}
			}
		};
		wheelView.addChangingListener(wheelChangedListener);

		// setOnClickListener replaces the listener left by whichever picker opened the shared
		// confirm button before.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select_type_layout.setVisibility(View.GONE);
				// If the wheel was never turned, the first row is taken as the choice.
				if (province == 0) {
					reg_province.setText(typeArray[0]);
					province = Integer.parseInt(numArray[0]);
					dataSave.Save_Int(province, "PROVINCE");
				}
				// A new province invalidates any earlier city, so the city is cleared.
				reg_city.setText("");
				city = 0;
				wheelView.removeChangingListener(wheelChangedListener);
			}
		});
		// The arrays already hold everything the listeners need, so the cursor and database can be
		// closed while the picker stays open.
		cursor.close();
		dataBase.close();
		db_reader.close();
	}

	// 选择市
	public void cityWheel() {
		// Opens the single wheel listing territories whose parent is the currently selected
		// province.
		proAction = false;
		cityAction = true;
		bithdayAction = false;
		wheelView = (WheelView) thisActivity.findViewById(R.id.reg_wheelView);
		LinearLayout select_type_layout = (LinearLayout) thisActivity
				.findViewById(R.id.select_type_layout);
		wheelView2 = (WheelView) thisActivity
				.findViewById(R.id.reg_wheelView2);
		wheelView3 = (WheelView) thisActivity
				.findViewById(R.id.reg_wheelView3);
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		Button view = (Button) thisActivity.findViewById(R.id.confirm);
		select_type_layout.setVisibility(View.VISIBLE);
		DataBase dataBase = new DataBase();
		try {
			dataBase.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		SQLiteDatabase db_reader = dataBase.openDataBase();
		// Uses the province id as the parent filter; with province still 0 it lists rows whose
		// parent id is 0.
		Cursor cursor = db_reader.rawQuery(
				"select f_id,f_description from em_territory where f_parent_id = ?",
				new String[] { String.valueOf(province) });

		final String[] typeArray = new String[cursor.getCount()];
		final String[] numArray = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			if (i == 0) {
				cursor.moveToFirst();
			} else {
				cursor.moveToNext();
			}
			typeArray[i] = cursor.getString(cursor
					.getColumnIndex("f_description"));
			numArray[i] = cursor.getString(cursor.getColumnIndex("f_id"));
		}

		wheelView.setVisibleItems(5);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(typeArray));
		wheelView.setCurrentItem(0);

		wheelChangedListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (cityAction) {
					reg_city.setText(typeArray[newValue]);
					city = Integer.parseInt(numArray[newValue]);
					dataSave.Save_Int(city, "CITY");
				}
			}
		};
		wheelView.addChangingListener(wheelChangedListener);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select_type_layout.setVisibility(View.GONE);
				// If the wheel was never turned, the first city of the province is taken.
				if (city == 0) {
					reg_city.setText(typeArray[0]);
					city = Integer.parseInt(numArray[0]);
					dataSave.Save_Int(city, "CITY");
				}
				wheelView.removeChangingListener(wheelChangedListener);
			}
		});
		cursor.close();
		dataBase.close();
		db_reader.close();
	}

	// 预产期
	public void bithdyWheel() {
		// Shows all three wheels: year from R.array.reg_year, then month, then day. Each wheel
		// rewrites the date text as it turns.
		proAction = false;
		cityAction = false;
		bithdayAction = true;
		final Calendar calendar = Calendar.getInstance();
		
		wheelView = (WheelView) thisActivity.findViewById(R.id.reg_wheelView);
		wheelView2 = (WheelView) thisActivity
				.findViewById(R.id.reg_wheelView2);
		wheelView3 = (WheelView) thisActivity
				.findViewById(R.id.reg_wheelView3);
		wheelView2.setVisibility(View.VISIBLE);
		wheelView3.setVisibility(View.VISIBLE);
		LinearLayout select_type_layout = (LinearLayout) thisActivity
				.findViewById(R.id.select_type_layout);
		Button view = (Button) thisActivity.findViewById(R.id.confirm);
		select_type_layout.setVisibility(View.VISIBLE);

		// 年
		final String[] yearArray = getResources().getStringArray(
				R.array.reg_year);

		wheelView.setVisibleItems(5);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		// Preselects the year held in the year field, which cityLoad sets to the estimated due
		// year.
		for (int i = 0; i < yearArray.length; i++) {
			if (yearArray[i].equals(year)) {
				wheelView.setCurrentItem(i);
			}
		}

		wheelChangedListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (bithdayAction) {
					year = yearArray[newValue];
					// When month or day has not been chosen yet, it is filled from today: month as
					// the raw zero-based Calendar.MONTH value and day as the date.
					if (mouth == null) {
						mouth = (calendar.get(Calendar.MONTH)) + "";
					}
					if (day == null) {
						day = calendar.get(Calendar.DATE) + "";
					}
					bb_bithdy.setText(year + "-" + mouth + "-" + day);
				}
			}
		};
		wheelView.addChangingListener(wheelChangedListener);

		// 月
		final String[] mouthArray = { "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12" };

		wheelView2.setVisibleItems(5);
		wheelView2.setAdapter(new ArrayWheelAdapter<String>(mouthArray));
		wheelView2.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Stores the zero-padded month; a missing day defaults to today's date.
				mouth = mouthArray[newValue];
				if (day == null) {
					day = calendar.get(Calendar.DATE) + "";
				}
				bb_bithdy.setText(year + "-" + mouth + "-" + day);
			}
		});
		// Finds the entry for the current month and then moves three months ahead, wrapping past
		// December. For example, March gives j = 3 and i = 2, so index 5 ("06") is selected;
		// November gives i = 10, so index 1 ("02") is selected.
		for (int i = 0; i < 12; i++) {
			int j = calendar.get(Calendar.MONTH) + 1;
			String monthNow = "";
			if (j < 10) {
				monthNow = "0" + j;
			} else {
				monthNow = j + "";
			}
			if (mouthArray[i].equals(monthNow)) {
				// This selection is overridden immediately by the branch below.
				wheelView2.setCurrentItem(i + 1);

				if (i <= 8) {
					wheelView2.setCurrentItem(i + 3);
				} else {
					wheelView2.setCurrentItem(i - 9);
				}
			}
		}

		// 日
		final String[] dayArray = { "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12", "13", "14", "15", "16", "17",
				"18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
				"28", "29", "30", "31" };

		wheelView3.setVisibleItems(5);
		wheelView3.setAdapter(new ArrayWheelAdapter<String>(dayArray));
		// The month and day listeners are added each time this picker opens, and the confirm
		// button removes only the year wheel's listener.
		wheelView3.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				day = dayArray[newValue];
				if (mouth == null) {
					mouth = calendar.get(Calendar.MONTH) + "";
				}
				if (year == null) {
					year = calendar.get(Calendar.YEAR) + "";
				}
				bb_bithdy.setText(year + "-" + mouth + "-" + day);
			}
		});
		// Preselects today's day of the month.
		for (int i = 0; i < 31; i++) {
			int j = calendar.get(Calendar.DATE);
			String dateNow = "";
			if (j < 10) {
				dateNow = "0" + j;
			} else {
				dateNow = j + "";
			}
			if (dayArray[i].equals(dateNow)) {
				wheelView3.setCurrentItem(i);
			}
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the panel along with the month and day wheels so the province and city
				// pickers open with a single wheel.
				select_type_layout.setVisibility(View.GONE);
				wheelView2.setVisibility(View.GONE);
				wheelView3.setVisibility(View.GONE);
				// If any part is still unset, the whole date falls back to today, with the month
				// converted to 1-based.
				if (year == null || mouth == null || day == null) {
					year = calendar.get(Calendar.YEAR) + "";
					mouth = (calendar.get(Calendar.MONTH) + 1) + "";
					day = calendar.get(Calendar.DATE) + "";
				}

				// 首先要确定预产期的时间要大于当前时间
				String stringCurrentTime = Utils.getStringCurrentTime(System
						.currentTimeMillis());
				String formatTime = formatTime(year + "-" + mouth + "-" + day);

				// A date before today is refused and the field is cleared, so the save button's
				// empty check catches it.
				if (Utils.compareTime(stringCurrentTime, formatTime) < 0) {
					Utils.showMessageToast(thisActivity,
							"您的预产期应该大于等于今天，请重新设置！！！");
					bb_bithdy.setText("");
				} else {
					bb_bithdy.setText(year + "-" + mouth + "-" + day);
				}

				wheelView.removeChangingListener(wheelChangedListener);
			}
		});
	}
	
	//格式化时间(yyyy-MM-dd)00:00:00
	private String formatTime(String time) {

		// Parses a year-month-day string and reformats it as date plus 00:00:00, padded with the
		// spaces in the pattern below. The result goes to Utils.compareTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A parse failure leaves date null: the user is told the due date is wrong and null is
		// returned to the caller.
		if (date == null)// ------说明你的预产期时间填写错误
		{
			Utils.showMessageToast(thisActivity, "您的预产期不对，请您仔细确认再填写~");
			return null;
		}

		long millionSeconds = date.getTime();// 毫秒
		SimpleDateFormat sdf2 = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss     ");
		return sdf2.format(new Date(millionSeconds));
	}

}
