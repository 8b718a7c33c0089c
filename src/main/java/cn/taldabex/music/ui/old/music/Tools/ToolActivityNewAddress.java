/*
 * Shows a "fill in address" screen whose save button closes it with the result code NEW_ADDRESS
 * and no result data. No input on the screen is read; the paging callbacks are left empty.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

/**
 * 新建地址
 */

public class ToolActivityNewAddress extends BasicActivity {
    /**
     * Result code the caller sees in onActivityResult after the save button is pressed.
     */
    private final int NEW_ADDRESS = 0x65;
    private InputMethodManager imm;

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("填写地址");
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_newaddress;
    }

    @Override
    public void onLoader() {
        initInput();
        initClick();
    }

    private void initClick() {
        Button save_address = (Button) thisActivity.findViewById(R.id.save_address);
        save_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the code is set, so the caller's result intent is null.
                thisActivity.setResult(NEW_ADDRESS);
                thisActivity.finish();
            }
        });
    }

    private void initInput() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The paging callbacks have no list to serve here and are left empty.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
