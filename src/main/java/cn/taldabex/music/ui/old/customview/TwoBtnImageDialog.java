/*
 * Shows a dialog with a title, a message and up to two buttons, and reports taps on them through a
 * Callback. The constructor only stores the texts, the colour choice and the callback. The views
 * are inflated and filled in onCreate, which Dialog runs when it is first shown. Each tap calls
 * the matching callback method, if one is set, and then cancels the dialog.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;

/**
 * 双按钮弹出窗
 */

public class TwoBtnImageDialog extends Dialog implements View.OnClickListener {

	public interface Callback {
		public void leftBtnListener();
		public void rightBtnListener();
	}
	private Callback callback;
	private View contentView;
	private TextView Tvtitle,Tvmsg;
	private Button btn_calncle,btn_conflrm;
	private String left,right,title,msg;
	private RelativeLayout lay;
	public TwoBtnImageDialog(Context context,String title,String msg,String left, String right, boolean REDLEFT,Callback callback) {
		super(context,R.style.Dialog);
		this.left = left;
		this.right = right;
		this.title = title;
		this.msg = msg;
		this.callback = callback;
		this.REDLEFT = REDLEFT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_two_btn, null);
			setContentView(contentView);
			lay = (RelativeLayout) contentView.findViewById(R.id.rel_content);
			// A colour of 0 is fully transparent, which leaves the content background clear.
			lay.setBackgroundColor(0);
			Tvtitle = (TextView) contentView.findViewById(R.id.tip_title);
			Tvmsg=(TextView)contentView.findViewById(R.id.tip_msg);
			btn_calncle = (Button) contentView.findViewById(R.id.cancel);
			btn_conflrm = (Button) contentView.findViewById(R.id.sure);
			btn_calncle.setOnClickListener(this);
			btn_conflrm.setOnClickListener(this);

			// REDLEFT picks which button gets the red background; the other one gets the hollow
			// blue one.
			if (REDLEFT) {
				btn_calncle.setBackgroundResource(R.drawable.corner_red);
				btn_conflrm.setBackgroundResource(R.drawable.corner_blue_hollow);
			} else {
				btn_calncle.setBackgroundResource(R.drawable.corner_blue_hollow);
				btn_conflrm.setBackgroundResource(R.drawable.corner_red);
			}

			// A null label hides that button entirely, so passing null for both leaves a dialog
			// with no buttons.
			if (left == null) {
				btn_calncle.setVisibility(View.GONE);
			}else{
				btn_calncle.setText(left);
			}

			if (right == null) {
				btn_conflrm.setVisibility(View.GONE);
			}else{
				btn_conflrm.setText(right);
			}
			Tvtitle.setText(title);
			Tvmsg.setText(msg);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				if(callback!=null){
					callback.leftBtnListener();
				}
				// Cancelling after the callback means every tap closes the dialog, whatever the
				// callback does.
				cancel();
				break;
			case R.id.sure:
				if(callback!=null){
					callback.rightBtnListener();
				}
				cancel();
				break;
			default:
				break;
		}
	}

	private boolean REDLEFT;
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
