/*
 * Builds a full-screen confirmation overlay with cancel, save and confirm buttons and lays it over
 * an activity's existing content. The constructor inflates the layout, adds it to the activity,
 * wires each button to the matching method of the callback given through setListener, and fills in
 * the title and message. After that, show and hide only toggle the overlay's visibility, and the
 * view stays attached to the activity either way.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;

/**
 * 三按钮提示视图（退出编辑确认）
 */

public class ThreeBtnView {
    private View thisview;
    /**
     * Receives every button press. It has to be set through setListener before any button is
     * tapped, because the click handlers call it with no null check.
     */
    private BtnCallback btnCallback;

    public interface BtnCallback{
        public void cancelcallback();
        public void surecallback();
        public void savecallback();
    }

    public void setListener(BtnCallback callback){
        this.btnCallback = callback;
    }

    public void show() {
        this.thisview.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.thisview.setVisibility(View.GONE);
    }

    public ThreeBtnView(Activity activity, String title,String msg,String hint) {
        View BtnView = LayoutInflater.from(activity).inflate(R.layout.view_threebtn, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The overlay fills the whole window and is drawn over the views already set as the
        // activity's content.
        activity.addContentView(BtnView, params);
        //屏蔽按钮底层按键点击事件
        RelativeLayout rel_content = (RelativeLayout) activity.findViewById(R.id.rel_content);
        rel_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        Button cancel = (Button) activity.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCallback.cancelcallback();
            }
        });
        Button save= (Button) activity.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCallback.savecallback();
            }
        });
        Button sure = (Button) activity.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCallback.surecallback();
            }
        });

        TextView tip_title = (TextView) activity.findViewById(R.id.tip_title);
        TextView tip_msg = (TextView) activity.findViewById(R.id.tip_msg);
        // A null title falls back to a default prompt title, and a null message to a default
        // exit-editing question; an empty string is shown as it is.
        tip_title.setText(title != null ? title : "提示");
        tip_msg.setText(msg != null ? msg : "你确定要退出编辑吗？");

        this.thisview = BtnView;
    }





}
