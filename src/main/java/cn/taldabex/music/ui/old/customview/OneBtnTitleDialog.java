/*
 * Single-button notice showing a title string and a styled Spanned message. Both are fixed at
 * construction and applied in onCreate, and the button simply cancels the dialog.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.taldabex.music.R;

/**
 * @类说明: 单个按钮提示对话框
 */

public class OneBtnTitleDialog extends Dialog {

    private View contentView;
    private String title;
    private Spanned msg;
    private Button btn;
    private TextView Tvtitle;
    private TextView Tvmsg;

    public OneBtnTitleDialog(Context context, String title, Spanned msg) {
        super(context, R.style.dialog);
        this.title = title;
        this.msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        contentView = inflater.inflate(R.layout.dialog_onebtnhint2, null);
        setContentView(contentView);
        // Only outside touches are blocked; the back key can still cancel.
        this.setCanceledOnTouchOutside(false);
        btn = (Button) contentView.findViewById(R.id.btnok);
        // These ids come from androidx library R classes, so the layout must contain views with
        // those ids, or the setText calls below throw NullPointerException.
        Tvtitle = (TextView) contentView.findViewById(androidx.loader.R.id.title);
        Tvmsg = (TextView) contentView.findViewById(androidx.transition.R.id.content);
        Tvtitle.setText(title);
        Tvmsg.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * cancel, show and dismiss only delegate to Dialog.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
