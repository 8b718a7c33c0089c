/*
 * Shows a paged list of exchangeable gifts, two per row, in a pull-to-refresh XListView.
 * onCreateView requests page 0 with code 200, refresh re-requests page 0 with code 201, and
 * load-more advances the shared page counter and requests with code 202. Every request goes
 * through getData to "GetMusicGiftList" and returns in finishExecute: codes 200 and 201 replace
 * the adapter's array, and 202 appends to it. ListAdapter renders the flat JSONArray two entries
 * per row, and tapping a gift opens UserIntegralGiftDetailActivity with that gift's f_id.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.MusicApplication;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIntegralExchangeGiftFragment extends Fragment implements IbaybyTask.IbabyTaskListener{

	private XListView xlistview;
	/**
	 * Zero-based index of the last page requested; onLoadMore advances it before sending, and
	 * finishExecute rolls it back if that request returns error 1.
	 */
	private int page = 0;
	/**
	 * Page count from the last 200 or 201 response, compared against page + 1 to stop load-more;
	 * it stays 0 until the first such response.
	 */
	private int total = 0;
	private ListAdapter adapter;
	/**
	 * Kept so ListAdapter.getView can inflate row layouts.
	 */
	private LayoutInflater inflater;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View layout = inflater.inflate(R.layout.fragment_user_integral_exchange_gift,null);
		xlistview = (XListView) layout.findViewById(R.id.xListView);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
                // Refresh starts again from the first page, and its 201 response replaces the
                // whole list rather than appending.
                page = 0;
				getData(page, 201);
			}
			@Override
			public void onLoadMore() {
                // Example: total = 3 and page = 2 gives 3 >= 3, so the "last page" dialog shows
                // and no request is sent.
                if(page + 1>=total){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("已经达到最后一页");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    // Without this call the load-more footer would stay in its loading state,
                    // because no response will arrive to stop it.
                    xlistview.stopLoadMore();
                    return;
                }
                // page only advances when a request is actually sent, so an offline attempt leaves
                // the counter unchanged.
                if (Utils.isNetWorkAvailable(getActivity())) {
                    page++;
                    getData(page, 202);
                } else {
                    xlistview.stopLoadMore();
                }
			}
		});
		adapter = new ListAdapter();
		xlistview.setAdapter(adapter);
		// Initial load uses code 200, which finishExecute treats like a refresh by replacing the
		// data and reading total.
		getData(0, 200);
		return layout;
	}
	
	
	/**
	 * Posts the page number as a form field; reqcode is passed back to finishExecute unchanged,
	 * and that is how replace (200, 201) is told apart from append (202).
	 */
	private void getData(int page, int reqcode){
		FormBody.Builder params = new FormBody.Builder();
		params.add("page", page + "");
		IbaybyTask task = new IbaybyTask(getActivity(), "GetMusicGiftList", params, reqcode);
		task.showDialog(1);
		task.setListener(this);
		task.execute();
	}
	
	
	
	/**
	 * Makes the gift image square at half the screen width minus 30 density units. Example: sWidth
	 * 1080 and sDensity 3 give 540 - 90 = 450 px per side, plus 18 px margins on the left, right
	 * and top.
	 */
	private static void setImageParams(ImageView img){
		int width = (int) (MusicApplication.sWidth / 2 - 30 * MusicApplication.sDensity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
		params.leftMargin = (int)(MusicApplication.sDensity * 6);
		params.rightMargin = (int)(MusicApplication.sDensity * 6);
		params.topMargin = (int)(MusicApplication.sDensity * 6); 
		
		img.setLayoutParams(params);
	}
	
	@Override
	public void finishExecute(JSONObject data, int reqcode) {
		// Both indicators are stopped on every response, because the request code alone does not
		// tell which gesture is pending.
		xlistview.stopLoadMore();
		xlistview.stopRefresh();
		int error = data.optInt("error");
        // Error 1 shows the server's msg. For a load-more it also undoes the page++ from
        // onLoadMore, so the next attempt fetches the same page again.
        if (error == 1) {
            Utils.showMessageToast(getActivity(), data.optString("msg"));
            if (reqcode == 202) {
                page--;
            }
            return;
        }
		switch (reqcode) {
		case 200:
			if (error == 0) {
				// total is re-read on every replace, so the load-more limit follows the latest
				// first-page response.
				total = data.optInt("total");
				JSONArray jsonarray = data.optJSONArray("list");
				adapter.setData(jsonarray);
				adapter.notifyDataSetChanged();
			}
			break;
		case 201:
			if (error == 0) {
				total = data.optInt("total");
				JSONArray jsonarray = data.optJSONArray("list");
				adapter.setData(jsonarray);
				adapter.notifyDataSetChanged();
			}
			break;
		// Appends the new page after the rows already held. Unlike 200 and 201 there is no error
		// == 0 check here, so any error value other than 1 still appends.
		case 202:
			JSONArray jsonarray = data.optJSONArray("list");
			JSONArray aaa = Utils.joinJSONArray(adapter.getData(), jsonarray);
			adapter.setData(aaa);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adapter over one flat array of gift objects, where list row n shows entries 2n (left) and 2n
	 * + 1 (right).
	 */
	public class ListAdapter extends BaseAdapter{
		
		/**
		 * Starts empty so getCount is 0 before the first response; setData can store null when a
		 * response lacks "list", and getCount treats that as empty.
		 */
		public JSONArray jsonArr = new JSONArray();
		
		private ListAdapter(){
		}
		
		public void setData(JSONArray jsonarray){
			jsonArr = jsonarray;
		}
		
		public JSONArray getData(){
			return jsonArr;
		}
		
		@Override
		public int getCount() {
			if (jsonArr == null || jsonArr.length() == 0) {
				return 0;
			} else {
				return (jsonArr.length() / 2) + (jsonArr.length() % 2);
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows read from jsonArr directly, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			ViewHolder viewholder=null;
			int finalposition = position;
			// A new row caches its subviews in a ViewHolder tag; a recycled row reuses that
			// holder, so every field must be set again below.
			if(convertView == null){
				viewholder = new ViewHolder();
				view = inflater.inflate(R.layout.item_user_integral_exchange_gift,null);
				viewholder.view2=view.findViewById(R.id.line1);
				viewholder.left = view.findViewById(R.id.item_left);
				viewholder.right = view.findViewById(R.id.item_right);
				viewholder.img_gift = (ImageView)view.findViewById(R.id.img_gift);
				viewholder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				viewholder.tv_integral = (TextView) view.findViewById(R.id.tv_integral_weiba_detail_gift_list);
				viewholder.tv_flower = (TextView) view.findViewById(R.id.tv_flower_weiba_detail_gift_list);
				viewholder.tv_storage = (TextView) view.findViewById(R.id.tv_storage);
				viewholder.img_gift2 = (ImageView)view.findViewById(R.id.img_gift2);
				viewholder.tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
				viewholder.tv_integral2 = (TextView) view.findViewById(R.id.tv_integral_weiba_detail_gift_list2);
				viewholder.tv_flower2 = (TextView) view.findViewById(R.id.tv_flower_weiba_detail_gift_list2);
				viewholder.tv_storage2 = (TextView) view.findViewById(R.id.tv_storage2);
				viewholder.Bottomline=view.findViewById(R.id.Bottomline);
				view.setTag(viewholder);

			}else{
				view = convertView;
				viewholder=(ViewHolder) view.getTag();
			}
			// Each row shows two gifts; an odd last item fills the row alone
			if (jsonArr.length() % 2 == 0 || jsonArr.length() > (2 * position) + 1){
					
					
					// The full-row branch runs when the length is even or an entry exists at 2 *
					// position + 1. Example: with 5 gifts, row 1 checks 5 > 3 and shows two gifts,
					// while row 2 checks 5 > 5 and falls to the single-gift branch.
					try {
					Utils.asyncImageLoad(jsonArr.getJSONObject(finalposition*2).optString("f_picurl"), viewholder.img_gift, null, 0);
					
					setImageParams(viewholder.img_gift);
					// Listeners are reassigned on every bind because rows are recycled; each
					// listener captures finalposition, so a tap opens the gift currently shown.
					viewholder.left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(), UserIntegralGiftDetailActivity.class);
							try {
								i.putExtra("id", jsonArr.getJSONObject(finalposition*2).optString("f_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(i);
						}
					});
					viewholder.tv_name.setText(jsonArr
							.getJSONObject(finalposition*2 ).optString("f_name"));
					viewholder.tv_integral.setText(Html.fromHtml("所需积分："
							+ "<font color='#f26685'>"
							+ jsonArr
									.getJSONObject(finalposition*2 ).optString(
											"f_fortune") + "</font>分"));
					
					// f_is_deduct "1" labels f_prestige as deducted and "0" labels it as a limit;
					// any other value leaves tv_flower with whatever text the recycled row last
					// had.
					if(jsonArr.getJSONObject(finalposition*2 ).optString("f_is_deduct").equals("1")){
						viewholder.tv_flower.setText(Html.fromHtml("扣除小红花："
								+ "<font color='#f26685'>"
								+ jsonArr
										.getJSONObject(finalposition*2 ).optString(
												"f_prestige") + "</font>朵"));
					}
					if(jsonArr.getJSONObject(finalposition*2 ).optString("f_is_deduct").equals("0")){
						viewholder.tv_flower.setText(Html.fromHtml("限制小红花："
								+ "<font color='#f26685'>"
								+ jsonArr
										.getJSONObject(finalposition*2 ).optString(
												"f_prestige") + "</font>朵"));
					}
					viewholder.tv_storage.setText(Html.fromHtml("剩余数量："
							+ "<font color='#f26685'>"
							+ jsonArr
									.getJSONObject(finalposition*2).optString(
											"f_storage") + "</font>个"));
					
						// The right cell binds entry 2 * position + 1, which the branch condition
						// guarantees exists.
						setImageParams(viewholder.img_gift2);

						Utils.asyncImageLoad(jsonArr.getJSONObject((finalposition*2 ) + 1).optString("f_picurl"), viewholder.img_gift2, null, 0);
						viewholder.right.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(), UserIntegralGiftDetailActivity.class);
								try {
									i.putExtra("id", jsonArr.getJSONObject((finalposition*2 ) + 1).optString("f_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(i);
							}
						});
						viewholder.tv_name2.setText(jsonArr
								.getJSONObject((finalposition*2) + 1).optString("f_name"));
						viewholder.tv_integral2.setText(Html.fromHtml("所需积分："
								+ "<font color='#f26685'>"
								+ jsonArr.getJSONObject((position*2) + 1)
										.optString("f_fortune") + "</font>分"));
						if(jsonArr.getJSONObject((finalposition*2) + 1).optString("f_is_deduct").equals("1")){
							viewholder.tv_flower2.setText(Html.fromHtml("扣除小红花："
									+ "<font color='#f26685'>"
									+ jsonArr
											.getJSONObject((position*2) + 1 ).optString(
													"f_prestige") + "</font>朵"));
						}
						if(jsonArr.getJSONObject((finalposition*2) + 1).optString("f_is_deduct").equals("0")){
							viewholder.tv_flower2.setText(Html.fromHtml("限制小红花："
									+ "<font color='#f26685'>"
									+ jsonArr
											.getJSONObject((position*2) + 1 ).optString(
													"f_prestige") + "</font>朵"));
						}
						viewholder.tv_storage2.setText(Html.fromHtml("剩余数量："
								+ "<font color='#f26685'>"
								+ jsonArr.getJSONObject((position*2) + 1)
										.optString("f_storage") + "</font>个"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
						// A recycled row may come from a single-gift row that hid these views, so
						// they are made visible again here.
						viewholder.view2.setVisibility(View.VISIBLE);
						viewholder.right.setVisibility(View.VISIBLE);
						
						// The bottom line only shows under the row that holds the final entry.
						// Example: 6 gifts, row 2 gives 5 == 5, so it is visible; earlier rows
						// hide it.
						if((2 * position) + 1 == jsonArr.length() - 1){
							viewholder.Bottomline.setVisibility(View.VISIBLE);
						}else{
							viewholder.Bottomline.setVisibility(View.GONE);
						}
						
			}else{
					try {
					// A lone last gift: the right cell becomes INVISIBLE, which keeps its layout
					// space, while the divider view2 is removed with GONE.
					viewholder.Bottomline.setVisibility(View.VISIBLE);
					viewholder.right.setVisibility(View.INVISIBLE);
					viewholder.view2.setVisibility(View.GONE);
					setImageParams(viewholder.img_gift);
						Utils.asyncImageLoad(jsonArr.getJSONObject(finalposition*2).optString("f_picurl"), viewholder.img_gift, null, 0);	
					
					
					viewholder.left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(), UserIntegralGiftDetailActivity.class);
							try {
								i.putExtra("id", jsonArr.getJSONObject(finalposition*2).optString("f_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(i);
						}
					});
					viewholder.tv_name.setText(jsonArr
							.getJSONObject(finalposition*2 ).optString("f_name"));
					viewholder.tv_integral.setText(Html.fromHtml("所需积分："
							+ "<font color='#f26685'>"
							+ jsonArr
									.getJSONObject(finalposition*2).optString(
											"f_fortune") + "</font>分"));
					
					if(jsonArr.getJSONObject(finalposition*2).optString("f_is_deduct").equals("1")){
						viewholder.tv_flower.setText(Html.fromHtml("扣除小红花："
								+ "<font color='#f26685'>"
								+ jsonArr
										.getJSONObject(finalposition*2 ).optString(
												"f_prestige") + "</font>朵"));
					}
					if(jsonArr.getJSONObject(finalposition*2 ).optString("f_is_deduct").equals("0")){
						viewholder.tv_flower.setText(Html.fromHtml("限制小红花："
								+ "<font color='#f26685'>"
								+ jsonArr
										.getJSONObject(finalposition*2 ).optString(
												"f_prestige") + "</font>朵"));
					}
					viewholder.tv_storage.setText(Html.fromHtml("剩余数量："
							+ "<font color='#f26685'>"
							+ jsonArr
									.getJSONObject(finalposition*2).optString(
											"f_storage") + "</font>个"));
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}
						// Re-tags the same holder; the view already carries it from creation or
						// recycling.
						view.setTag(viewholder);
			
		
			return view;
		}
		
		
	}
	/**
	 * Cached views of one row: unsuffixed fields belong to the left gift and "2" fields to the
	 * right, while view2 and Bottomline are separators toggled per row.
	 */
	public class ViewHolder{
		public View left;
		public View right;
		public ImageView img_gift;
		public TextView tv_name;
		public TextView tv_integral;
		public TextView tv_flower;
		public TextView tv_storage;
		public ImageView img_gift2;
		public TextView tv_name2;
		public TextView tv_integral2;
		public TextView tv_flower2;
		public TextView tv_storage2;
		public View view2;
		public View Bottomline;
	}
	
}
