/*
 * Configurable review prompt with a title, a message and two buttons. Text can be set through
 * chained setters before or after showing: each setter stores its value, onCreate replays the
 * stored values onto the inflated views, and later calls update the views directly. The positive
 * button closes the dialog, may adjust a DataSave counter, and opens the app store page; the other
 * button only closes it.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

public class GoodCommentDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private View contentView;

    /**
     * Pending texts are kept until the views exist; null means keep whatever text the layout
     * defines.
     */
    private String mTitleText;
    private String mContentText;
    private String mGoodBtText;
    private String mRefuseBtText;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button goodBt;
    private Button refuseBt;

    public GoodCommentDialog(Activity context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_good_comment, null);
        setContentView(contentView);
        goodBt = (Button) contentView.findViewById(R.id.goodBt);
        refuseBt = (Button) contentView.findViewById(R.id.refusebed);
        mTitleTextView = (TextView) contentView.findViewById(R.id.titlegood);
        mContentTextView = (TextView) contentView.findViewById(R.id.tvcontent);
        // Replays texts set before inflation, when the setters found null views and could only
        // store their values.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setGoodBtText(mGoodBtText);
        setRefuseBtText(mRefuseBtText);
        goodBt.setOnClickListener(this);
        refuseBt.setOnClickListener(this);
    }

    public GoodCommentDialog setTitleText(String titleText) {
        mTitleText = titleText;
        // Both view and value must be non-null, so passing null never clears text already shown.
        if (null != mTitleTextView && null != mTitleText) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    public GoodCommentDialog setContentText(String contentText) {
        mContentText = contentText;
        if (null != mContentTextView && null != mContentText) {
            mContentTextView.setText(mContentText);
        }
        return this;
    }

    public GoodCommentDialog setGoodBtText(String goodBtText) {
        mGoodBtText = goodBtText;
        if (null != goodBt && null != goodBtText) {
            goodBt.setText(goodBtText);
        }
        return this;
    }

    public GoodCommentDialog setRefuseBtText(String refuseBtText) {
        mRefuseBtText = refuseBtText;
        if (null != refuseBt && null != mRefuseBtText) {
            refuseBt.setText(mRefuseBtText);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        DataSave save = null;
        switch (v.getId()) {
            case R.id.goodBt:
                try {
                    // Closing happens first, so the dialog is gone even when opening the store
                    // fails below.
                    this.cancel();
                    save = DataSave.getDataSave();
                    int isLock = save.Load_Int("is_lock");
                    // The counter is written only when Utils.isLogin() is false and is_lock holds
                    // exactly 1.
                    if (!Utils.isLogin() && isLock == 1) {
                        save.Save_Int(999, "notloginplaynumber");
                    }

                    // A market: URI needs an installed app store; without one startActivity throws
                    // ActivityNotFoundException, which is caught and shown as a toast.
                    Uri uri = Uri.parse("market://details?id=cn.taldabex.music");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Utils.showMessageToast(context, "亲，您的应用商店暂时不支持胎教盒子的好评！~");
                }
                break;
            case R.id.refusebed:
                this.cancel();
                break;
        }
    }
}
