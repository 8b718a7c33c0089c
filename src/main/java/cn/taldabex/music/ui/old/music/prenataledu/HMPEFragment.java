/*
 * Shows a pull-to-refresh list of articles fetched with the "GetSGTaijiaoList" request, and opens
 * HMPEStep with the tapped item's f_id. A refresh sends p=0 and finishExecute replaces arrArticles
 * and total with the response. A load-more sends the next page number, and loadmoreExecute appends
 * that page's items. The fields page and total are shared by these paths: getLoadMoreData moves
 * page forward, and every failed or refused load-more moves it back.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMPEFragment extends Fragment implements XListView.IXListViewListener,IbaybyTask.IbabyTaskListener,IbaybyTask.LoadMoreDataListener {

	private String type;
	private XListView xlistview;
	private HMPEAdapter adapter;
	private String typeid;
	private JSONArray arrArticles;
	private DataSave dataSave;
	private long lastTime;
	private String strTimeLastResh;
	private JSONArray moreArrArticles;
	private int total=1;
	private int page=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.library_edu_fragment, container,false);
		xlistview=(XListView) view.findViewById(R.id.xlistview);
		initListView(xlistview);
		
		
		dataSave = DataSave.getDataSave();
        Bundle bundle = getArguments();
        // The arguments must carry "type" and "typeid".
        type = bundle.getString("type");
        typeid = bundle.getString("typeid");
        getRefreshData(typeid,0);// 获取第一次数据
		
		// Starts empty so the list shows no rows until a response hands the adapter a real array
		// through setData.
		arrArticles=new JSONArray();
		adapter=new HMPEAdapter(arrArticles);
		xlistview.setAdapter(adapter);
		return view;
	}
	private void initListView(XListView listView) {
		xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);
        // lastTime starts at creation time, so onRefresh ignores a pull that comes within 5
        // seconds of the fragment being built.
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        xlistview.setRefreshTime(strTimeLastResh);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent=new Intent(getActivity(),HMPEStep.class);
				// 减去列表头部的位置
				position =position-1;
				// After removing the header, a tap on the header gives -1 and a tap on the footer
				// gives arrArticles.length(). Both are out of range, so they open nothing.
				if(position<0||position>=arrArticles.length()){
					return;
				}
				try {
					arrArticles.toString();
					arrArticles.length();
					JSONObject tempJson = (JSONObject) arrArticles.get(position);
					// Read by HMPEStep.onLoader as the "aid" extra. If the JSONException is
					// caught, the activity still starts, but without an aid.
					mIntent.putExtra("aid",tempJson.optString("f_id") );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getActivity().startActivity(mIntent);
			}
        	
        });
	}

	@Override
	public void loadmoreExecute(JSONObject json) {
		xlistview.stopLoadMore();
		// A non-zero error undoes the page++ done in getLoadMoreData, so the next load-more asks
		// for the same page again.
		if(json.optInt("error")==0){
    		moreArrArticles=new JSONArray();
    		try {
				// Builds the merged list of old items followed by the new page. If the response
				// has no arrArticles array, the page number is rolled back and the list is left
				// unchanged.
				moreArrArticles=Utils.joinJSONArray(arrArticles, json.getJSONArray("arrArticles"));
			} catch (JSONException e) {
				e.printStackTrace();
				page--;
				return;
			}
    		// Copies the merged items into a fresh arrArticles so item clicks can index the new
    		// rows. The adapter is given moreArrArticles itself, so the two hold separate arrays
    		// with the same contents.
    		arrArticles=new JSONArray();
    		for (int j = 0; j < moreArrArticles.length(); j++) {
				try {
					arrArticles.put(j, moreArrArticles.get(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    		adapter.setData(moreArrArticles);
            adapter.notifyDataSetChanged();
    	}else{
    		page--;
    	}
	}
	@Override
	public void finishExecute(JSONObject json, int outStatus) {
		xlistview.stopRefresh();
        xlistview.stopLoadMore();
		if(json.optInt("error")==0){
            // total limits getLoadMoreData. If the response has no "total" key, optInt yields 0,
            // and every later load-more is refused.
            total=json.optInt("total");
            try {
				// A refresh replaces the list rather than appending to it, and arrArticles and the
				// adapter then share this one array instance.
				arrArticles=json.getJSONArray("arrArticles");
				if(arrArticles!=null){
					adapter.setData(arrArticles);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
		}
	}
	@Override
	public void onRefresh() {
		// Pulls less than 5000 ms after the last accepted refresh only close the spinner, and no
		// request is sent.
		if (System.currentTimeMillis() - lastTime < 5000) {
            xlistview.stopRefresh();
            return;
        }
        // The header shows the time of the previous refresh before lastTime is moved to now.
        xlistview.setRefreshTime(strTimeLastResh);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        // Resetting page lets later load-mores start again from page 1.
        page=0;
        getRefreshData(typeid,0);  
	}
	@Override
	public void onLoadMore() {
		getLoadMoreData(typeid);
	}
	private void getRefreshData(String typeid, int page) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("p", ""+page);
		// When type equals "全部", no catid is sent.
		if(!"全部".equals(type)){
			params.add("catid",""+typeid);
		}
		IbaybyTask mTask = new IbaybyTask(getActivity(), "GetSGTaijiaoList", params,0);
        mTask.showDialog(1);
        mTask.setURL("music");
        // Refresh requests use data type 100, while load-more requests use 101.
        mTask.setDataType(100);
        mTask.setListener(this);
        mTask.setLoadmoreListener(this);
        mTask.execute();
	}
	private void getLoadMoreData(String typeid) {
		// page++ is undone when the request is refused. With total=3, load-more requests p=1, then
		// p=2, then stops at the third try, leaving page=2.
		if(page++ +2>total){
			new AlertDialog.Builder(getActivity()).setMessage("已经达到最后一页").setNegativeButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			page--;
			xlistview.stopLoadMore();
    		return;
    	}
		FormBody.Builder params = new FormBody.Builder();
		// Sends the page value after the post-increment in the check above, for example 1 on the
		// first load-more after a refresh.
		params.add("p", ""+page);
		if(!"全部".equals(type)){
			params.add("catid",""+typeid);
		}
		IbaybyTask mTask = new IbaybyTask(getActivity(), "GetSGTaijiaoList", params,0);
	    mTask.showDialog(1);
	    mTask.setURL("music");
	    mTask.setDataType(101);
	    mTask.setListener(this);
	    mTask.setLoadmoreListener(this);
	    mTask.execute();
	}
	/**
	 * Holds one row's views, stored as the row's tag, so getView looks each view up only once per
	 * inflated row.
	 */
	public class ViewHolder{
		TextView tv_topic_content;//标题
		TextView tv_topic_f_reviews;//评论数
		TextView tv_topic_f_likes;//喜欢数
		ImageView img_photo;//图片
		TextView tv_step;//步骤
	}
	/**
	 * Reads whatever array setData last gave it. Callers must call notifyDataSetChanged after
	 * setData for the list to redraw.
	 */
	public class HMPEAdapter extends BaseAdapter{

		public JSONArray arr;
		public  HMPEAdapter(JSONArray arr){
			this.arr=arr;
		}
		@Override
		public int getCount() {
			
			return this.arr.length();
		}

		@Override
		public Object getItem(int arg0) {
			try {
				// Returns null when the index is outside arr.
				return this.arr.get(arg0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View conView, ViewGroup arg2) {
			ViewHolder mHolder = null;
			if(conView==null){
				conView=LayoutInflater.from(getActivity()).inflate(R.layout.pchm_know_taijiao_list_item, null);
				mHolder=new ViewHolder();
				mHolder.tv_topic_content=(TextView) conView.findViewById(R.id.tv_topic_content);
				mHolder.tv_topic_f_reviews=(TextView) conView.findViewById(R.id.tv_topic_f_reviews);
				mHolder.tv_topic_f_likes=(TextView) conView.findViewById(R.id.tv_topic_f_likes);
				mHolder.img_photo=(ImageView) conView.findViewById(R.id.img_photo);
				mHolder.tv_step=(TextView) conView.findViewById(R.id.tv_step);
				conView.setTag(mHolder);
			}else{
				mHolder =(ViewHolder) conView.getTag();
			}
			try {
				mHolder.tv_topic_content.setText(arr.getJSONObject(arg0).optString("f_title"));
		        mHolder.tv_topic_f_reviews.setText(" "+arr.getJSONObject(arg0).optString("f_reviews"));
		        mHolder.tv_topic_f_likes.setText(" " +arr.getJSONObject(arg0).optString("f_likes"));
		        mHolder.tv_step.setText(" " +arr.getJSONObject(arg0).optString("f_step"));
		    	// When the saved "isWifi" value is 1 and the device is not on Wi-Fi, the row shows
		    	// the default picture instead of loading one. The default picture is also used
		    	// when f_picurl is empty.
		    	int netState=dataSave.Load_Int("isWifi");
				if(!Utils.isWifi(getActivity())&&netState==1){
					mHolder.img_photo.setImageResource(R.drawable.fpdefault);
				}else{
					if(!TextUtils.isEmpty(arr.getJSONObject(arg0).optString("f_picurl"))){
						Utils.asyncImageLoad(arr.getJSONObject(arg0).optString("f_picurl"), mHolder.img_photo, null,1);
					}else{
						mHolder.img_photo.setImageResource(R.drawable.fpdefault);
					}
				}
		        
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return conView;
		}
        public void setData(JSONArray data) {
            this.arr = data;
        }
	}
}
