/*
 * Builds a year, month and day picker from an inflated layout whose three ListViews are fed by
 * inner adapters. Each scroll listener turns its list's first visible position into a chosen value
 * in the shared fields nYear, nMonth and nDay. It then refreshes the adapters so the chosen row is
 * redrawn highlighted. DayAdapter.getCount recomputes the day list's length from nMonth and nYear
 * and stores it in nMonthCount. Tapping the confirm view hides the picker and passes the three
 * values to the OnConfirmListener.
 */
package cn.taldabex.framework.library.widget.NXHDatePicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class DatePicker extends LinearLayout {
	private LinearLayout mContainer;
	private ListView lVYear, lVMonth, lVDay;
	private LinearLayout mLL;
	private BaseAdapter yearAdapter,monthAdapter,dayAdapter;
	/**
	 * The chosen values are written only by the scroll listeners. nMonthCount holds the current
	 * month's length and stays 30 until DayAdapter.getCount sets it.
	 */
	private int nYear,nMonth,nDay,nMonthCount = 30;

	private Context mContext;

	private OnConfirmListener onConfirmListener;

	public void initView(Context context) {
		// Kept so the click listener can hide the picker itself, since this inside the anonymous
		// listener means the listener.
		mLL = this;

		 DatePicker.LayoutParams params = new DatePicker.LayoutParams(
		 LayoutParams.FILL_PARENT,
		 LayoutParams.FILL_PARENT);

		// The layout is inflated without a parent, so the fill-parent params passed to addView
		// decide its size.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.date_dialog, null);
		addView(mContainer, params);

		TextView  confirm = (TextView) mContainer.findViewById(R.id.fin);
		lVYear = (ListView) mContainer.findViewById(R.id.wv_year);
		lVMonth = (ListView) mContainer.findViewById(R.id.wv_month);
		lVDay = (ListView) mContainer.findViewById(R.id.wv_day);
		yearAdapter = new YearAdapter();
		monthAdapter = new MonthAdapter();
		dayAdapter = new DayAdapter();
		
		lVYear.setAdapter(yearAdapter);
		lVMonth.setAdapter(monthAdapter);
		lVDay.setAdapter(dayAdapter);
		
		lVYear.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                        
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                                 int visibleItemCount, int totalItemCount) {  
            	if(firstVisibleItem == 0){
            		lVYear.setSelection(0);
            	}
            	// The chosen year is in the row just below the first visible one: first visible 0
            	// gives row 1, which is 1961, and 58 gives 2019. At 60 that slot would hold blank
            	// row 61, so the value is clamped to row 60, which is 2020.
            	if(firstVisibleItem == 60){
            		nYear = firstVisibleItem + 1960;
            	}else{
            		nYear = firstVisibleItem + 1960 +1;
            	}
            	 yearAdapter.notifyDataSetChanged();
            	 // The day list is refreshed too, because February's length depends on the year.
            	 dayAdapter .notifyDataSetChanged();
            }  
		});
		
		lVMonth.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                        
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                                 int visibleItemCount, int totalItemCount) {  
            	if(firstVisibleItem == 0){
            		lVMonth.setSelection(0);
            	} 
            	
            	// Same rule as the year list: first visible 0 gives month 1, and 12, where blank
            	// row 13 would sit, is clamped to 12.
            	if(firstVisibleItem == 12){
            		nMonth = firstVisibleItem;
            	}else{
            		nMonth = firstVisibleItem + 1;
            	}
            	
            	 monthAdapter.notifyDataSetChanged();
            	 // A new month changes the day count, so the day adapter must recount.
            	 dayAdapter.notifyDataSetChanged();
            }  
		});
		
		lVDay.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                        
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                                 int visibleItemCount, int totalItemCount) {  
            	if(firstVisibleItem == 0){
            		lVDay.setSelection(0);
            	}
            	// Clamped at nMonthCount, the last real day: in a 30-day month, first visible 29
            	// and 30 both give day 30.
            	if(firstVisibleItem == nMonthCount){
            		nDay = firstVisibleItem;
            	}else{
            		nDay = firstVisibleItem + 1;
            	}
            	 dayAdapter.notifyDataSetChanged();
            }  
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLL.setVisibility(View.GONE);
				// There is no null check, so setOnConfirmListener must be called before confirm is
				// tapped. The values passed are whatever scrolling last set.
				onConfirmListener.onConfirm(nYear, nMonth, nDay);
			}
		});

	}
	
	public void setOnConfirmListener(OnConfirmListener onConfirmListener){
		this.onConfirmListener = onConfirmListener;
	}

	public DatePicker(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}
	
    /**
     * Fifteen rows: blank row 0 on top, months 1 to 12 at their own positions, then blank rows 13
     * and 14, so month 12 can reach the slot under the first visible row.
     */
    public class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(mContext, R.layout.date_item, null);
			LinearLayout right = (LinearLayout) view
					.findViewById(R.id.left);
			LinearLayout left = (LinearLayout) view.findViewById(R.id.right);
			TextView content = (TextView) view
					.findViewById(R.id.content_txt);
			TextView unit = (TextView) view.findViewById(R.id.unit_txt);

			// padding rows stay blank
			if (position == 0 || position == 13 || position ==14) {
				content.setText("");
				return view;
			}
			content.setText(position + "");

			// Each call inflates a fresh view, so every row sets its own color and unit. The row
			// equal to nMonth shows both side views, the highlight color and the month unit.
			if (nMonth == position) {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
				content.setTextColor(Color.parseColor("#f26685"));
				unit.setText("月");
			}else{
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				content.setTextColor(Color.parseColor("#555555"));
				unit.setText("");
			}
			return view;
		}
	}
    
      /**
       * Sixty-three rows: position p shows year 1960 + p for p from 1 to 60, which is 1961 to
       * 2020, with blank rows 0, 61 and 62.
       */
      public class YearAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 63;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(mContext, R.layout.date_item, null);
			LinearLayout right = (LinearLayout) view
					.findViewById(R.id.left);
			LinearLayout left = (LinearLayout) view.findViewById(R.id.right);
			TextView content = (TextView) view
					.findViewById(R.id.content_txt);
			TextView unit = (TextView) view.findViewById(R.id.unit_txt);

			// padding rows stay blank
			if (position == 0 || position ==61 || position ==62) {
				content.setText("");
				return view;
			}
			content.setText((1960+position) + "");

			if (nYear == (1960+position)) {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
				content.setTextColor(Color.parseColor("#f26685"));
				unit.setText("年");
			}else{
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				content.setTextColor(Color.parseColor("#555555"));
				unit.setText("");
			}
			return view;
		}
	}
    
	/**
	 * The row count is the month length plus three padding rows. February 2000 is a leap year
	 * (divisible by 400), giving 29 + 3 = 32 rows, while February 2001 gives 28 + 3 = 31.
	 */
	public class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The getCount call also writes nMonthCount, which getView and the day scroll listener
			// read. Both depend on the count being refreshed after nMonth or nYear changes.
			if(nMonth==1) {
				nMonthCount = 31;
			} else if (nMonth==2) {
				if ((nYear % 4 == 0 && nYear % 100 != 0) || nYear % 400 == 0) {
					nMonthCount = 29;
				} else {
					nMonthCount = 28;
				}
			}  else if (nMonth==3) {
				nMonthCount = 31;
			} else if (nMonth==4) {
				nMonthCount = 30;
			} else if (nMonth==5) {
				nMonthCount = 31;
			} else if (nMonth==6) {
				nMonthCount = 30;
			} else if (nMonth==7) {
				nMonthCount = 31;
			} else if (nMonth==8) {
				nMonthCount = 31;
			} else if (nMonth==9) {
				nMonthCount = 30;
			} else if (nMonth==10) {
				nMonthCount = 31;
			} else if (nMonth==11) {
				nMonthCount = 30;
			} else if (nMonth==12) {
				nMonthCount = 31;
			} else{
				// The value nMonth 0, before any month scroll sets it, falls into this branch and
				// gets 30 days.
				nMonthCount = 30;
			}
			return nMonthCount +3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(mContext, R.layout.date_item, null);
			LinearLayout right = (LinearLayout) view
					.findViewById(R.id.left);
			LinearLayout left = (LinearLayout) view.findViewById(R.id.right);
			TextView content = (TextView) view
					.findViewById(R.id.content_txt);
			TextView unit = (TextView) view.findViewById(R.id.unit_txt);

			// padding rows stay blank
			if (position == 0 || position ==nMonthCount + 1 || position ==nMonthCount+2) {
				content.setText("");
				return view;
			}
			content.setText(position + "");

			if (nDay == position) {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
				content.setTextColor(Color.parseColor("#f26685"));
				unit.setText("日");
			}else{
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				content.setTextColor(Color.parseColor("#555555"));
				unit.setText("");
			}
			return view;
		}
	}

}
