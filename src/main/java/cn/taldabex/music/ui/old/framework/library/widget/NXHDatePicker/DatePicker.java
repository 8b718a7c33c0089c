/*
 * A deprecated three-column date picker in which year, month and day each sit in a ListView. Each
 * adapter pads its list with one blank row above and two below, so the row just under the top edge
 * is the selection. Each column's scroll listener turns its first visible position into nYear,
 * nMonth or nDay and asks the adapters to redraw, which moves the highlight. Year and month
 * changes also refresh the day column so its length follows the month. Tapping the confirm button
 * hides the picker and passes the three values to the listener, which setOnConfirmListener must
 * supply before that tap.
 */
package cn.taldabex.music.ui.old.framework.library.widget.NXHDatePicker;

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

import cn.taldabex.music.R;

@Deprecated
public class DatePicker extends LinearLayout {
    private Context mContext;

    private LinearLayout mContainer;
    /**
     * Holds this so the anonymous click listener can hide the picker.
     */
    private LinearLayout mLL;

    private ListView lVYear;
    private ListView lVMonth;
    private ListView lVDay;

    private BaseAdapter yearAdapter;
    private BaseAdapter monthAdapter;
    private BaseAdapter dayAdapter;

    /**
     * The current selection, with nMonth and nDay 1-based; each stays 0 until its column's scroll
     * listener first runs.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    /**
     * Day count of the selected month, recomputed by DayAdapter.getCount and read by the day
     * scroll listener and getView to place the trailing blank rows; it is 30 until the first
     * getCount.
     */
    private int nMonthCount = 30;

    private OnConfirmListener onConfirmListener;

    public DatePicker(Context context) {
        super(context);
        this.mContext = context;
        this.initView(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initView(context);
    }

    public void initView(Context c) {
        mLL = this;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated without a parent, so its size comes from the params passed to addView below.
        mContainer = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.dialog_date_picker, null);
        addView(mContainer, params);

        TextView btnPicker = (TextView) mContainer.findViewById(R.id.btnPicker);
        lVYear = (ListView) mContainer.findViewById(R.id.lVYear);
        lVMonth = (ListView) mContainer.findViewById(R.id.lVmonth);
        lVDay = (ListView) mContainer.findViewById(R.id.lVDay);

        yearAdapter = new YearAdapter();
        monthAdapter = new MonthAdapter();
        dayAdapter = new DayAdapter();

        lVYear.setAdapter(yearAdapter);
        lVMonth.setAdapter(monthAdapter);
        lVDay.setAdapter(dayAdapter);

        // The selected value is derived from the first visible row (the row below the blank padding row)
        lVYear.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Snaps the list back to its first row whenever the top blank row is in view.
                if (firstVisibleItem == 0) {
                    lVYear.setSelection(0);
                }
                // Row f shows year f+1960 and the pick is the row below it, hence f+1961: first
                // visible 0 gives 1961. At 60 the last year row (2020) is already on top with only
                // blank rows below, so that row itself is taken.
                if (firstVisibleItem == 60) {
                    nYear = firstVisibleItem + 1960;
                } else {
                    nYear = firstVisibleItem + 1961;
                }
                // February's length depends on the year, so the day column is refreshed too, and
                // its getCount then recomputes nMonthCount.
                yearAdapter.notifyDataSetChanged();
                dayAdapter.notifyDataSetChanged();
            }
        });

        lVMonth.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    lVMonth.setSelection(0);
                }
                // Same rule as years with no offset: first visible 3 picks month 4, and at 12
                // December is the top row and is kept.
                if (firstVisibleItem == 12) {
                    nMonth = firstVisibleItem;
                } else {
                    nMonth = firstVisibleItem + 1;
                }
                monthAdapter.notifyDataSetChanged();
                dayAdapter.notifyDataSetChanged();
            }
        });

        lVDay.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    lVDay.setSelection(0);
                }
                // First visible f picks day f+1; when f equals the month's length the last day is
                // on top and is kept, e.g. 31 in a 31-day month.
                if (firstVisibleItem == nMonthCount) {
                    nDay = firstVisibleItem;
                } else {
                    nDay = firstVisibleItem + 1;
                }
                dayAdapter.notifyDataSetChanged();
            }
        });

        btnPicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the whole picker before reporting; the values are whatever the last scroll
                // events left, possibly 0 if a column never scrolled.
                mLL.setVisibility(View.GONE);

                onConfirmListener.onConfirm(nYear, nMonth, nDay);
            }
        });

    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * 63 rows: blank row 0, years 1961 to 2020 in rows 1 to 60, blank rows 61 and 62.
     */
    public class YearAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 63;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A new row is inflated on every call, so blank rows, which set only their text, keep
            // the item layout's own line visibility, color and unit.
            View view = View.inflate(mContext, R.layout.item_picker, null);

            LinearLayout line_top = (LinearLayout) view.findViewById(R.id.line_top);
            LinearLayout line_bottom = (LinearLayout) view.findViewById(R.id.line_bottom);

            TextView number = (TextView) view.findViewById(R.id.number);
            TextView unit = (TextView) view.findViewById(R.id.unit);

            // First and last two rows are blank padding
            if (arg0 == 0 || arg0 == 61 || arg0 == 62) {
                number.setText("");
            } else {
                int nYear = arg0 + 1960;
                number.setText(nYear + "");

                // Only the selected year gets the top and bottom lines, the highlight color and
                // the year unit; other rows clear them.
                if (DatePicker.this.nYear == nYear) {
                    line_top.setVisibility(VISIBLE);
                    line_bottom.setVisibility(VISIBLE);
                    number.setTextColor(Color.parseColor("#f26685"));
                    unit.setText("年");
                } else {
                    line_top.setVisibility(GONE);
                    line_bottom.setVisibility(GONE);
                    number.setTextColor(Color.parseColor("#555555"));
                    unit.setText("");
                }
            }

            return view;

        }

    }

    /**
     * 15 rows: blank row 0, months 1 to 12 in rows 1 to 12, blank rows 13 and 14, so a row index
     * equals its month number.
     */
    public class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 15;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = View.inflate(mContext, R.layout.item_picker, null);

            LinearLayout line_top = (LinearLayout) view.findViewById(R.id.line_top);
            LinearLayout line_bottom = (LinearLayout) view.findViewById(R.id.line_bottom);

            TextView number = (TextView) view.findViewById(R.id.number);
            TextView unit = (TextView) view.findViewById(R.id.unit);

            if (arg0 == 0 || arg0 == 13 || arg0 == 14) {
                number.setText("");
            } else {
                number.setText(arg0 + "");
                if (nMonth == arg0) {
                    line_top.setVisibility(VISIBLE);
                    line_bottom.setVisibility(VISIBLE);
                    number.setTextColor(Color.parseColor("#f26685"));
                    unit.setText("月");
                } else {
                    line_top.setVisibility(GONE);
                    line_bottom.setVisibility(GONE);
                    number.setTextColor(Color.parseColor("#555555"));
                    unit.setText("");
                }
            }

            return view;
        }
    }

    public class DayAdapter extends BaseAdapter {

        /**
         * Recomputes nMonthCount each time the list asks for its size, so refreshing this adapter
         * after a year or month change is what keeps the day rows and the day scroll listener in
         * step.
         */
        @Override
        public int getCount() {
            if (nMonth == 1) {
                nMonthCount = 31;
            } else if (nMonth == 2) {
                // Gregorian leap rule: 1964 and 2000 give 29 days and 1963 gives 28; an nYear
                // still at 0 also counts as leap.
                if ((nYear % 4 == 0 && nYear % 100 != 0) || nYear % 400 == 0) {
                    nMonthCount = 29;
                } else {
                    nMonthCount = 28;
                }
            } else if (nMonth == 3) {
                nMonthCount = 31;
            } else if (nMonth == 4) {
                nMonthCount = 30;
            } else if (nMonth == 5) {
                nMonthCount = 31;
            } else if (nMonth == 6) {
                nMonthCount = 30;
            } else if (nMonth == 7) {
                nMonthCount = 31;
            } else if (nMonth == 8) {
                nMonthCount = 31;
            } else if (nMonth == 9) {
                nMonthCount = 30;
            } else if (nMonth == 10) {
                nMonthCount = 31;
            } else if (nMonth == 11) {
                nMonthCount = 30;
            } else if (nMonth == 12) {
                nMonthCount = 31;
            } else {
                // Reached while nMonth is still 0, before the month column has scrolled.
                nMonthCount = 30;
            }

            // Days of the month plus three blank padding rows
            return nMonthCount + 3;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = View.inflate(mContext, R.layout.item_picker, null);

            LinearLayout line_top = (LinearLayout) view.findViewById(R.id.line_top);
            LinearLayout line_bottom = (LinearLayout) view.findViewById(R.id.line_bottom);

            TextView number = (TextView) view.findViewById(R.id.number);
            TextView unit = (TextView) view.findViewById(R.id.unit);

            // The blank rows move with the month length: for 28 days, rows 29 and 30 are blank and
            // rows 1 to 28 hold days equal to their index.
            if (arg0 == 0 || arg0 == nMonthCount + 1 || arg0 == nMonthCount + 2) {
                number.setText("");
            } else {
                number.setText(arg0 + "");

                if (nDay == arg0) {
                    line_top.setVisibility(VISIBLE);
                    line_bottom.setVisibility(VISIBLE);
                    number.setTextColor(Color.parseColor("#f26685"));
                    unit.setText("日");
                } else {
                    line_top.setVisibility(GONE);
                    line_bottom.setVisibility(GONE);
                    number.setTextColor(Color.parseColor("#555555"));
                    unit.setText("");
                }
            }

            return view;
        }
    }
}
