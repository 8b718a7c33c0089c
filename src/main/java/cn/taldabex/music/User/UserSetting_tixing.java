/*
 * Lets the user pick one of three reminder modes and keeps the choice in PrefsStore under
 * "isNotice" as 0 (always), 1 (once) or 2 (never). onCreate binds the views, reads the stored mode
 * and lets updateChecks mark the matching row. Each row click then swaps the check images, writes
 * the new mode at once and puts a label in a shared result intent. The activity never finishes
 * itself, so the caller gets whichever label was set last when the user leaves the screen.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.common.data.prefs.store.PrefsStore;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

/**
 * 提醒类，控制用户提醒的显示和保存状态
 */
public class UserSetting_tixing extends BasicActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        bindViews();
        // One intent is reused by all three listeners, and putExtra overwrites the "tixing" label
        // on each click, so only the latest choice is returned.
        resultIntent = new Intent();
        prefs = new PrefsStore(thisActivity);
        // The mode must be read after prefs is created and before updateChecks, which draws the
        // checks from it.
        noticeMode = prefs.getInt("isNotice");
        updateChecks();
        alwaysRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alwaysCheck.setImageResource(R.drawable.select_yes);
                onceCheck.setImageResource(R.drawable.select_no);
                neverCheck.setImageResource(R.drawable.select_no);
                prefs.putInt(0, "isNotice");
                resultIntent.putExtra("tixing", "始终提醒");
                // The result code is UserSetting.tixingRequestCode rather than RESULT_OK, so the
                // caller has to compare against that constant.
                setResult(UserSetting.tixingRequestCode, resultIntent);

            }
        });
        onceRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onceCheck.setImageResource(R.drawable.select_yes);
                alwaysCheck.setImageResource(R.drawable.select_no);
                neverCheck.setImageResource(R.drawable.select_no);
                // Besides mode 1, the once option stores "justone" under "tixing" and resets
                // "noticeNum" to 0, so a counter kept under that key starts again from zero.
                prefs.putString("justone", "tixing");
                prefs.putInt(1, "isNotice");
                prefs.putInt(0, "noticeNum");
                resultIntent.putExtra("tixing", "提醒一次");
                setResult(UserSetting.tixingRequestCode, resultIntent);
            }
        });
        neverRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                neverCheck.setImageResource(R.drawable.select_yes);
                onceCheck.setImageResource(R.drawable.select_no);
                alwaysCheck.setImageResource(R.drawable.select_no);
                prefs.putInt(2, "isNotice");
                resultIntent.putExtra("tixing", "永不提醒");
                setResult(UserSetting.tixingRequestCode, resultIntent);
            }
        });
    }

    @Override
    public TopWidget getTopWidget()
    {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("系统设置");
        return topWidget;
    }

    @Override
    public int getLayout()
    {
        return R.layout.user_tixing;
    }

    @Override
    public boolean isUseAccount()
    {
        return false;
    }

    @Override
    public void onLoader()
    {
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onLoadMore()
    {
    }

    @Override
    public PublicWidgets getPublicWidgets()
    {
        return null;
    }

    /**
     * Shows the check on the row for noticeMode and clears the other two. A value outside 0 to 2
     * changes no image and leaves the layout's own images in place.
     */
    private void updateChecks()
    {
        if (noticeMode == 0)
        {
            alwaysCheck.setImageResource(R.drawable.select_yes);
            onceCheck.setImageResource(R.drawable.select_no);
            neverCheck.setImageResource(R.drawable.select_no);
        }
        else if (noticeMode == 1)
        {
            onceCheck.setImageResource(R.drawable.select_yes);
            alwaysCheck.setImageResource(R.drawable.select_no);
            neverCheck.setImageResource(R.drawable.select_no);
        }
        else if (noticeMode == 2)
        {
            neverCheck.setImageResource(R.drawable.select_yes);
            onceCheck.setImageResource(R.drawable.select_no);
            alwaysCheck.setImageResource(R.drawable.select_no);
        }
    }

    private void bindViews()
    {
        // Row and check share a suffix: rv1 and rb1 are always, rv2 and rb2 are once, and rv3 and
        // rb3 are never. These match modes 0, 1 and 2.
        alwaysRow = (RelativeLayout) findViewById(R.id.user_tixing_rv1);
        onceRow = (RelativeLayout) findViewById(R.id.user_tixing_rv2);
        neverRow = (RelativeLayout) findViewById(R.id.user_tixing_rv3);
        alwaysCheck = (ImageButton) findViewById(R.id.user_tixing_rb1);
        onceCheck = (ImageButton) findViewById(R.id.user_tixing_rb2);
        neverCheck = (ImageButton) findViewById(R.id.user_tixing_rb3);
    }

    private RelativeLayout alwaysRow, onceRow, neverRow;
    private ImageButton alwaysCheck, onceCheck, neverCheck;

    /**
     * Holds only the value read at start. The click handlers write prefs directly and never update
     * this field.
     */
    private int noticeMode;
    private Intent resultIntent;
    private PrefsStore prefs;

}
