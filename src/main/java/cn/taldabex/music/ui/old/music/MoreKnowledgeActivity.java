/*
 * Shows a fixed list of ten knowledge categories and opens a category's list screen when a row is
 * tapped. onLoader finds the list view, creates the shared list and transceiver, then runs
 * FLListTask. The task's background step returns null. Its onPostExecute fills the list with
 * hard-coded entries only while the list is still empty, then builds FLListAdapter over that same
 * list and attaches it. The click listener reads that list by position, so the adapter and the
 * listener share one list instance. Row icons are found by matching each entry's image name
 * against the drawable resource fields through reflection.
 */
package cn.taldabex.music.ui.old.music;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeListActivity;
import cn.taldabex.music.ui.old.music.Knowledge.NewKnowledgeFLActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MoreKnowledgeActivity extends BasicActivity {
	private Transceiver Transceiver;

	private ListView listView;

	private ArrayList<NewKnowledgeFLActivity> newknowledgeFLList;

	private FLListAdapter flAdapter;

	/**
	 * Every static field of the generated drawable class, read once when the class loads; getView
	 * looks up icon ids here by field name.
	 */
	public static final Field[] fields = R.drawable.class.getDeclaredFields();

	public int getLayout() {
		return R.layout.fl_main;
	}

	/**
	 * Refresh and load-more do nothing on this screen.
	 */
	public void onRefresh() {}

	public void onLoadMore() {}

	public TopWidget getTopWidget() {
		final TopWidget topWidget = new TopWidget(this);
		topWidget.setTitle("知识大全");
		topWidget.hidePostInvidition();
		return topWidget;
	}

	public PublicWidgets getPublicWidgets() {
		return null;
	}

	public void onLoader() {
		// Must run after the fl_main layout is set, since fl_listview is looked up in it.
		listView = (ListView) findViewById(R.id.fl_listview);

		// thisActivity serves as the context for the task, the adapter and the click listener.
		thisActivity = this;

		Transceiver = new Transceiver();
		// The list and transceiver are created before disList, so the task and the listener find
		// them non-null.
		newknowledgeFLList = new ArrayList<>();

		disList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, View view, int position, long arg3) {
				Intent intent = new Intent();
				// Position indexes the same list the adapter shows, so row N opens entry N with
				// its id as aid and its description as title.
				intent.putExtra("aid", "" + newknowledgeFLList.get(position).getF_id());
				intent.putExtra("title", "" + newknowledgeFLList.get(position).getF_description());
				intent.setClass(thisActivity, KnowledgeListActivity.class);
				thisActivity.startActivity(intent);
			}
		});
	}


	public void disList() {
		// The argument is not read by doInBackground.
		new FLListTask().execute("");
	}

	public class FLListTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... key) {
			return null;
		}

		@Override
		protected void onPostExecute(String abc) {
			// The empty check keeps a second run from appending the ten entries again; if the list
			// already has items, no adapter is created or set here.
			if (newknowledgeFLList.isEmpty()) {
				// Each entry holds a title, an id sent on as aid, a keyword line for the second
				// text view, and a drawable name resolved in getView.
				NewKnowledgeFLActivity f1 = new NewKnowledgeFLActivity();
				f1.setF_description("胎儿发育");
				f1.setF_id("15");
				f1.setF_content("孕期症状 多胎妊娠 胎儿偏小 先兆流产");
				f1.setF_imgName("home_taierfayu");
				NewKnowledgeFLActivity f2 = new NewKnowledgeFLActivity();
				f2.setF_description("早孕反应");
				f2.setF_id("16");
				f2.setF_content("骨盆疼痛 腰背酸痛 孕期失眠 孕期水肿");
				f2.setF_imgName("home_zaoyunfanying");
				NewKnowledgeFLActivity f3 = new NewKnowledgeFLActivity();
				f3.setF_description("孕期检查");
				f3.setF_id("17");
				f3.setF_content("B超彩超 早孕试纸检测 唐氏筛选");
				f3.setF_imgName("home_yunqijiancha");
				NewKnowledgeFLActivity f4 = new NewKnowledgeFLActivity();
				f4.setF_description("流产早产");
				f4.setF_id("18");
				f4.setF_content("产红出血 产后抑郁 产后痛 恶露");
				f4.setF_imgName("home_liucha");
				NewKnowledgeFLActivity f5 = new NewKnowledgeFLActivity();
				f5.setF_description("养育百科");
				f5.setF_id("19");
				f5.setF_content("宝宝辅食 微量元素 维生素 矿物质");
				f5.setF_imgName("home_yangyubaike");

				NewKnowledgeFLActivity f6 = new NewKnowledgeFLActivity();
				f6.setF_description("胎教");
				f6.setF_id("27");
				f6.setF_content("胎教音乐 胎教运动 宝宝互动");
				f6.setF_imgName("taijiao");
				NewKnowledgeFLActivity f7 = new NewKnowledgeFLActivity();
				f7.setF_description("孕期疾病");
				f7.setF_id("28");
				f7.setF_content("骨盆疼痛 腰酸背痛 孕期失眠 孕期水肿");
				f7.setF_imgName("home_yunqijibing");
				NewKnowledgeFLActivity f8 = new NewKnowledgeFLActivity();
				f8.setF_description("孕期保健");
				f8.setF_id("29");
				f8.setF_content("宝宝辅食 微量元素 维生素 矿物质");
				f8.setF_imgName("home_baojian");
				NewKnowledgeFLActivity f9 = new NewKnowledgeFLActivity();
				f9.setF_description("饮食营养");
				f9.setF_id("30");
				f9.setF_content("孕妇奶粉 叶酸 孕妇DHA 孕期补钙");
				f9.setF_imgName("home_yinshi");
				NewKnowledgeFLActivity f10 = new NewKnowledgeFLActivity();
				f10.setF_description("母婴用品");
				f10.setF_id("32");
				f10.setF_content("纸尿裤 奶粉 孕妇装");
				f10.setF_imgName("home_muying");

				newknowledgeFLList.add(f1);
				newknowledgeFLList.add(f2);
				newknowledgeFLList.add(f3);
				newknowledgeFLList.add(f4);
				newknowledgeFLList.add(f5);
				newknowledgeFLList.add(f6);
				newknowledgeFLList.add(f7);
				newknowledgeFLList.add(f8);
				newknowledgeFLList.add(f9);
				newknowledgeFLList.add(f10);

				flAdapter = new FLListAdapter(thisActivity, newknowledgeFLList);
				// Row dividers are turned off.
				listView.setDividerHeight(0);
				listView.setAdapter(flAdapter);
			}
		}
	}

	/**
	 * Posts the saved date, province and city to url as three name/value pairs and does not read
	 * the response; it then clears the shared list and returns a new, empty list.
	 */
	public ArrayList<NewKnowledgeFLActivity> LoadFLList(String url, String key) {
		ArrayList<NewKnowledgeFLActivity> news = new ArrayList<>();
		DataSave dataSave = DataSave.getDataSave();
		dataSave.Load_Int("isRewrite");
		String date = dataSave.Load_String("bithdayText");
		int province = dataSave.Load_Int("province");
		int city = dataSave.Load_Int("city");

		try {
			String[][] postData = new String[3][2];
			postData[0][0] = "date";
			postData[0][1] = date;
			postData[1][0] = "province";
			postData[1][1] = "" + province;
			postData[2][0] = "city";
			postData[2][1] = "" + city;

			// JSON and I/O failures are only printed, and the method still goes on to clear the
			// list.
			Transceiver.SendNOCDNLJson(url, postData);
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		newknowledgeFLList.clear();
		return news;
	}

	/**
	 * Builds a new adapter over news and stores it in flAdapter without attaching it to the list
	 * view.
	 */
	public void FLlistItem(ArrayList<NewKnowledgeFLActivity> news) {
		flAdapter = new FLListAdapter(thisActivity, news);
	}

	/**
	 * Keeps a reference to the given list rather than a copy, so it serves that list's current
	 * contents.
	 */
	public class FLListAdapter extends BaseAdapter {
		private Context mContext;
		private List<NewKnowledgeFLActivity> mFLList;

		public FLListAdapter(Context context, List<NewKnowledgeFLActivity> mFLList) {
			mContext = context;
			this.mFLList = mFLList;
		}

		@Override
		public int getCount() {
			return mFLList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFLList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position, not from this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, caching its three views in a
			// ViewHolder tag; recycled rows reuse that tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.fl_main_item, null);
				holder = new ViewHolder();
				holder.moreknowledge_description = (TextView) convertView.findViewById(R.id.fl_title);
				holder.moreknowledge_content = (TextView) convertView.findViewById(R.id.fl_content);
				holder.morekonwledge_img = (ImageView) convertView.findViewById(R.id.fl_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewKnowledgeFLActivity f = mFLList.get(position);
			holder.moreknowledge_description.setText(f.getF_description());
			holder.moreknowledge_content.setText(f.getF_content());

			// Scans all drawable fields for one whose name equals the entry's image name, for
			// example taijiao matching a field named taijiao, and sets that resource id; with no
			// match, a recycled row keeps the image it showed before.
			for (Field field : fields) {
				if (f.getF_imgName().equals(field.getName())) {
					try {
						// For a static field, getInt ignores its argument and reads the resource
						// id.
						holder.morekonwledge_img.setImageResource(field.getInt(field));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView moreknowledge_description;
			public TextView moreknowledge_content;
			public ImageView morekonwledge_img;
		}
	}

	public boolean isUseAccount() {
		return false;
	}
}
