/*
 * Wires a top bar's back image and post button in the given activity to a Postcallback: back calls
 * finishcallback and post calls postcallback, while setTitle changes the title text.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;

/**
 * 带发布按钮的顶部栏
 */

public class TopWidgetPost {
    /**
     * Must be set through setPostListener before either button is tapped, since both click
     * handlers call it without a null check.
     */
    private Postcallback callback;
    private ImageView imgback;
    private TextView textView;
    private Activity activity;
    private Button post;

    public interface Postcallback {
        void postcallback();
        void finishcallback();
    }

    public void setPostListener(Postcallback callback){
        this.callback = callback;

    }

    public TopWidgetPost(Activity activity) {
        this.activity = activity;
        // Views are looked up in the activity, so its layout must already be set before this
        // object is created.
        imgback = (ImageView) activity.findViewById(R.id.btn_back);
        textView = (TextView) activity.findViewById(R.id.title);
        post = (Button) activity.findViewById(R.id.right_btn);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.finishcallback();
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.postcallback();
            }
        });
    }

    public void setTitle(String title) {
        textView.setText(title);
    }

}
