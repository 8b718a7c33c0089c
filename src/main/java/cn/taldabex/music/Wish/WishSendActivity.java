/*
 * A form screen for submitting a wish. It loads a type configuration from the server, lets the
 * user pick a type and then a value from a shared wheel panel, checks the text fields, and posts
 * them in the background. LoadConfigTask fills initOptions (type key to label) and childOptions
 * (type key to a value list). showTypePicker reads initOptions and sets selectedType, which
 * showValuePicker needs in order to look up its list. Both pickers reuse the same wheel, choose
 * button and panel, and pickingType and pickingValue decide which text field a wheel change writes
 * into. SendWishTask clears the form and selectedType when the server reports success.
 */
package cn.taldabex.music.Wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import okhttp3.FormBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishSendActivity extends Activity {

	private Activity activity;

	private PublicWidgets publicWidgets;

	private SendWishTask sendTask;

	private LoadConfigTask configTask;

	private TextView typeText;

	private TextView valueText;

	private EditText nameInput;

	private EditText phoneInput;

	private EditText contentInput;

	/**
	 * Key of the chosen type in initOptions, while typeText shows its label. It is null until a
	 * type is picked and again after a successful submit, and showValuePicker will not build its
	 * list while it is null.
	 */
	private String selectedType;

	/**
	 * At most one of these two flags is true after a picker opens. A wheel listener still attached
	 * from a picker that was never confirmed checks its own flag, so it stops writing into its
	 * field once the other picker is open.
	 */
	private boolean pickingType;

	private boolean pickingValue;
	
	/**
	 * Maps each type key to its display label, taken from the "init" object of the config reply.
	 * It stays null until LoadConfigTask succeeds, and showTypePicker treats null as the cue to
	 * load again.
	 */
	private JSONObject initOptions;
	
	/**
	 * Maps each type key to a JSON array of value labels, taken from the "childs" object of the
	 * same reply.
	 */
	private JSONObject childOptions;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android 8.0 特殊处理
		if (Build.VERSION.SDK_INT == 26) {
			if (Utils.isTranslucentOrFloating(this)) {
				Utils.fixOrientation(this);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wishsend);

		activity = this;

		new Transceiver();

		publicWidgets = new PublicWidgets(activity);

		publicWidgets.GoBackAndUnMiniPlay();

		new AdvView(activity).addAdv();

		TextView topTxt = (TextView) activity.findViewById(R.id.head_txt);

		
		getIntent().getStringExtra("aid");

		topTxt.setText("许愿树");

		Button submit = (Button) activity.findViewById(R.id.submit);

		// 提交
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in the order phone, name, type, value, content, and only the first
				// empty field is reported.
				if (phoneInput.getText().length() == 0) {
					showMessage(activity, "电话号码不能为空");
					return;
				}

				if (nameInput.getText().length() == 0) {
					showMessage(activity, "姓名不能为空");
					return;
				}
				
				if (typeText.getText().length() == 0) {
					showMessage(activity, "愿望类型不能为空");
					return;
				}
				
				if (valueText.getText().length() == 0) {
					showMessage(activity, "愿望不能为空");
					return;
				}
				
				if (contentInput.getText().length() == 0) {
					showMessage(activity, "愿望内容不能为空");
					return;
				}

				// The request carries name, the visible type label (not selectedType), a fixed
				// windex of 1, content and phone, each passed through encode so user text cannot
				// split the query.
				String params = "name=" + encode(nameInput.getText().toString()) + "&type=" + encode(typeText.getText().toString()) + "&windex=1&content=" + encode(contentInput.getText().toString()) + "&phone=" + encode(phoneInput.getText().toString());
				
				sendWish(params);
			}
		});

		phoneInput = (EditText) activity.findViewById(R.id.phone);

		nameInput = (EditText) activity.findViewById(R.id.name);

		typeText = (TextView) activity.findViewById(R.id.type);

		valueText = (TextView) activity.findViewById(R.id.value);

		contentInput = (EditText) activity.findViewById(R.id.content);

		typeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the soft keyboard left open by the text fields before the wheel panel
				// is shown.
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				showTypePicker();
			}
		});

		valueText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				showValuePicker();
			}
		});

		// The config request starts only after every view and listener is wired, and
		// showTypePicker reads its result.
		loadConfig();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are reported in pairs to the statistics SDK so it can time this page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 显示愿望值选择
	 */
	public void showValuePicker() {

		// The flags are flipped first, so a type listener still attached to the shared wheel stops
		// writing to typeText.
		pickingType = false;

		pickingValue = true;

		final WheelView wheelView = (WheelView) activity.findViewById(R.id.wheel);

		final LinearLayout wheelChoose = (LinearLayout) activity.findViewById(R.id.wheel_choose);

		final WheelView wheelView2 = (WheelView) activity.findViewById(R.id.wheel2);
		
		final WheelView wheelView3 = (WheelView) activity.findViewById(R.id.wheel3);
		
		wheelView2.setVisibility(View.GONE);
		
		wheelView3.setVisibility(View.GONE);

		// 确定按钮
		final Button chooseBtn = (Button) activity.findViewById(R.id.choose);

		wheelChoose.setVisibility(View.VISIBLE);

		final String[] labels;

		String curType = selectedType;

		// Without a chosen type there is no key to look up the value list, so the method stops
		// here.
		if (curType == null) {
			showMessage(activity, "请先选择愿望类型");
			return;
		}

		// The array for the current type is copied into labels, so wheel index n maps to
		// labels[n]. For example, childs ["x","y"] gives two labels, and index 1 shows "y".
		JSONArray childs = childOptions.optJSONArray(curType);

		labels = new String[childs.length()];

		for (int i = 0; i < childs.length(); i++) {
			String label = childs.optString(i);
			labels[i] = label;
		}

		wheelView.setVisibleItems(5);

		wheelView.setAdapter(new ArrayWheelAdapter<String>(labels));

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (pickingValue) {
					valueText.setText(labels[newValue]);
				}

			}
		};

		wheelView.addChangingListener(listener);

		// Replaces any earlier click handler on the shared choose button. On confirm, an empty
		// value field takes the first label, and this picker's listener is detached so later wheel
		// use does not reach it.
		chooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				wheelChoose.setVisibility(View.GONE);

				if (valueText.getText().toString().equals("")) {
					valueText.setText(labels[0]);
				}

				wheelView.removeChangingListener(listener);
			}
		});

	}

	/**
	 * 显示愿望类型选择
	 */
	public void showTypePicker() {
		
		// Without the type config, a tap retries the load if no task exists or the last one has
		// finished, for instance after a failed reply left initOptions null. While a load is still
		// running, the user is asked to wait instead.
		if (initOptions == null) {
			if (configTask == null || configTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadConfig();
			} else {
				showMessage(activity, "愿望类型加载中，请稍候");
			}
			return;
		}
		
		pickingType = true;
		
		pickingValue = false;

		final WheelView wheelView = (WheelView) activity.findViewById(R.id.wheel);

		final LinearLayout wheelChoose = (LinearLayout) activity.findViewById(R.id.wheel_choose);

		final WheelView wheelView2 = (WheelView) activity.findViewById(R.id.wheel2);
		
		final WheelView wheelView3 = (WheelView) activity.findViewById(R.id.wheel3);
		
		wheelView2.setVisibility(View.GONE);
		
		wheelView3.setVisibility(View.GONE);

		// 确定按钮
		final Button chooseBtn = (Button) activity.findViewById(R.id.choose);
		
		wheelChoose.setVisibility(View.VISIBLE);
		
		// Keys and labels are filled in the same iterator order, so labels[i] and keys[i] describe
		// one type. For example, if the iterator yields k1 then k2 for {"k1":"A","k2":"B"}, index
		// 1 sets typeText to "B" and selectedType to "k2".
		final String labels[] = new String[this.initOptions.length()];
		
		final String keys[] = new String[this.initOptions.length()];
		
		Iterator<?> iterator = this.initOptions.keys();
		
		for (int i = 0; i < this.initOptions.length(); i++) {
			String key = iterator.next().toString();
			labels[i] = this.initOptions.optString(key);
			keys[i] = key;
		}
		
		wheelView.setVisibleItems(5);
		
		wheelView.setAdapter(new ArrayWheelAdapter<String>(labels));

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				if (pickingType) {
					typeText.setText(labels[newValue]);
					selectedType = keys[newValue];
				}
				
			}
		};
		
		wheelView.addChangingListener(listener);

		chooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				wheelChoose.setVisibility(View.GONE);
				
				// If the wheel was never moved and no type was set before, confirming takes index
				// 0; a type set earlier is kept. The value is cleared because its list belongs to
				// the type.
				if (selectedType == null) {
					typeText.setText(labels[0]);
					selectedType = keys[0];
				}
				
				valueText.setText("");

				wheelView.removeChangingListener(listener);
			}
		});
		
	}

	/**
	 * 加载配置
	 */
	public void loadConfig() {

		// When offline no task is created, so initOptions stays null and the next tap on the type
		// field calls this again.
		if (isNetworkAvailable(activity)) {
			configTask = new LoadConfigTask();
			configTask.execute("");
		} else {
			new AlertDialog.Builder(activity).setTitle(activity.getResources().getText(R.string.app_name)).setMessage("请将您手机的移动数据或WIFI打开").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			}).show();
		}
	}

	/**
	 * 发送许愿树
	 */
	public void sendWish(String params) {

		// When offline the wish is not queued, and the user has to submit again.
		if (isNetworkAvailable(activity)) {
			sendTask = new SendWishTask();
			sendTask.execute(params);
		} else {
			new AlertDialog.Builder(activity).setTitle(activity.getResources().getText(R.string.app_name)).setMessage("请将您手机的移动数据或WIFI打开").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			}).show();
		}
	}

	/**
	 * 提交数据
	 * 
	 */
	private class SendWishTask extends AsyncTask<String, Integer, String> {

		/**
		 * Created in onPreExecute and hidden both on completion and on cancellation.
		 */
		private AppProgressDialog loadingDialog;
		
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			Transceiver client = new Transceiver();

			try {
				// The encoded fields are appended to the action name as a query string, and no
				// form body is sent.
				result = client.getMusicJSONObject("wishwrite&" + params[0], (FormBody.Builder) null);
			} catch (ClientProtocolException e) {
				// Any failure leaves result null, and onPostExecute then hides the loading
				// dialog and reports the failure.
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
			Utils.hideWait(loadingDialog);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = Utils.showWait(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(loadingDialog);

			if (this.result == null) {
				showMessage(activity, "提交失败，请稍后再试");
				return;
			}

			String msg = this.result.optString("msg");
			
			// optInt gives 0 when "error" is absent, so a reply without that field counts as
			// success. The server's msg is shown either way.
			int error = this.result.optInt("error");
			
			showMessage(activity, msg);
			
			if (error == 0) {
				//提交成功后清空
				phoneInput.setText("");
				
				nameInput.setText("");
				
				typeText.setText("");
				
				valueText.setText("");
				
				contentInput.setText("");
				
				// Resetting the key as well means the value picker again needs a type before it
				// will list values.
				selectedType = null;
			}

		}
	}

	/**
	 * 加载数据
	 * 
	 */
	private class LoadConfigTask extends AsyncTask<String, Integer, String> {

		private AppProgressDialog loadingDialog;

		JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			Transceiver client = new Transceiver();

			try {
				result = client.getMusicJSONObject("wishconfig", (FormBody.Builder) null);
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
			Utils.hideWait(loadingDialog);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = Utils.showWait(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(loadingDialog);

			// On failure the config fields keep their previous values, which are null on the first
			// load.
			if (this.result == null) {
				return;
			}

			// Expects a reply shaped as {"type":{"init":{...},"childs":{...}}}.
			JSONObject type = this.result.optJSONObject("type");

			initOptions = type.optJSONObject("init");
			
			childOptions = type.optJSONObject("childs");
			
		}
	}

	/**
	 * 判断是否有网络
	 * 
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true only when an active network exists and reports itself connected; no active
		// network gives false.
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * URL-encodes with UTF-8, so for example "a b&c" becomes "a+b%26c". If the charset were
	 * rejected, the raw text would be returned.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static void showMessage(Activity activity, String message) {
		// Shows a message dialog whose only button dismisses it. The call does not block, so
		// callers return right after it.
		new AlertDialog.Builder(activity).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		}).show();
	}
}
