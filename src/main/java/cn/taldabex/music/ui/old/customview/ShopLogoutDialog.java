/*
 * A themed two-button dialog with a title and body text, built from an inflated layout, whose four
 * strings come from chainable setters. Each setter stores its string and pushes it to its view
 * only after onCreate has looked the views up. onCreate replays the stored strings, so text set
 * either before or after the dialog is first created reaches the screen. Both buttons are wired to
 * the dialog's own click handler.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import cn.taldabex.music.R;

public class ShopLogoutDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private View contentView;
    private String mTitleText;
    private String mContentText;
    private String mGoodBtText;
    private String mRefuseBtText;
    private Button goodBt;
    private Button refuseBt;
    private TextView mTitleTextView;
    private TextView mContentTextView;

    public ShopLogoutDialog(Activity context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.diaog_good_comment, null);
        setContentView(contentView);
        goodBt = contentView.findViewById(R.id.goodBt);
        refuseBt = contentView.findViewById(R.id.refuseBt);
        mTitleTextView = contentView.findViewById(R.id.tvmsg_shop_title);
        mContentTextView = contentView.findViewById(R.id.tvmsg_shop_content);
        // Replays values stored before the views existed; a null value leaves the layout's own
        // text in place.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setGoodBtText(mGoodBtText);
        setRefuseBtText(mRefuseBtText);
        goodBt.setOnClickListener(this);
        refuseBt.setOnClickListener(this);
    }

    /**
     * Returns this so calls can be chained; passing null clears the stored value but leaves
     * whatever the view already shows.
     */
    public ShopLogoutDialog setTitleText(String content) {
        mTitleText = content;
        if ((mTitleTextView != null) && (mTitleText != null)) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    public ShopLogoutDialog setContentText(String content) {
        mContentText = content;
        if ((mContentTextView != null) && (mContentText != null)) {
            mContentTextView.setText(mContentText);
        }
        return this;
    }

    public ShopLogoutDialog setGoodBtText(String content) {
        mGoodBtText = content;
        if ((goodBt != null) && (mGoodBtText != null)) {
            goodBt.setText(mGoodBtText);
        }
        return this;
    }

    public ShopLogoutDialog setRefuseBtText(String content) {
        mRefuseBtText = content;
        if ((refuseBt != null) && (mRefuseBtText != null)) {
            refuseBt.setText(mRefuseBtText);
        }
        return this;
    }

    @Override
    public void onClick(View view) {

    }
}
