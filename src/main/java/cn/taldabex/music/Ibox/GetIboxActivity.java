/*
 * Runs a form for applying for a box: name, phone, SMS code, province and city from a local area
 * database, street address, a date field and a photo. Tapping submit or the photo button checks
 * the fields in a fixed order, and then the tasks run in a chain. VerifyCodeTask checks the code,
 * SubmitInfoTask posts the form and receives a boxid, and UploadPhotoTask sends the photo under
 * that boxid. The loading dialog opened by the first task stays up along the chain and is closed
 * by whichever step ends it. The province, city and date pickers share one panel of three
 * WheelViews, and boolean flags pick which listener reacts. SendSmsTask starts a Timer that counts
 * down the resend label.
 */
package cn.taldabex.music.Ibox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.BitmapUtils;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import app.core.data.local.store.AreaDatabase;
import app.core.data.local.store.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIboxActivity extends Activity
{
	/**
	 * Created in initViews and returned by onCreateDialog for every id other than 1.
	 */
	AlertDialog dialog = null;
	private Activity activity;// 当前Activity
	private PrefsStore userSession;// 用户APP数据存储
	private EditText nameEdit;// 姓名
	private EditText phoneEdit;// 手机号码
	private TextView sendCodeButton;// 验证码发送
	private EditText codeEdit;// 验证码
	private EditText addressEdit;// 详细地址
	private EditText birthdayEdit;// 预产期
	private Button submitButton;// 提交按钮
	private boolean hasProvince;// 用户是否设置了 省份
	private int provinceId;// 省份 ID
	private int cityId;// 城市 ID
	private ImageView photoView;// 照片View
	private ImageView pickPhotoButton;
	private String photoPath;// 照片
	private TextView provinceText;// 省份
	private TextView cityText;

	private boolean loginRequested;// 跳转到登录界面

	/**
	 * Opened by VerifyCodeTask.onPreExecute and closed by whichever later step ends the submit
	 * chain, on success or failure.
	 */
	private LoadingDialog progressDialog;

	/**
	 * Stays -1 until SubmitInfoTask reads "boxid" from a successful reply; UploadPhotoTask sends
	 * this value with the photo.
	 */
	private int boxId = -1;

	/**
	 * When updateInfo equals "INFO", onCreate prefills the form and SubmitInfoTask posts to
	 * iBoxUpdate instead of iBoxReg.
	 */
	private String nameString, phoneString, updateInfo = "";
	/**
	 * Strings written by the date wheels; each stays null until its wheel changes or a fallback
	 * fills it from today's date.
	 */
	private String birthYear, birthMonth, birthDay;
	/**
	 * Date used by the DatePickerDialog and updateBirthdayText; month is zero-based, as
	 * Calendar.MONTH returns it.
	 */
	private int year, month, day;

	public GetIboxActivity()
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 0)
				{
					showDialog(1);
				}
			}
		};
	}

	/**
	 * Builds a GET_CONTENT request limited to image MIME types; pickFromGallery starts it with
	 * request code 3021.
	 */
	public static Intent createImageIntent()
	{
		// 选择照片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Handles the camera and gallery results; -1 is Activity.RESULT_OK, so a cancelled pick
	 * returns early and photoPath keeps its earlier value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != -1)
		{
			return;
		}
		if (requestCode == 3021)
		{// 从相册中选择
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			try
			{
				// The chosen image is decoded through the content resolver and saved as
				// "upload_tp" in the app image directory. That file is then decoded and saved
				// again under the same name. photoPath ends up holding the returned path, which is
				// the file UploadPhotoTask sends.
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				photoPath = AppUtils.saveBitmap("upload_tp", bm, activity);
				photoPath = AppUtils.saveBitmap("upload_tp", BitmapUtils.decodeFile(photoPath), activity);
				// The preview is read back from upload_tp.jpg in the image directory, not from the
				// picked Uri.
				String filePath = AppUtils.getImageDir(this) + "upload_tp.jpg";
				photoView.setImageBitmap(BitmapUtils.decodeFile(filePath));
			}
			catch (IOException e)
			{
			}
		}
		else if (requestCode == 3023)
		{// 拍照
			// takePhoto told the camera to write to this same upload_tp.jpg, so the capture is
			// decoded from there and saved again through saveBitmap to set photoPath.
			String filePath = AppUtils.getImageDir(this) + "upload_tp.jpg";
			Bitmap bm = BitmapUtils.decodeFile(filePath);
			try
			{
				photoPath = AppUtils.saveBitmap("upload_tp", bm, activity);
			}
			catch (IOException e)
			{
				// If saving fails, photoPath keeps its previous value, possibly null, and the
				// submit checks then ask for a photo.
				e.printStackTrace();
			}
			photoView.setImageBitmap(BitmapUtils.decodeFile(filePath));
		}
		else if (requestCode == 3024)
		{
			// Acts only when the result carries an Intent; photoPath is pointed at upload_tp.jpg
			// and that file is shown in the preview.
			if (data != null)
			{
				// 剪切照片
				String filePath = (photoPath = AppUtils.getImageDir(this) + "upload_tp.jpg");
				Bitmap bm = BitmapUtils.decodeFile(filePath);
				photoPath = filePath;
				photoView.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Sets up the form from the Intent extras. Views, pickers and the config request are built
	 * only when the network is available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Only on API level 26, and only when AppUtils reports the window as translucent or
		// floating; this step runs before super.onCreate.
		if (Build.VERSION.SDK_INT == 26)
		{
			if (AppUtils.isTranslucentOrFloating(this))
			{
				AppUtils.fixOrientation(this);
			}

		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.getibox);

		AppUtils.initWindow(this, 0);

		activity = this;

		AppUtils.addActivity(this);

		// Every extra is optional. province, city and picSubType are numeric strings read with
		// Integer.parseInt, so a non-numeric value throws NumberFormatException.
		updateInfo = getIntent().getStringExtra("UPDATEINFO");
		nameString = getIntent().getStringExtra("NAME");
		phoneString = getIntent().getStringExtra("TEL");
		String provinceString = getIntent().getStringExtra("province");
		String cityString = getIntent().getStringExtra("city");
		String addressString = getIntent().getStringExtra("ADD");
		String typeString = getIntent().getStringExtra("picSubType");

		// A missing province leaves provinceId at 0, which the submit checks treat as "not
		// chosen". hasProvince records whether one was passed in, and SubmitInfoTask reads it.
		if (provinceString != null)
		{
			provinceId = Integer.parseInt(provinceString);
			hasProvince = true;
		}
		else
		{
			provinceId = 0;
			hasProvince = false;
		}

		if (cityString != null)
		{
			cityId = Integer.parseInt(cityString);
		}
		else
		{
			cityId = 0;
		}

		// imageType defaults to 0; initViews turns the values 1 and 2 into radio-button states.
		if (typeString != null)
		{
			imageType = Integer.parseInt(typeString);
		}
		else
		{
			imageType = 0;
		}

		// checkLogin must run before initViews, because it creates the userSession that initViews
		// reads.
		if (AppUtils.isNetworkAvailable(activity))
		{
			checkLogin();
			initViews();
			// Seeds the dialog date with today so the first DatePickerDialog opens on the current
			// day.
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			// Fetches the labels for the two image-type radio buttons.
			new LoadConfigTask().execute("");
		}
		else
		{
			AppUtils.showToast(activity, "亲，网络中断啦！");
			// Returning here skips the prefill and the submit listener, so the form stays unwired
			// while offline.
			return;
		}

		// Only "INFO" mode prefills the text fields; the province and city names come from the
		// ids, looked up in initViews.
		if (updateInfo != null && !updateInfo.equals(""))
		{
			if (updateInfo.equals("INFO"))
			{
				nameEdit.setText(nameString);
				phoneEdit.setText(phoneString);
				addressEdit.setText(addressString);
			}
		}

		submitButton = (Button) findViewById(R.id.submit);
		// The checks run in order and stop at the first empty or unset field, showing one message.
		// When all pass, VerifyCodeTask starts the whole request chain.
		submitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (nameEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "姓名不能为空");
				}
				else if (phoneEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "手机号不能为空");
				}
				else if (codeEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "验证码不能为空");
				}
				else if (provinceId == 0)
				{
					AppUtils.showMessage(activity, "请选择省份");
				}
				else if (cityId == 0)
				{
					AppUtils.showToast(activity, "请选择城市");
				}
				else if (addressEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "详细地址不能为空");
				}
				else if (photoPath == null)
				{
					AppUtils.showToast(activity, "请先选择照片");
					AppUtils.dismissLoading(activity, progressDialog);
				}
				else
				{
					new VerifyCodeTask().execute("");
				}
			}
		});
	}

	/**
	 * Cancels the resend countdown so CountdownTask stops posting label updates once the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Id 1 builds a DatePickerDialog seeded with year, month and day; any other id returns the
	 * AlertDialog made in initViews.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{

		case 1:
			DatePickerDialog d = new DatePickerDialog(this, dateSetListener, year, month, day);

			return d;
		default:
			return dialog;
		}
	}

	/**
	 * The platform caches a dialog after onCreateDialog, so the picker is reset to the current
	 * fields each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case 1:
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the picked date and rewrites the date field in zero-padded form.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker dp, int syear, int smonth, int sday)
		{
			year = syear;
			month = smonth;
			day = sday;
			updateBirthdayText();
		}
	};

	/**
	 * Last step of the submit chain; it runs only after SubmitInfoTask has stored boxId.
	 */
	private class UploadPhotoTask extends AsyncTask<String, Integer, String>
	{

		JSONObject result;

		UploadPhotoTask()
		{
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Sends the session values uid, sid, code and btime from PrefsStore, plus boxid, with
			// the file at photoPath as the "Filedata" part. Any exception leaves result null.
			ApiClient apiClient = new ApiClient(activity);
			try
			{
				MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore userSession = new PrefsStore(activity);
				multipartContent.addPart("userid", new StringBody(userSession.getString("uid")));
				multipartContent.addPart("sid", new StringBody(userSession.getString("sid")));
				multipartContent.addPart("code", new StringBody(userSession.getString("code")));
				multipartContent.addPart("btime", new StringBody(userSession.getString("btime")));
				multipartContent.addPart("boxid", new StringBody(boxId + ""));
				File photo = new File(photoPath);
				FileBody fileBody = new FileBody(photo);
				multipartContent.addPart("Filedata", fileBody);

				result = apiClient.post("iBoxUpload", multipartContent);

			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// The return value is unused; onPostExecute reads the result field instead.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
		}

		/**
		 * On success the upload broadcasts "uploadpackage" on the "cn.taldabex.music" action,
		 * finishes this activity and switches GiftActivity to its apply tab.
		 */
		@Override
		protected void onPostExecute(String file_url)
		{
			// Closing the loading dialog first means every outcome below leaves it closed.
			AppUtils.dismissLoading(activity, progressDialog);
			// A null result means the post threw or returned nothing.
			if (result == null)
			{
				AppUtils.showToast(activity, "亲，网络中断啦！");
				return;
			}
			try
			{
				// "error" equal to 0 means success; any other value shows the server's "msg".
				if (result.getInt("error") == 0)
				{
					if (updateInfo != null && !updateInfo.equals(""))
					{
						updateInfo.equals("INFO");
					}
					final Intent pushCubeIntent = new Intent();
					pushCubeIntent.setAction("cn.taldabex.music");
					pushCubeIntent.putExtra("msg", "uploadpackage");
					activity.sendBroadcast(pushCubeIntent);
					activity.finish();
					GiftActivity.instance.applyTab.performClick();
				}
				else
				{
					AppUtils.showMessage(activity, result.getString("msg"));
					AppUtils.dismissLoading(activity, progressDialog);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Middle step of the submit chain: it posts the form fields and, on success, hands over to
	 * UploadPhotoTask.
	 */
	private class SubmitInfoTask extends AsyncTask<String, Integer, String>
	{

		JSONObject result;

		SubmitInfoTask()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			ApiClient apiClient = new ApiClient(activity);
			try
			{
				MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore userSession = new PrefsStore(activity);
				multipartContent.addPart("userid", new StringBody(userSession.getString("uid")));
				multipartContent.addPart("sid", new StringBody(userSession.getString("sid")));
				multipartContent.addPart("code", new StringBody(userSession.getString("code")));
				multipartContent.addPart("btime", new StringBody(userSession.getString("btime")));
				// Text parts are encoded as UTF-8; province and city go as numeric ids, and
				// imgType holds the radio choice.
				multipartContent.addPart("realName", new StringBody(nameEdit.getText().toString(), Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("province", new StringBody(provinceId + "", Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("phone", new StringBody(phoneEdit.getText().toString(), Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("city", new StringBody(cityId + "", Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("address", new StringBody(addressEdit.getText().toString(), Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("imgType", new StringBody(imageType + "", Charset.forName(HTTP.UTF_8)));
				// "os" is always sent as "1", and "yuchanqi" carries whatever text the date field
				// holds.
				multipartContent.addPart("os", new StringBody("1", Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("yuchanqi", new StringBody(birthdayEdit.getText() + "", Charset.forName(HTTP.UTF_8)));

				// "INFO" mode updates an existing record through iBoxUpdate; every other value,
				// null included, registers through iBoxReg.
				if (updateInfo != null && !updateInfo.equals("") && updateInfo.equals("INFO"))
				{
					result = apiClient.post("iBoxUpdate", multipartContent);
				}
				else
				{
					result = apiClient.post("iBoxReg", multipartContent);
				}

			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(String file_url)
		{
			// On failure the loading dialog is closed here, because the chain stops at this step.
			if (result == null)
			{
				AppUtils.showToast(activity, "亲，网络中断啦！");
				AppUtils.dismissLoading(activity, progressDialog);
				return;
			}

			try
			{
				if (result.getInt("error") == 0)
				{
					// boxId must be stored before UploadPhotoTask starts, because that task reads
					// it when building its request.
					boxId = result.getInt("boxid");
					// The submit checks already require a photo, so photoPath is normally set, the
					// upload starts and the loading dialog stays open for it.
					if (hasProvince || photoPath != null)
					{
						if (photoPath == null)
						{
							AppUtils.showToast(activity, "请先选择照片");
							AppUtils.dismissLoading(activity, progressDialog);
							return;
						}
						else
						{
							new UploadPhotoTask().execute("");
						}
					}
				}
				else
				{
					// A server error shows its "msg" and ends the chain by closing the loading
					// dialog.
					AppUtils.showToast(activity, result.getString("msg"));
					AppUtils.dismissLoading(activity, progressDialog);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			super.onPostExecute(file_url);
		}
	}

	/**
	 * Finds the form views and seeds the date field from the session. It sets the radio state,
	 * shows the province and city names for the current ids and wires every click listener.
	 */
	private void initViews()
	{
		dialog = new AlertDialog.Builder(activity).create();
		provinceText = (TextView) findViewById(R.id.getibox_provinceText);
		cityText = (TextView) findViewById(R.id.getibox_city_text);
		nameEdit = (EditText) findViewById(R.id.getibox_name);
		phoneEdit = (EditText) findViewById(R.id.getibox_phone);
		sendCodeButton = (TextView) findViewById(R.id.getibox_sendcode);
		addressEdit = (EditText) findViewById(R.id.getibox_adress);
		birthdayEdit = (EditText) findViewById(R.id.getibox_birthday);
		codeEdit = (EditText) findViewById(R.id.getibox_code);
		imageTypeButton1 = (RadioButton) activity.findViewById(R.id.getibox_radiobutton1);
		imageTypeButton2 = (RadioButton) activity.findViewById(R.id.getibox_radiobutton2);

		// The "baby" JSON's f_babybirth is preferred; otherwise the stored string under the key
		// "bithdayText" is used.
		if (userSession.getJSONObject("baby") != null)
		{
			birthdayEdit.setText(userSession.getJSONObject("baby").optString("f_babybirth"));
		}
		else
		{
			birthdayEdit.setText(userSession.getString("bithdayText"));
		}

		// A later setOnClickListener on birthdayEdit replaces this one, so taps run the version
		// that also hides the keyboard.
		birthdayEdit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBirthdayPicker();
			}
		});

		// 1 checks the second button and 2 clears both; 0 leaves the checked state from the
		// layout.
		if (imageType == 1)
		{
			imageTypeButton1.setChecked(false);
			imageTypeButton2.setChecked(true);
		}
		else if (imageType == 2)
		{
			imageTypeButton1.setChecked(false);
			imageTypeButton2.setChecked(false);
		}

		AreaDatabase myDbHelper;
		SQLiteDatabase myDataBase;
		// A failed database copy becomes an Error and ends the app; a failed open is rethrown as
		// it is.
		myDbHelper = new AreaDatabase(activity);

		try
		{
			myDbHelper.createDatabase();
		}
		catch (IOException ioe)
		{
			throw new Error("Unable to create database");
		}

		try
		{
			myDataBase = myDbHelper.openDatabase();
		}
		catch (SQLException sqle)
		{
			throw sqle;
		}
		Cursor c = null, c2 = null;
		try
		{
			// The ids are ints, so they are placed straight into the SQL. When an id is 0 or not
			// found, moveToFirst finds no row and getString throws. The catch then only prints it,
			// and the city lookup is skipped if the province lookup failed.
			c = myDataBase.rawQuery("select f_id,f_description from em_territory where f_id = " + provinceId, null);
			c.moveToFirst();
			provinceText.setText(c.getString(c.getColumnIndex("f_description")) + " ");

			c2 = myDataBase.rawQuery("select f_id,f_description from em_territory where f_id = " + cityId, null);
			c2.moveToFirst();
			cityText.setText(c2.getString(c2.getColumnIndex("f_description")) + " ");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
			if (c2 != null)
			{
				c2.close();
			}
			myDbHelper.close();
			myDataBase.close();
		}

		// Only a non-empty phone field is required before asking for a code; any other check is
		// left to the server.
		sendCodeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!phoneEdit.getText().toString().equals(""))
				{
					new SendSmsTask().execute("");
				}
				else
				{
					Toast.makeText(activity, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
				}

			}
		});

		codeEdit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		photoView = (ImageView) findViewById(R.id.getibox_photo);
		// Tapping the preview opens the camera-or-gallery chooser.
		photoView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPhotoChoiceDialog();
			}
		});

		// 省份
		provinceText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showProvincePicker();
				hideKeyboard();
			}
		});
		cityText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showCityPicker();
				hideKeyboard();
			}
		});
		birthdayEdit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBirthdayPicker();
				hideKeyboard();
			}
		});

		// The first button maps to imageType 0 and the second to 1; this value is sent as imgType.
		imageTypeGroup = (RadioGroup) activity.findViewById(R.id.getibox_radiogroup);
		imageTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1)
			{
				switch (imageTypeGroup.getCheckedRadioButtonId())
				{
				case R.id.getibox_radiobutton1:
					imageType = 0;
					break;

				case R.id.getibox_radiobutton2:
					imageType = 1;
					break;

				}
			}
		});

		pickPhotoButton = (ImageView) activity.findViewById(R.id.getibox_btn_photo);
		// Runs the same checks as the submit button and, when they pass, starts the same
		// VerifyCodeTask chain.
		pickPhotoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (nameEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "姓名不能为空");
				}
				else if (phoneEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "手机号不能为空");
				}
				else if (codeEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "验证码不能为空");
				}
				else if (provinceId == 0)
				{
					AppUtils.showMessage(activity, "请选择省份");
				}
				else if (cityId == 0)
				{
					AppUtils.showToast(activity, "请选择城市");
				}
				else if (addressEdit.getText().toString().equals(""))
				{
					AppUtils.showToast(activity, "详细地址不能为空");
				}
				else if (photoPath == null)
				{
					AppUtils.showToast(activity, "请先选择照片");
					AppUtils.dismissLoading(activity, progressDialog);
				}
				else
				{
					new VerifyCodeTask().execute("");
				}
			}
		});
	}

	/**
	 * Creates userSession, which initViews needs. A "sid" of "none" or an empty "uid" counts as
	 * logged out and shows a prompt. Its confirm button opens UserLoginActivity with the extras
	 * "GETIBOX" and "IBOX" and finishes this activity; its cancel button only finishes. The prompt
	 * does not block, so onCreate goes on building the form behind it.
	 */
	private void checkLogin()
	{

		userSession = new PrefsStore(activity);
		if (userSession.getString("sid").equals("none") || userSession.getString("uid").equals(""))
		{
			new AlertDialog.Builder(activity)
			        .setTitle("温馨提示")
			        .setMessage("亲，只有登陆才能申请礼包，是否马上登陆？")
			        .setPositiveButton("确定", new DialogInterface.OnClickListener()
			        {
				        @Override
				        public void onClick(DialogInterface dialog, int which)
				        {
					        AppUtils.startActivity(activity, UserLoginActivity.class, "GETIBOX", "IBOX");
					        activity.finish();
					        loginRequested = true;
				        }
			        })
			        .setNegativeButton("取消", new DialogInterface.OnClickListener()
			        {

				        @Override
				        public void onClick(DialogInterface arg0, int which)
				        {
					        activity.finish();
				        }
			        }).show();
		}

	}

	/**
	 * Adds 1 to the zero-based month and pads it and the day to two digits; year 2000, month 2,
	 * day 5 gives "2000-03-05".
	 */
	private void updateBirthdayText()
	{
		birthdayEdit.setText(year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day));
	}

	/**
	 * A window token is needed to hide the keyboard, so this does nothing when no view has focus.
	 */
	private void hideKeyboard()
	{
		if (this.getCurrentFocus() != null)
		{
			((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Item 0 starts the camera, but only when external storage is mounted; item 1 opens the
	 * gallery. The dialog is closed before either starts.
	 */
	private void showPhotoChoiceDialog()
	{

		Context dialogContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light);

		String[] choices;
		choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "从相册中选择";

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("选择照片");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int item)
			{

				dialog.dismiss();
				switch (item)
				{
				case 0:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						takePhoto();
					}
					else
					{
						Toast.makeText(activity, "没有SD卡", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					pickFromGallery();
					break;

				}

			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Makes sure the image directory exists, then passes upload_tp.jpg as the "output" extra so
	 * the camera writes there. onActivityResult reads that file back under code 3023.
	 */
	protected void takePhoto()
	{ // 启动相机程序
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			String dirPath = AppUtils.getImageDir(this);
			File dir = new File(dirPath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			String filePath = dirPath + "upload_tp.jpg";
			intent.putExtra("output", Uri.fromFile(new File(filePath)));
			startActivityForResult(intent, 3023);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The result comes back to onActivityResult under code 3021; with no app to handle it, a toast
	 * is shown.
	 */
	protected void pickFromGallery()
	{
		try
		{
			startActivityForResult(createImageIntent(), 3021);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 0 or 1 from the radio group, or the value parsed from picSubType.
	 */
	private int imageType = 0;
	private RadioGroup imageTypeGroup;
	private RadioButton imageTypeButton1, imageTypeButton2;

	/**
	 * Seconds left before the code can be resent; set to 120 after each successful send and
	 * lowered by one on each CountdownTask tick.
	 */
	public int countdownSeconds;

	/**
	 * Only one countdown runs at a time: a new send cancels the old Timer. It is also cancelled at
	 * zero and in onDestroy.
	 */
	private Timer timer;

	/**
	 * Fills the shared region wheel with provinces, the rows whose f_parent_id is 1, and hides the
	 * other two wheels. The flags make only this picker's listener react.
	 */
	public void showProvincePicker()
	{
		provinceWheelActive = true;
		cityWheelActive = false;
		birthWheelActive = false;

		final WheelView region = (WheelView) activity.findViewById(R.id.region);
		final LinearLayout region_layout = (LinearLayout) activity.findViewById(R.id.region_layout);
		final WheelView market = (WheelView) activity.findViewById(R.id.market);
		final WheelView month = (WheelView) activity.findViewById(R.id.month);
		market.setVisibility(View.GONE);
		month.setVisibility(View.GONE);
		Button complete = (Button) activity.findViewById(R.id.finish);
		region_layout.setVisibility(View.VISIBLE);

		AreaDatabase myDbHelper;
		SQLiteDatabase myDataBase;
		myDbHelper = new AreaDatabase(activity);
		try
		{
			myDbHelper.createDatabase();
		}
		catch (IOException ioe)
		{
			throw new Error("Unable to create database");
		}

		try
		{
			myDataBase = myDbHelper.openDatabase();
		}
		catch (SQLException sqle)
		{
			throw sqle;
		}
		Cursor c = myDataBase.rawQuery("select f_id,f_description from em_territory where f_parent_id = 1", null);
		final String[] provinceNames = new String[c.getCount()];
		final String[] provinceIds = new String[c.getCount()];

		// The first pass calls moveToFirst and later passes call moveToNext, so index i of both
		// arrays matches wheel item i.
		for (int i = 0; i < c.getCount(); i++)
		{
			if (i == 0)
			{
				c.moveToFirst();
			}
			else
			{
				c.moveToNext();
			}
			provinceNames[i] = c.getString(c.getColumnIndex("f_description"));
			provinceIds[i] = c.getString(c.getColumnIndex("f_id"));
		}
		region.setVisibleItems(5);
		region.setAdapter(new ArrayWheelAdapter<String>(provinceNames));
		region.setCurrentItem(0);

		// Listeners from an earlier opening can still be on the shared wheel when the panel was
		// not closed with finish. The flag check keeps them from writing stale values.
		final OnWheelChangedListener wheelListener = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if (provinceWheelActive)
				{
					provinceText.setText(provinceNames[newValue]);
					provinceId = Integer.parseInt(provinceIds[newValue]);
				}
			}
		};

		// The listener is added after setCurrentItem(0), so opening the picker does not change
		// provinceId; only scrolling does.
		region.addChangingListener(wheelListener);

		// With no province chosen, finish takes the first entry. It always clears the city, since
		// the city belonged to the previous province, and it detaches this listener.
		complete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				region_layout.setVisibility(View.GONE);

				if (provinceId == 0)
				{
					provinceText.setText(provinceNames[0]);
					provinceId = Integer.parseInt(provinceIds[0]);
				}
				cityText.setText("");
				cityId = 0;
				region.removeChangingListener(wheelListener);
			}
		});
		c.close();
		myDbHelper.close();
		myDataBase.close();

	}

	/**
	 * Boxed flags are null until the first picker sets them; the listeners read them only after a
	 * picker has done so.
	 */
	private Boolean provinceWheelActive, cityWheelActive, birthWheelActive;

	/**
	 * Lists the cities whose f_parent_id is the chosen provinceId, passed as a bound argument;
	 * with no province chosen the list may be empty.
	 */
	public void showCityPicker()
	{
		provinceWheelActive = false;
		cityWheelActive = true;
		birthWheelActive = false;

		final WheelView region = (WheelView) activity.findViewById(R.id.region);
		final LinearLayout region_layout = (LinearLayout) activity.findViewById(R.id.region_layout);
		final WheelView market = (WheelView) activity.findViewById(R.id.market);
		final WheelView month = (WheelView) activity.findViewById(R.id.month);
		market.setVisibility(View.GONE);
		month.setVisibility(View.GONE);
		Button complete = (Button) activity.findViewById(R.id.finish);
		region_layout.setVisibility(View.VISIBLE);

		AreaDatabase myDbHelper;
		SQLiteDatabase myDataBase;
		myDbHelper = new AreaDatabase(activity);

		try
		{
			myDbHelper.createDatabase();
		}
		catch (IOException ioe)
		{
			throw new Error("Unable to create database");
		}

		try
		{
			myDataBase = myDbHelper.openDatabase();
		}
		catch (SQLException sqle)
		{
			throw sqle;
		}
		Cursor c = myDataBase.rawQuery("select f_id,f_description from em_territory where f_parent_id = ?", new String[] { provinceId + "" });
		final String[] cityNames = new String[c.getCount()];
		final String[] cityIds = new String[c.getCount()];

		for (int i = 0; i < c.getCount(); i++)
		{
			if (i == 0)
			{
				c.moveToFirst();
			}
			else
			{
				c.moveToNext();
			}
			cityNames[i] = c.getString(c.getColumnIndex("f_description"));
			cityIds[i] = c.getString(c.getColumnIndex("f_id"));
		}
		region.setVisibleItems(5);
		region.setAdapter(new ArrayWheelAdapter<String>(cityNames));
		region.setCurrentItem(0);

		final OnWheelChangedListener wheelListener = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if (cityWheelActive)
				{
					cityText.setText(cityNames[newValue]);
					cityId = Integer.parseInt(cityIds[newValue]);
				}
			}
		};

		region.addChangingListener(wheelListener);

		complete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				region_layout.setVisibility(View.GONE);
				// The length check covers an empty city list: cityId then stays 0 and the submit
				// checks ask for a city.
				if (cityId == 0 && cityNames.length > 0)
				{
					cityText.setText(cityNames[0]);
					cityId = Integer.parseInt(cityIds[0]);
				}

				region.removeChangingListener(wheelListener);
			}
		});
		c.close();
		myDbHelper.close();
		myDataBase.close();

	}

	/**
	 * Reuses all three wheels: region shows years, market shows months and month shows days. The
	 * entries are fixed lists, with days 1 to 31 for every month.
	 */
	public void showBirthdayPicker()
	{

		provinceWheelActive = false;
		cityWheelActive = false;
		birthWheelActive = true;
		final Calendar now = Calendar.getInstance();

		final WheelView year = (WheelView) activity.findViewById(R.id.region);
		final WheelView month = (WheelView) activity.findViewById(R.id.market);
		final WheelView day = (WheelView) activity.findViewById(R.id.month);

		month.setVisibility(View.VISIBLE);
		day.setVisibility(View.VISIBLE);

		final LinearLayout region_layout = (LinearLayout) activity.findViewById(R.id.region_layout);
		Button complete = (Button) activity.findViewById(R.id.finish);
		region_layout.setVisibility(View.VISIBLE);
		String[] yearNames = new String[] { "1980", "1981", "1982", "1983", "1984", "1985", "1986", "1987", "1988", "1989", "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999", "2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017",
		        "2018", "2019" };

		year.setVisibleItems(5);
		year.setAdapter(new ArrayWheelAdapter<String>(yearNames));

		// Selects the current year in the list. When Calendar.MONTH is above 8 (October to
		// December) and a later entry exists, it selects the next year and stores it in birthYear.
		// A year not in the list selects nothing.
		for (int i = 0; i < 40; i++)
		{
			if (yearNames[i].equals("" + now.get(Calendar.YEAR)))
			{
				if (now.get(Calendar.MONTH) > 8 && i + 1 < yearNames.length)
				{
					year.setCurrentItem(i + 1);
					birthYear = yearNames[i + 1];
				}
				else
				{
					year.setCurrentItem(i);
				}

			}
		}

		final String[] finalYearNames = yearNames;
		final WheelView month2 = month;

		// A year change fills a missing month or day from today and writes the field unpadded, as
		// in "Y-M-D".
		final OnWheelChangedListener wheelListener = new OnWheelChangedListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if (birthWheelActive)
				{
					birthYear = finalYearNames[newValue];

					if (birthMonth == null)
					{
						birthMonth = (now.get(Calendar.MONTH) + 1) + "";
					}
					if (birthDay == null)
					{
						birthDay = now.get(Calendar.DAY_OF_MONTH) + "";
					}
					birthdayEdit.setText(birthYear + "-" + birthMonth + "-" + birthDay);

				}

			}
		};

		year.addChangingListener(wheelListener);

		String[] monthNames = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		month.setVisibleItems(5);
		month.setAdapter(new ArrayWheelAdapter<String>(monthNames));
		final String[] finalMonthNames = monthNames;

		month.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				birthMonth = finalMonthNames[newValue];
				if (birthDay == null)
				{
					birthDay = now.get(Calendar.DAY_OF_MONTH) + "";
				}
				birthdayEdit.setText(birthYear + "-" + birthMonth + "-" + birthDay);

			}
		});

		// Preselects the month three ahead of today, wrapping past December. Index 4 (May) selects
		// index 7 ("8"), and index 10 (November) selects 10+3-12=1 ("2"); this wrap matches the
		// year step above.
		for (int i = 0; i < 12; i++)
		{

			if (finalMonthNames[i].equals("" + (now.get(Calendar.MONTH) + 1)))
			{
				if (i <= 8)
				{
					month2.setCurrentItem(i + 3);
				}
				else
				{
					month2.setCurrentItem(i + 3 - 12);
				}

			}
		}

		final String[] dayNames = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };

		day.setVisibleItems(5);
		day.setAdapter(new ArrayWheelAdapter<String>(dayNames));

		day.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				birthDay = dayNames[newValue];
				if (birthMonth == null)
				{
					birthMonth = (now.get(Calendar.MONTH) + 1) + "";
				}
				if (birthYear == null)
				{
					birthYear = now.get(Calendar.YEAR) + "";
				}
				birthdayEdit.setText(birthYear + "-" + birthMonth + "-" + birthDay);
			}
		});

		// Preselects today's day of the month.
		for (int i = 0; i < 31; i++)
		{

			if (dayNames[i].equals("" + (now.get(Calendar.DAY_OF_MONTH))))
			{
				day.setCurrentItem(i);
			}
		}

		complete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				region_layout.setVisibility(View.GONE);
				month.setVisibility(View.GONE);
				day.setVisibility(View.GONE);
				// If any part is still null, all three are reset to today's date before the field
				// is written.
				if (birthYear == null || birthMonth == null || birthDay == null)
				{
					birthYear = now.get(Calendar.YEAR) + "";
					birthMonth = (now.get(Calendar.MONTH) + 1) + "";
					birthDay = now.get(Calendar.DAY_OF_MONTH) + "";
					birthdayEdit.setText(birthYear + "-" + birthMonth + "-" + birthDay);
				}
				year.removeChangingListener(wheelListener);
			}
		});
	}

	/**
	 * First step of the submit chain: it opens the loading dialog and posts the phone and code to
	 * PhoneValidate.
	 */
	private class VerifyCodeTask extends AsyncTask<String, Void, String>
	{
		JSONObject result;

		@Override
		protected String doInBackground(String... args)
		{
			ApiClient apiClient = new ApiClient(activity);

			MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));

			try
			{

				multipartContent.addPart("phone", new StringBody(phoneEdit.getText().toString(), Charset.forName(HTTP.UTF_8)));
				multipartContent.addPart("code", new StringBody(codeEdit.getText().toString(), Charset.forName(HTTP.UTF_8)));

				result = apiClient.post("PhoneValidate", multipartContent);

			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String file_url)
		{
			super.onPostExecute(file_url);
			if (result == null)
			{
				AppUtils.showToast(activity, "亲，网络中断啦！");
				AppUtils.dismissLoading(activity, progressDialog);
				return;
			}
			try
			{
				// On success the dialog stays open while SubmitInfoTask runs; any nonzero error is
				// reported as a wrong code.
				if (result.getInt("error") == 0)
				{
					new SubmitInfoTask().execute("");
				}
				else
				{
					AppUtils.showToast(activity, "验证码输入错误");
					AppUtils.dismissLoading(activity, progressDialog);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Asks the server to text a code to the entered phone and, on success, starts the resend
	 * countdown.
	 */
	private class SendSmsTask extends AsyncTask<String, Integer, String>
	{
		JSONObject result;

		SendSmsTask()
		{
		}

		@Override
		protected String doInBackground(String... args)
		{
			ApiClient apiClient = new ApiClient(activity);
			try
			{
				MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
				multipartContent.addPart("phone", new StringBody(phoneEdit.getText().toString(), Charset.forName(HTTP.UTF_8)));
				result = apiClient.post("PhoneSendSms", multipartContent);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String file_url)
		{
			if (result == null)
			{
				AppUtils.showToast(activity, "验证码发送失败");
				return;
			}
			try
			{

				// optInt gives 0 when "error" is missing, so a reply without that key counts as
				// success.
				int errorCode = result.optInt("error");

				if (errorCode == 0)
				{
					AppUtils.showToast(activity, "验证码发送成功");
					countdownSeconds = 120;
					if (timer != null)
					{
						timer.cancel();
					}
					// A daemon Timer runs CountdownTask at once and then every 1000 ms, on its own
					// thread.
					timer = new Timer(true);
					timer.schedule(new CountdownTask(), 0, 1000);
				}
				else if (errorCode == 1)
				{
					// Error 1 shows the server's "msg"; every other nonzero code gets the generic
					// failure text.
					String msg = result.getString("msg");
					AppUtils.showToast(activity, msg);
				}
				else
				{
					AppUtils.showToast(activity, "验证码发送失败");
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each tick lowers the count and shows it on the send label, so the first tick from 120 shows
	 * 119. At zero it cancels the timer and restores the label. Label changes go through
	 * runOnUiThread because the Timer thread cannot touch views.
	 */
	public class CountdownTask extends TimerTask
	{

		@Override
		public void run()
		{
			if (countdownSeconds != 0)
			{
				countdownSeconds--;
				runOnUiThread(new Runnable()
				{
					// Activity 发生了变化，是否需要停止此Task？
					public void run()
					{
						sendCodeButton.setText("重发短信（" + countdownSeconds + "秒后）");
					}
				});
			}
			else
			{
				timer.cancel();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						sendCodeButton.setText("免费获取短信验证码");
						sendCodeButton.setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * Posts an empty form to iBoxConfig and copies the strings from info.imgType onto the two
	 * radio buttons. Any failure leaves the layout labels as they are.
	 */
	private class LoadConfigTask extends AsyncTask<String, Void, String>
	{

		JSONObject result;

		@Override
		protected String doInBackground(String... args)
		{
			ApiClient apiClient = new ApiClient(activity);

			MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));

			try
			{
				result = apiClient.post("iBoxConfig", multipartContent);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String file_url)
		{
			super.onPostExecute(file_url);
			if (result == null)
			{
				return;
			}
			JSONArray pattern;
			RadioButton[] iBoxpattern = new RadioButton[] { imageTypeButton1, imageTypeButton2 };
			try
			{
				pattern = result.getJSONObject("info").getJSONArray("imgType");
				// If the array holds fewer than two items, getString throws. The catch leaves any
				// button not yet reached with its old text.
				for (int i = 0; i < iBoxpattern.length; i++)
				{
					iBoxpattern[i].setText(pattern.getString(i));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}
}
