/*
 * Loads a list of entries from the server the first time this page becomes visible and shows each
 * entry's "f_title" as a row. Tapping a row stores that entry's JSON object on ToolApplication.app
 * and opens ToolMinjianActivity. MinjianLoadTask shows a loading dialog, posts to "GetMinjian" on
 * a background thread and keeps the reply in its result field. On the UI thread it then fills
 * items and sets the adapter. needsLoad turns false only once a list has been shown, so a failed
 * request is tried again the next time the page becomes visible.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生男生女的方法
 */
public class ToolMJFragment extends Fragment {
	
	private View rootView;
	
	private ListView listView;
	
	private JSONArray items;
	
	/**
	 * Stays true until a reply with error 0 and a "list" array has reached the adapter.
	 */
	private boolean needsLoad = true;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_mingjian_view, container, false);
		
		listView = (ListView) rootView.findViewById(R.id.getbaby_listview);
		listView.setDividerHeight(0);
		
		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Returning to the page after a successful load does nothing, because needsLoad is then
		// false.
		if(isVisibleToUser && needsLoad)
			loadData();
	}
	
	private void loadData(){
		// Without a network nothing is shown, not even a toast, and needsLoad stays true for the
		// next visit.
		if(AppUtils.isNetworkAvailable(getActivity()))
			new MinjianLoadTask().execute(new String[0]);
	}
	
	class MinjianLoadTask extends AsyncTask{
		
		private ApiClient client;
		private LoadingDialog dialog;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		private JSONObject result;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			client = new ApiClient(getActivity());
			dialog = AppUtils.showLoadingDialog(getActivity());
		}
	
		@Override
		protected Object doInBackground(Object... params) {
			return fetchList((String[]) params);
		}
		
		@Override
    	protected void onPostExecute(Object o) {
			showList((String) o);
    	}
		
		/**
		 * Posts an empty multipart body and always returns null; the reply reaches showList only
		 * through result, which stays null if any listed exception is thrown.
		 */
		protected String fetchList(String... args){
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				result = client.post("GetMinjian", entity);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * The dialog is dismissed first on every path; a null result shows nothing, and a non-zero
		 * "error" shows the server's "msg" text.
		 */
		protected void showList(String res){
			super.onPostExecute(res);
			AppUtils.dismissLoadingDialog(getActivity(), dialog);
			
			if(result!=null){
				if(result.optInt("error")!=0){
					AppUtils.showToast(getActivity(), result.optString("msg"));
				}else{
					// A reply without a "list" array sets no adapter and leaves needsLoad true.
					items = result.optJSONArray("list");
					if(items !=null){
						MinjianAdapter adapter = new MinjianAdapter();
						listView.setAdapter(adapter);
						needsLoad = false;
					}
				}
			}
				
		}
	}
	
	class MinjianViewHolder{
		TextView titleView;
	}
	
	class MinjianAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The adapter is created only after items is set to a non-null array.
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows read items directly by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MinjianViewHolder holder;
			if(convertView==null){
				holder = new MinjianViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.getbaby_list_item, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.minjian_title);
				convertView.setTag(holder);
			}else{
				holder = (MinjianViewHolder) convertView.getTag();
			}
			
			// obj is captured per bind, and the click listener is set again every time, so a
			// recycled row always opens the entry at its current position.
			final JSONObject obj = items.optJSONObject(position);
			holder.titleView.setText(obj.optString("f_title"));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToolApplication.app.setMinjian(obj);
					Intent intent = new Intent(getActivity(), ToolMinjianActivity.class);
					getActivity().startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		
	}
	
}
