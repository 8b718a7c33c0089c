/*
 * A themed dialog with a title, a message and three buttons, all passed to the constructor and
 * applied when onCreate inflates three_btn_dialog. Each button press calls the matching CallBack
 * method and then cancels the dialog, so a cancel listener set on it also runs.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import cn.taldabex.music.R;

public class ThreeBtnDialog extends Dialog implements View.OnClickListener {
    private String msgTxt;
    private String left;
    private String mid;
    private String right;
    private String titleTxt;
    private Button LeftBtn;
    private Button MidBtn;
    private Button RightBtn;
    private TextView msg;
    private TextView title;
    private View contentView;
    private CallBack callback;

    /**
     * The callback must be non-null, because every button press invokes it without a check.
     */
    public ThreeBtnDialog(Context context, String titleTxt, String msgTxt, String left, String mid, String right, CallBack callback) {
        super(context, R.style.dialog);
        this.titleTxt = titleTxt;
        this.msgTxt = msgTxt;
        this.left = left;
        this.mid = mid;
        this.right = right;
        this.callback = callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.three_btn_dialog, null);
        this.setContentView(this.contentView);
        // The ids do not follow screen order: a is left, d is middle and b is right, and onClick
        // matches on the same ids.
        LeftBtn = (Button) this.contentView.findViewById(R.id.btn_dialog_a);
        MidBtn = (Button) this.contentView.findViewById(R.id.btn_dialog_d);
        RightBtn = (Button) this.contentView.findViewById(R.id.btn_dialog_b);
        title = (TextView) this.contentView.findViewById(R.id.tip_title3);
        msg = (TextView) this.contentView.findViewById(R.id.tip_msg3);
        LeftBtn.setText(left);
        MidBtn.setText(mid);
        RightBtn.setText(right);
        title.setText(titleTxt);
        msg.setText(msgTxt);

        LeftBtn.setOnClickListener(this);
        MidBtn.setOnClickListener(this);
        RightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before cancel, so the dialog is still showing while it runs.
        switch (v.getId()) {
            case R.id.btn_dialog_a:
                callback.LeftListener();
                this.cancel();
                break;
            case R.id.btn_dialog_d:
                callback.MiddleListener();
                this.cancel();
                break;
            case R.id.btn_dialog_b:
                callback.RightListener();
                this.cancel();
                break;
        }
    }

    /**
     * Tells the caller which of the three buttons was pressed; one method runs per press.
     */
    public interface CallBack {
        public void LeftListener();

        public void MiddleListener();

        public void RightListener();
    }
}
