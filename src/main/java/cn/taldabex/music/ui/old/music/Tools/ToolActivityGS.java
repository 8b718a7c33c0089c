/*
 * Times labour contractions and keeps a paged list of them on a server. A header view holds the
 * start/stop button, the running timer, the last interval and a pop-up guide, and the saved
 * records are listed below it. Start posts a one-second tick on the main-thread handler that grows
 * COUNT. Stop sends the duration, start time and interval through SendTask, which then reloads
 * page 0. LoadTask fetches by the shared page index p and replaces or extends the shared JSONArray
 * that MyAdapter draws, while a long press deletes a record through DeleteTask.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.taldabex.music.R;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.MyTagHandler;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宫缩计时
 * 
 */
public class ToolActivityGS extends BasicActivity implements XListView.IXListViewListener {
	private DataSave dataSave;
	private Transceiver trans;
	private XListView listView;
	private TextView startCount;
	private SimpleDateFormat formatter;
	private TextView tv_time, jg_time, tips;
	private ImageView img_taidong;
	private final String GS_warn = "<p><font color = black>什么是宫缩：</font></p><p>  宫缩是临产的一个重要特征，简而言之，就是有规则的子宫收缩即宫缩。宫缩开始是不规则的，强度较弱，逐渐变得有规律，强度越来越强，持续时间延长，间隔时间缩短。在妊娠的最后几个月就是不规则宫缩，尤其是最后几周内。胎动后，只要把自己的手放在腹部就感觉腹部不时的变硬。这种宫缩无规律性，无周期性，也不会有疼痛感。</p><p><font color = black>怎么缓解：</font></p><p>一.平卧，闭目，以鼻深呼吸 <br/>二.以口深呼吸放松腹部  <br/>三.以鼻吸气后，屏气，然后长呼气。 </p><p><font color = black>注意事项：</font></p><p>大约在分娩前一个月，宫缩就已经开始了。有些人刚开始时还没感觉，只有用手去摸肚子时，才会感受到宫缩，而且孕妈妈会感觉宫缩频率越来越高。一般计算宫缩时，如果每小时宫缩次数在10次左右就属于比较频繁的，应及时去医院，在医生指导下服用一些抑制宫缩的药物，以预防早产的发生。如果宫缩次数不是很频繁，没有腹痛，注意休息就可以了。需要注意的是，不要自行用药，而且服用药物一般也不能缓解，这时，孕妈妈要注意休息，尤其不能刺激腹部。假如，宫缩伴有较强烈的腹痛，比如，痛到坐立不安、工作和生活受到影响，就需要去医院就诊。</p>";
	private MyAdapter adapter;
	/**
	 * Milliseconds elapsed in the current contraction, grown by 1000 per tick of run and reset to
	 * 0 after each stop.
	 */
	private int COUNT = 0;
	private Handler handler = new Handler();
	private Runnable run;
	/**
	 * True between a start press and a stop press; picks which branch the button runs.
	 */
	private boolean isGoing = false;
	/**
	 * Interval in milliseconds from the end of the previous contraction to the start of the
	 * current one; stays 0 until a second contraction is timed.
	 */
	private long keepTime = 0;
	/**
	 * Wall-clock time of the last accepted stop; 0 means no contraction has ended yet on this
	 * screen.
	 */
	private long lastEndTime;
	private PopupWindow pop;
	private View HeadView;
	private SimpleDateFormat formatHIS;
	/**
	 * Local start time of the current contraction, set on start and read by SendTask.
	 */
	private String beginTime;

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.hidePostInvidition();
		topWidget.setTitle("宫缩计时");
		return topWidget;
	}

	@Override
	public int getLayout() {
		return R.layout.tool_gs_main;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {
		// initView must come first: it inflates HeadView, which findById searches and which is
		// added to the list below.
		initView();
		findById();
		initHandler();
		listener();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.addHeaderView(HeadView);
		getData();
	}

	/**
	 * Without a network the load is skipped, the tips row stays visible and pull-to-load is turned
	 * off.
	 */
	private void getData() {
		if (Utils.isNetWorkAvailable(thisActivity)) {
			new LoadTask().execute("");
		} else {
			tips.setVisibility(View.VISIBLE);
			listView.setPullLoadEnable(false);
			Utils.showMessageToast(thisActivity, "请先检查您的网络");
		}
	}

	// 初始化定时器
	private void initHandler() {
		// No zone is set here, so start times print in the device's default zone.
		formatHIS = new SimpleDateFormat("HH:mm:ss");
		// The running timer has its own "mm:ss" formatter; intervals keep the "HH:mm:ss" one set
		// in initView. With the zone at GMT, a millisecond count formats as a duration: 75000
		// gives "01:15".
		final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		run = new Runnable() {
			@Override
			public void run() {
				// Each tick adds a whole second and reposts itself until removeCallbacks stops it.
				COUNT += 1000;
				tv_time.setText(timeFormat.format(COUNT));
				handler.postDelayed(this, 1000);
			}
		};
	}

	@Override
	public void onDestroy() {
		// Drops any pending tick so the runnable stops reposting once the screen is gone.
		handler.removeCallbacks(run);
		super.onDestroy();
	}

	private void listener() {
		listView.setXListViewListener(this);
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				final ViewHolder holder = (ViewHolder) itemView.getTag();
				// header and footer rows carry no record
				if (holder == null) {
					return false;
				}
				// The holder is read at press time, so DeleteTask gets the id of the row that was
				// pressed.
				TwoBtnTitleDialog wd = new TwoBtnTitleDialog(thisActivity, "提示", "确定要删除本条记录吗?", "取消", "确定", false,
						new TwoBtnTitleDialog.Callback() {

							@Override
							public void rightBtnListener() {
								new DeleteTask(holder.f_id).execute("");
							}

							@Override
							public void leftBtnListener() {

							}
						});
				wd.show();
				return false;
			}
		});
		startCount.setOnClickListener(new View.OnClickListener() {
			// Start timestamp of the current contraction, kept in the listener from the start
			// press to the stop press.
			public long cur;

			@Override
			public void onClick(View clicked) {
				if (isGoing) {
					img_taidong.clearAnimation();
					handler.removeCallbacks(run);
					isGoing = false;
					startCount.setText("开始计时");
					// COUNT is 0 or 1000 when stop comes before the second tick (under about two
					// seconds), so the press is dropped and nothing is sent.
					if (COUNT <= 1000) {
						Utils.showMessageToast(thisActivity, "宫缩间隔时间太短哦");
						COUNT = 0;
						tv_time.setText("00:00");
					} else {
						p = 0;
						// For the first contraction lastEndTime is 0 and keepTime stays 0; with
						// the previous stop at 10:00:00 and this start at 10:05:30, keepTime
						// becomes 330000.
						if (lastEndTime != 0) {
							keepTime = cur - lastEndTime;
						}
						// SendTask copies beginTime, COUNT and keepTime into its fields while it
						// is built, so zeroing COUNT on the next line does not change what is
						// sent.
						new SendTask().execute("");
						COUNT = 0;
						lastEndTime = System.currentTimeMillis();
						// formatter is in GMT, so 330000 shows as "00:05:30" and a first
						// contraction shows "00:00:00".
						jg_time.setText(formatter.format(keepTime));
						tv_time.setText("00:00");
					}
				} else {
					cur = System.currentTimeMillis();
					beginTime = formatHIS.format(new Date(cur));
					startRotateAnimi(img_taidong);
					handler.postDelayed(run, 1000);
					isGoing = true;
					startCount.setText("停止计时");
				}
			}
		});

	}

	private void initView() {
		dataSave = DataSave.getDataSave();
		trans = new Transceiver();
		// With the zone at GMT, this formatter prints a millisecond count as hours, minutes and
		// seconds for the last-interval text and the interval column.
		formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		LayoutInflater inflater = LayoutInflater.from(thisActivity);
		final View view = inflater.inflate(R.layout.tool_gs_warn_pop, null);
		TextView warn_tv = (TextView) view.findViewById(R.id.popup_warn_tv);
		warn_tv.setText(Html.fromHtml(GS_warn, null, new MyTagHandler(thisActivity)));
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(false);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		HeadView = inflater.inflate(R.layout.tool_gs_header, null);
	}

	private void findById() {
		tips = (TextView) HeadView.findViewById(R.id.gs_tips);
		// GStips is declared further down, but as an instance field it is set when the activity is
		// built, before onLoader runs.
		tips.setText(Html.fromHtml(GStips, null, new MyTagHandler(thisActivity)));
		listView = (XListView) thisActivity.findViewById(R.id.lv_gs);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setDividerHeight(0);
		jg_time = (TextView) HeadView.findViewById(R.id.jg_time);
		startCount = (TextView) HeadView.findViewById(R.id.startCount);
		tv_time = (TextView) HeadView.findViewById(R.id.tv_time);
		img_taidong = (ImageView) HeadView.findViewById(R.id.img_taidong);
		final ImageView imgWarn = (ImageView) HeadView.findViewById(R.id.img_gs_warn);
		imgWarn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
					imgWarn.setImageResource(R.drawable.tool_i04_gs_warn_closed);
				} else {
					pop.showAsDropDown(imgWarn);
					imgWarn.setImageResource(R.drawable.tool_i06_gs_warn_open);
				}
			}
		});
	}

	/**
	 * Spins the image once a minute around its centre; 60 repeats give 61 turns, about an hour,
	 * and fillAfter holds the last angle until clearAnimation on stop.
	 */
	private void startRotateAnimi(ImageView imageView) {
		RotateAnimation mAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(60000L);
		mAnimation.setRepeatCount(60);
		imageView.startAnimation(mAnimation);
	}

	/**
	 * Records drawn by MyAdapter, replaced when page 0 loads and extended for later pages.
	 */
	private JSONArray array = new JSONArray();

	/**
	 * Rows carry their record id in the ViewHolder, so getItem and getItemId return nothing
	 * useful.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.tool_gs_list_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.start = (TextView) convertView.findViewById(R.id.start);
				holder.keep = (TextView) convertView.findViewById(R.id.keep);
				holder.interval = (TextView) convertView.findViewById(R.id.interval);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject obj = array.optJSONObject(position);
			// The date shows on the first row and wherever f_date differs from the row above, so
			// one day's records sit under one date when the server returns them together.
			if (position == 0) {
				holder.date.setVisibility(View.VISIBLE);
			} else {
				if (obj.optString("f_date").equals(array.optJSONObject(position - 1).opt("f_date"))) {
					holder.date.setVisibility(View.GONE);
				} else {
					holder.date.setVisibility(View.VISIBLE);
				}
			}
			holder.date.setText(obj.optString("f_date"));
			holder.keep.setText(Utils.changeInt2Time(obj.optInt("f_keep")));
			holder.start.setText(obj.optString("f_time"));
			// An interval of 0 shows "--:--"; other values go through the GMT formatter, so 90000
			// shows "00:01:30".
			int count = obj.optInt("f_count", 0);
			if (count != 0) {
				holder.interval.setText(formatter.format(count));
			} else {
				holder.interval.setText("--:--");
			}
			holder.f_id = obj.optInt("f_id");
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView date;
		public TextView start;
		public TextView keep;
		public TextView interval;
		public int f_id;
	}

	private final String GStips = "<span>Tips:</span>当孕妈感到肚子疼痛时，点击开始记录宫缩时间到本列表，当疼痛停止时点击停止计时，间隔时间为本次离上次宫缩的时间。</span>";
	/**
	 * Zero-based page index sent by LoadTask; page 0 replaces the list and higher pages append.
	 */
	private int p = 0;
	/**
	 * Page count from the last page-0 response; onLoadMore stops before reaching it.
	 */
	private int total = 1;

	/**
	 * Fetches page p of the saved records behind a wait dialog and merges the result into array.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {
		public JSONObject obj;
		public AppProgressDialog wait;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			wait = Utils.showWait(thisActivity);
		}

		@Override
		public String doInBackground(String... params) {
			String uid = dataSave.Load_String("uid");
			String token = dataSave.Load_String("userId");
			String userid;
			// A stored uid of "none" is sent as user id "0".
			if (uid.equals("none")) {
				userid = "0";
			} else {
				userid = uid;
			}
			try {
				FormBody.Builder formbody = new FormBody.Builder();
				formbody.add("userid", "" + userid);
				formbody.add("token", "" + token);
				formbody.add("page", "" + p);
				obj = trans.getMusicJSONObject("ContractionsGet", formbody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			listView.stopRefresh();
			listView.stopLoadMore();
			Utils.hideWait(wait);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideWait(wait);
			listView.stopRefresh();
			listView.stopLoadMore();
			// A failed request or an error response shows the tips row and turns off load more; a
			// pull refresh can still retry.
			if (obj == null) {
				Utils.showMessageToast(thisActivity, "请求数据失败");
				tips.setVisibility(View.VISIBLE);
				listView.setPullLoadEnable(false);
				return;
			} else if (obj.optInt("error") != 0) {
				tips.setVisibility(View.VISIBLE);
				listView.setPullLoadEnable(false);
				return;
			}
			tips.setVisibility(View.GONE);
			listView.setPullLoadEnable(true);
			// Later pages are written after the current last index; a missing list adds nothing.
			if (p != 0) {
				JSONArray tmp = obj.optJSONArray("list");
				int start = array.length();
				for (int i = 0; tmp != null && i < tmp.length(); i++) {
					try {
						array.put(start + i, tmp.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// total is read only from page 0, so paging uses the count from the last refresh;
				// if the list is missing, the old rows stay.
				total = obj.optInt("total");
				if (obj.optJSONArray("list") != null) {
					array = obj.optJSONArray("list");
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onRefresh() {
		p = 0;
		new LoadTask().execute("");
	}

	@Override
	public void onLoadMore() {
		// With total 3 and p 1, page 2 loads; at p 2 the check 3 < 3 fails and the last-page toast
		// shows.
		if (p + 1 < total) {
			p++;
			new LoadTask().execute("");
		} else {
			Utils.showMessageToast(thisActivity, "已经是最后一页了");
			listView.stopLoadMore();
		}
	}

	/**
	 * Saves one finished contraction, then reloads page 0 whether or not the save worked.
	 */
	public class SendTask extends AsyncTask<String, String, String> {

		public JSONObject obj;
		/**
		 * These initializers run when the task is built on the UI thread, capturing the stopped
		 * contraction before the click handler resets it.
		 */
		private final String begin = beginTime;
		private final int keep = COUNT;
		private final long interval = keepTime;

		public SendTask() {
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			FormBody.Builder formbody = new FormBody.Builder();
			String userid;
			String uid = dataSave.Load_String("uid");
			String token = dataSave.Load_String("userId");
			if (uid.equals("none")) {
				userid = "0";
			} else {
				userid = uid;
			}
			try {
				formbody.add("userid", "" + userid);
				formbody.add("token", "" + token);
				// "keep" carries the contraction's duration (COUNT) and "count" carries the
				// interval (keepTime), both taken when the task was made. The adapter reads them
				// back as f_keep and f_count.
				formbody.add("start", begin);
				formbody.add("keep", "" + keep);
				formbody.add("count", "" + interval);
				obj = trans.getMusicJSONObject("ContractionsSave", formbody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// An error response shows the server's msg text, and a null obj means the request
			// itself failed.
			if (obj != null) {
				if (obj.optInt("error") == 0) {
					Utils.showMessageToast(thisActivity, "记录保存成功");
				} else {
					Utils.showMessageToast(thisActivity, obj.optString("msg"));
				}
			} else {
				Utils.showMessageToast(thisActivity, "连接服务器失败，请重试~");
			}
			p = 0;
			new LoadTask().execute("");
		}
	}

	/**
	 * Deletes one record by id and reloads page 0 only when the server reports no error.
	 */
	public class DeleteTask extends AsyncTask<String, String, String> {

		public JSONObject obj;
		public int id;

		public DeleteTask(int id) {
			this.id = id;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			String uid = dataSave.Load_String("uid");
			String token = dataSave.Load_String("userId");
			String userid;
			if (uid.equals("none")) {
				userid = "0";
			} else {
				userid = uid;
			}
			try {
				FormBody.Builder formbody = new FormBody.Builder();
				formbody.add("userid", "" + userid);
				formbody.add("token", "" + token);
				formbody.add("id", "" + id);
				obj = trans.getMusicJSONObject("ContractionsDelete", formbody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (obj != null) {
				if (obj.optInt("error") == 0) {
					Utils.showMessageToast(thisActivity, "删除成功~");
					p = 0;
					new LoadTask().execute("");
				} else {
					Utils.showMessageToast(thisActivity, obj.optString("msg"));
				}
			} else {
				Utils.showMessageToast(thisActivity, "连接服务器失败，请重试~");
			}
		}
	}
}
