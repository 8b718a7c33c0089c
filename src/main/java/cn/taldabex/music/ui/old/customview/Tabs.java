/*
 * A row of text tabs. initTabs inflates one item per label into the tab_container child, which
 * must already be inside this view, and tags each item with its index. One shared listener routes
 * clicks to an outside onTabClickListener. A click only reports its index; the highlight moves
 * only when setItemSelected is called, which shows the bottom bar and highlight colour on the
 * chosen index alone.
 */
package cn.taldabex.music.ui.old.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;

public class Tabs extends LinearLayout {

    private Context mContext;
    private ViewGroup mTabContainer;
    private Tab[] mTabs;
    private LayoutInflater mLayoutInflater;

    public class Tab {
        public View layoutContent;
        public TextView name;
        public View barBottom;

        private Tab() {}
    }

    public interface onTabClickListener {
        void onTabClick(int index);
    }

    private onTabClickListener mOnTabClickListener;

    public void setOnTabClickListener(onTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public Tabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Reads the index back from the tag set in initTabs; clicks are dropped while no outside
        // listener is set.
        mOnClickListener = new OnClickListener() {
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (null != mOnTabClickListener) {
                    mOnTabClickListener.onTabClick(index);
                }
            }
        };
    }

    /**
     * Needs the layout that supplies tab_container to be inflated into this view first, or the
     * lookup returns null. A second call appends another set of items to the container while mTabs
     * keeps only the new set.
     */
    public void initTabs(String[] tabs) {
        int tabCount = tabs.length;
        mTabs = new Tab[tabCount];
        Tab tab;
        mTabContainer = (ViewGroup) findViewById(R.id.tab_container);
        for (int i = 0; i < tabCount; i++) {
            tab = new Tab();
            tab.layoutContent = mLayoutInflater.inflate(R.layout.tab_item, null);
            tab.layoutContent.setBackgroundResource(R.drawable.fg_tab_item_bg);
            tab.layoutContent.setTag(i);
            if (tabCount == 1) {//只有一个标签，不可点击
                tab.layoutContent.setClickable(false);
            } else {
                tab.layoutContent.setOnClickListener(mOnClickListener);
            }
            tab.name = (TextView) tab.layoutContent.findViewById(R.id.text);
            tab.barBottom = tab.layoutContent.findViewById(R.id.bar_bottom);
            tab.name.setText(tabs[i]);
            mTabContainer.addView(tab.layoutContent);
            mTabs[i] = tab;
        }
        // Params exist only after addView, because inflating with a null root gives none. The cast
        // needs tab_container to be a LinearLayout. Weight 1 on every item gives each one an equal
        // share of the free width, so three tabs each get a third.
        for (int j = 0; j < mTabs.length; j++) {
            LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) mTabs[j].layoutContent.getLayoutParams();
            if (Params != null) {
                Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                Params.weight = 1;
                Params.gravity = Gravity.CENTER;

            }
            mTabs[j].layoutContent.setLayoutParams(Params);
        }
    }

    /**
     * Resolves each string resource id to text, builds the tabs and selects the first. The
     * String[] overload leaves every tab unstyled until setItemSelected is called. An empty array
     * builds nothing, and selecting 0 then has no effect.
     */
    public void initTabs(int[] tabsStringids) {
        int tabCount = tabsStringids.length;
        String[] tabsStrs = new String[tabCount];
        for (int i = 0; i < tabCount; i++) {
            tabsStrs[i] = mContext.getString(tabsStringids[i]);
        }
        initTabs(tabsStrs);
        setItemSelected(0);
    }

    /**
     * Requires initTabs to have run, since mTabs is null before that. An index outside 0..length-1
     * leaves every tab unselected. Both states use size 18, so only the bar and the text colour
     * differ.
     */
    public void setItemSelected(int currentItem) {
        for (int i = 0; i < mTabs.length; i++) {
            if (currentItem == i) {
                mTabs[i].barBottom.setVisibility(View.VISIBLE);
                mTabs[i].name.setTextColor(Color.parseColor("#f26685"));
                mTabs[i].name.setTextSize(18);
            } else {
                mTabs[i].barBottom.setVisibility(View.INVISIBLE);
                mTabs[i].name.setTextColor(Color.parseColor("#555555"));
                mTabs[i].name.setTextSize(18);
            }
        }
    }

    private OnClickListener mOnClickListener;

}
