/*
 * Shows the user's inbox as a paged pull-to-refresh list and opens a message thread when a row is
 * tapped. initView inflates the layout and calls initData, which wires the list listeners and
 * starts the first load. Refresh and load-more change the shared page and total fields, then call
 * getRefreshData. Each AsyncTask posts the saved session values with the page number, and on the
 * UI thread it stores the returned session values, rebuilds or extends inboxListArray and hands
 * off to parseData. FocusAdapter reads rows directly from inboxListArray, and every change to that
 * array happens in onPostExecute on the main thread.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.frame.BaseFragment;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInboxFragment  extends  BaseFragment {

	private XListView listView;

	/**
	 * page is the zero-based index of the last page requested, and total is the page count the
	 * server last reported. total starts at 1 so the first request for page 0 passes the check in
	 * doInBackground, because 0+1>1 is false.
	 */
	private int page=0;
	private int total=1;
	/**
	 * Stays true until the empty-state view is first shown. After that, empty results only hide
	 * the list and leave that view as it is.
	 */
	private boolean  isFirst;
	private JSONArray inboxListArray;
	private FocusAdapter  adapter;
	private LayoutInflater inflater;
	private Activity thisActivity;
	/**
	 * Start time of the last accepted refresh, used to ignore pulls that come within 5 seconds of
	 * it. strTimeLastResh is that time as text for the list header.
	 */
	private long   lastTime;
	private  String   strTimeLastResh;
	@Override
	public View initView(LayoutInflater inflater, Activity thisActivity,Bundle savedInstanceState)
	{
		isFirst=true; 
		this.thisActivity=thisActivity;
		this.inflater=inflater;
		page=0;
		view = inflater.inflate(R.layout.user_diary_list,null);
		// Called here rather than by the framework because it needs the view inflated just above.
		initData(new Bundle());
		return view;
	}


	@Override
	public void initData(Bundle savedInstanceState) {

		listView=(XListView) view.findViewById(R.id.musicdaily_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		lastTime=System.currentTimeMillis();
		strTimeLastResh=Utils.getStrTimeLastResh(lastTime);
		listView.setRefreshTime(strTimeLastResh);
		getRefreshData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				// The click id is used as the index, not the position. getItemId returns the
				// adapter's own position, so the id indexes inboxListArray even if the list puts
				// rows before the adapter's rows.
				JSONObject object = inboxListArray.optJSONObject((int)id);
				// optInt gives 0 when the field is missing, so "0" is sent in that case.
				intent.putExtra("mid",object.optInt("f_subject_id")+"");
				intent.putExtra("photourl",object.optString("f_sender_avatar"));
				intent.putExtra("type","inBox");
				intent.setClass(thisActivity,UserMsgBoxListActivity.class);
				thisActivity.startActivity(intent);
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() { 

				// Example: with a refresh accepted at t=0, a pull at t=3000 ms only stops the
				// spinner and sends nothing.
				if(System.currentTimeMillis()-lastTime<5000)
				{
					listView.stopRefresh();
					return;
				}

				// The header is set before lastTime is updated, so it shows when the previous
				// refresh happened.
				listView.setRefreshTime(strTimeLastResh);
				lastTime=System.currentTimeMillis();
				strTimeLastResh=Utils.getStrTimeLastResh(lastTime);
				// total 0 means the last response reported no messages; it is reset so the request
				// is still sent.
				if(total==0)
				{
					total=1;
				}
				// Going back to page 0 makes onPostExecute replace the array instead of appending
				// to it.
				page=0;
				getRefreshData();
			}

			@Override
			public void onLoadMore() {

				// Example: with total 3, pages 0 to 2 exist. At page 2 the check 2+1>=3 is true,
				// so a last-page dialog is shown and no request is sent.
				if(page+1>=total)
				{
					new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页").setNegativeButton("确定",	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
					listView.stopLoadMore();
					return;
				}
				// page is only advanced when a network is available. Otherwise the spinner stops
				// and the page stays unchanged.
				if(Utils.isNetWorkAvailable(thisActivity)){
					page++;
					Utils.printLog("p",page+"="+total);
					getRefreshData();
				}else{
					listView.stopLoadMore();
				}
			}
		});

	}

	private void getRefreshData() {

		new AsyncTask<Void, Void, Void>() {
			// Set in doInBackground and read in onPostExecute. AsyncTask runs the second after the
			// first has finished.
			public JSONArray newArray;
			public JSONObject jsonObject;
			// The page this request asks for, taken when the task is created.
			private final int requestPage=page;
			private int newTotal;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// A request past the known page count sends nothing. It leaves jsonObject null, so
				// onPostExecute handles it like a failed request.
				if(requestPage+1>total) return null;
				Transceiver  channel=new Transceiver();
				FormBody.Builder builder=channel.getFormBodyBuilder();
				try{

					DataSave   datasave=DataSave.getDataSave();
					builder.add("userid", datasave.Load_String("uid"));
					builder.add("sid", datasave.Load_String("sid"));
					builder.add("code", datasave.Load_String("code"));
					builder.add("btime", datasave.Load_String("btime"));

					builder.add("sid", datasave.Load_String("sid"));
					builder.add("page", requestPage+"");
					jsonObject = channel.getBbsJSONObject("GetInBox", builder);

				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
				// request failed: leave the list as it is
				if(jsonObject==null) return null;
				// Each response's total replaces the stored one in onPostExecute.
				newTotal=jsonObject.optInt("total");
				// When the reported total is 0, newArray stays null, so onPostExecute takes the
				// empty branch and stores total as 0.
				if(newTotal==0) return null;
				newArray=jsonObject.optJSONArray("list");
				// the response also carries session tokens, so only the list is logged
				Utils.printLog("in", String.valueOf(newArray));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Session values from any response with error 0 are saved, even one for an
				// outdated page, so the next request uses the newest ones.
				if(jsonObject!=null){
					if(jsonObject.optInt("error")==0){
						DataSave   datasave=DataSave.getDataSave();
						datasave.Save_String(jsonObject.optString("sid"), "sid");
						datasave.Save_String(jsonObject.optString("uid"), "uid");
						datasave.Save_String(jsonObject.optString("code"), "code");
						datasave.Save_String(jsonObject.optString("btime"), "btime");
					}else{
						Utils.showMessage(thisActivity,jsonObject.optString("msg"));
					}
				}
				// A result for a page other than the current one belongs to an older request.
				if(requestPage!=page) return;
				if(jsonObject!=null) total=newTotal;
				// A failed load-more takes the page back, so the same page is asked for again.
				else if(page>0) page--;

				// A new array is made only on a successful page-0 response, so a failed refresh
				// keeps the rows already shown.
				if(page==0 && jsonObject!=null)	inboxListArray=new JSONArray();
				if(newArray == null ||  newArray.length()<1){
					// the array may have just been replaced, so the attached list is told
					if(adapter!=null) adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
					// A failed load keeps the list shown, so it can be pulled again.
					if(jsonObject!=null && (inboxListArray==null || inboxListArray.length()<1)){
						if(isFirst){
							view.findViewById(R.id.musicdaily
							).setVisibility(View.VISIBLE);
							isFirst=false;
						}
						listView.setVisibility(View.INVISIBLE);
					}
					return;
				}

				if(total==0){
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setVisibility(View.INVISIBLE);
					return;
				}

				// Rows are appended in server order. On page 0 the array was just replaced, so
				// this fills it from empty.
				for (int i = 0; i < newArray.length(); i++) {
					try {
						inboxListArray.put(newArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				parseData();
			}
		}.execute();
	}

	/**
	 * Ends both spinners, shows the list and hides the empty-state view. On page 0 a new adapter
	 * is attached, which redraws the list from its first row. On later pages the existing adapter
	 * is told that the array has grown.
	 */
	private void parseData() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.musicdaily).setVisibility(View.GONE);
		if(page==0){
			adapter=new FocusAdapter();
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Serves rows from inboxListArray by index. getItem returns the position itself rather than
	 * the row object.
	 */
	public class FocusAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return inboxListArray.length();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row and ignores convertView, so visibility changed on one
			// row never carries over to another.
			View   view=inflater.inflate(R.layout.message_box_item, null);
			TextView   title=(TextView) view.findViewById(R.id.notification_title);
			TextView   commentnumber=(TextView) view.findViewById(R.id.unread_diary_count);
			MyCircleImageView  headPhoto=(MyCircleImageView) view.findViewById(R.id.notification_topic_icon);
			TextView   diaryDate=(TextView) view.findViewById(R.id.diary_date);

			JSONObject object=inboxListArray.optJSONObject(position);

			commentnumber.setText(object.optString("f_content"));
			title.setText(object.optString("f_sender_name"));

			diaryDate.setText(Utils.getStrTimeYear(object.optString("f_timefield")));
			if(!TextUtils.isEmpty(object.optString("f_sender_avatar"))){
				Utils.asyncImageLoad(object.optString("f_sender_avatar"), headPhoto, null, 0);
			}
			final ImageView   unreadImage=(ImageView) view.findViewById(R.id.unread_image_view);

			// Only a read flag of exactly 1 hides the unread marker. Any other value keeps the
			// visibility the layout gives it.
			if(object.optInt("f_read")==1){
				unreadImage.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Shows a notice when nothing has loaded. The null check covers calls made before the first
	 * successful response.
	 */
	@Override
	public void showMessage() {
		if(inboxListArray==null || inboxListArray.length()<1){
			Utils.showMessage(thisActivity, "您没有相关信息");
		}
	}

}
