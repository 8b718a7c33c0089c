/*
 * Address entry screen: it shows a top bar titled "Fill in address" with a back button, loads its
 * form layout, and wires a submit button that ends the screen with result code 101 for whoever
 * started it. No form field is read anywhere in this class, so the caller gets only the code.
 */
package cn.taldabex.music.Tools;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

public class ToolActivityNewAddress extends BasicActivity {
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * A new bar is built on every call; it only sets the back button and the title, with no
     * actions of its own.
     */
    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("填写地址");

        return topWidget;
    }

    /**
     * initButton finds the submit button by id, so it relies on the layout from getLayout already
     * being the content view.
     */
    @Override
    public void onLoader() {
        initInputManager();
        initButton();
    }

    private void initInputManager() {
        InputMethodManager manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
    }

    private void initButton() {
        Button button = (Button) thisActivity.findViewById(R.id.button_address_edit_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives 101 only when this screen finishes, so this click finishes
                // it.
                thisActivity.setResult(101);
                thisActivity.finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.tool_activity_new_address;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
