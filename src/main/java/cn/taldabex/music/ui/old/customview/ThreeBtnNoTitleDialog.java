/*
 * A three-button dialog without a title. The message and the three labels come from the
 * constructor and are applied in onCreate to dialog_three_btn_no_title. A press calls the matching
 * CallBack method and then dismisses the dialog rather than cancelling it, so a cancel listener
 * does not fire for button presses.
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

public class ThreeBtnNoTitleDialog extends Dialog implements View.OnClickListener {
    private String msgTxt;
    private String left;
    private String mid;
    private String right;
    private Button LeftBtn;
    private Button MidBtn;
    private Button RightBtn;
    private TextView msg;
    private View contentView;
    private CallBack callback;

    public ThreeBtnNoTitleDialog(Context context, String msgTxt, String left, String mid, String right, CallBack callback) {
        super(context, R.style.dialog);
        this.msgTxt = msgTxt;
        this.left = left;
        this.mid = mid;
        this.right = right;
        this.callback = callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_three_btn_no_title, null);
        this.setContentView(this.contentView);
        // The ids map e to left, c to middle and a to right; onClick must use the same mapping.
        LeftBtn = (Button) this.contentView.findViewById(R.id.btn_dialog_e);
        MidBtn = (Button) this.contentView.findViewById(R.id.btn_dialog_c);
        RightBtn = (Button) this.contentView.findViewById(R.id.btn_dialog_a);
        msg = (TextView) this.contentView.findViewById(R.id.tvmsg_notitle);
        LeftBtn.setText(left);
        MidBtn.setText(mid);
        RightBtn.setText(right);
        msg.setText(msgTxt);

        LeftBtn.setOnClickListener(this);
        MidBtn.setOnClickListener(this);
        RightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dismiss sits after the switch, so it runs once after whichever callback matched, and
        // the callback runs while the dialog is still showing.
        switch (v.getId()) {
            case R.id.btn_dialog_e:
                callback.LeftListener();
                break;
            case R.id.btn_dialog_c:
                callback.MiddleListener();
                break;
            case R.id.btn_dialog_a:
                callback.RightListener();
                break;
        }
        this.dismiss();
    }

    /**
     * A separate type from ThreeBtnDialog.CallBack, so one listener object serves both dialogs
     * only if it implements both interfaces.
     */
    public interface CallBack {
        public void LeftListener();

        public void MiddleListener();

        public void RightListener();
    }
}
