/*
 * Lets the user pick one of two options and, on confirm, saves the choice and refreshes whichever
 * other screens are currently live. AllTouch is the shared click handler. The two option views
 * toggle which icon is visible and set selectedSex to "1" or "2". The confirm view requires a
 * choice, writes preferences, sends a broadcast, calls into the static instances of several other
 * screens, then finishes. onCreate must run before any click, because it looks up the two icons
 * that AllTouch shows and hides.
 */
package cn.taldabex.music;

import app.core.data.local.prefs.PrefsStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.More.MoreYJTXActivity;
import cn.taldabex.music.Tools.ToolActivityBC;
import cn.taldabex.music.index.IndexHomeFragment;
import cn.taldabex.music.index.IndexListFragment;

public class SexSelectAcitivity extends BasicActivity {
    /**
     * "none" means nothing has been chosen yet. Both the confirm branch and onBackPressed compare
     * against it, so a real choice must never use this value.
     */
    private String selectedSex = "none";
    private ImageView femaleIcon;
    private ImageView maleIcon;

    /**
     * Dispatches on the clicked view's id. A click from any other id is ignored, and re-tapping an
     * option only repeats the same toggle.
     */
    public void AllTouch(View view) {
        int viewId;
        viewId = view.getId();
        if (viewId == 2131232542) {
            this.maleIcon.setVisibility(View.VISIBLE);
            this.femaleIcon.setVisibility(View.GONE);
            this.selectedSex = "1";
        } else if (viewId == 2131231627) {
            this.femaleIcon.setVisibility(View.VISIBLE);
            this.maleIcon.setVisibility(View.GONE);
            this.selectedSex = "2";
        } else if (viewId == 2131230981) {
            // 确认选择
            if (this.selectedSex.equals("none")) {
                AppUtils.showToast(this, "请选择您的身份");
                return;
            }
            // Reached only after a choice. It stores the chosen value with "sex" and 2 with
            // "guide".
            PrefsStore prefs = new PrefsStore(this);
            prefs.saveString(this.selectedSex, "sex");
            prefs.saveInt(2, "guide");
            Intent respIntent = new Intent();
            respIntent.setAction("cn.taldabex.bbsclient");
            respIntent.putExtra("msg", "province");
            // Each static instance is null-checked because the matching screen may not exist right
            // now. Only the screens that are present get refreshed.
            if (MainActivity.instance != null) {
                MainActivity.instance.syncUserData();
                MainActivity.instance.fetchAppConfig();
            }
            sendBroadcast(respIntent);
            if (IndexHomeFragment.instance != null) {
                IndexHomeFragment.instance.onRefresh();
                if (IndexHomeFragment.instance.emptyView != null) {
                    IndexHomeFragment.instance.emptyView.setVisibility(View.GONE);
                }
            }
            if (ToolActivityBC.instance != null) {
                ToolActivityBC.instance.tagView.setTag(null);
                ToolActivityBC.instance.reload();
                RelativeLayout toolLayout = ToolActivityBC.instance.layout;
                if (toolLayout != null) {
                    toolLayout.setVisibility(View.GONE);
                }
            }
            if (MoreYJTXActivity.instance != null) {
                MoreYJTXActivity.instance.reload();
                RelativeLayout moreLayout = MoreYJTXActivity.instance.layout;
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.GONE);
                }
            }
            if (IndexListFragment.instance != null) {
                IndexListFragment.instance.onRefresh();
            }
            // finish() comes last, after the preferences are written and every live screen has
            // been told to refresh.
            finish();
        }
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.hideLeftButton();
        topWidget.hideRightButton();
        topWidget.hideRightText();
        topWidget.setTitle("设置身份");
        return topWidget;
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so back never closes this screen. With no choice it shows a
        // reminder; with a choice it does nothing. In this class the confirm branch of AllTouch is
        // the way out.
        if (this.selectedSex.equals("none")) {
            AppUtils.showToast(this, "请选择您的身份");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.femaleIcon = (ImageView) findViewById(2131231628);
        this.maleIcon = (ImageView) findViewById(2131232543);
    }

    @Override
    public int getLayout() {
        return 2131361822;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onLoader() {
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
