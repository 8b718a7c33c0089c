/*
 * Password-change dialog with two input fields. The confirm button hands both raw strings to the
 * supplied callback, and the cancel button just closes the dialog. The dialog neither compares the
 * entries nor closes itself on confirm, so the callback decides whether they are acceptable and
 * when to dismiss.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.taldabex.music.R;

// 对话框--修改密码确认框
public class ChangePwdDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private ChangePwdDialogCallback callback;
	private View contentView;
	private EditText newpwd;
	private EditText surepwd;
	
	public ChangePwdDialog(Context context, ChangePwdDialogCallback callback){
		super(context,R.style.dialog);
		this.setCanceledOnTouchOutside(false);//点击对话框以外的地方不退出对话框
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Any exception while inflating or wiring the views is printed and not rethrown.
		try{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(R.layout.dialog_alterpwd, null);
			setContentView(contentView);		
			WindowManager.LayoutParams params=getWindow().getAttributes();
			params.gravity=Gravity.CENTER;
			Button btn = (Button) contentView.findViewById(R.id.btnyes);
			Button btncannel = (Button) contentView.findViewById(R.id.btncacel);
			btn.setOnClickListener(this);
			btncannel.setOnClickListener(this);
			newpwd = (EditText) contentView.findViewById(R.id.newpwd);
			surepwd = (EditText) contentView.findViewById(R.id.surenewpwd);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnyes:
			// Text is passed exactly as typed, including empty strings; nothing is trimmed here.
			callback.makesure(newpwd.getText().toString(),surepwd.getText().toString());
			break;
		case R.id.btncacel:
			// This calls Dialog.cancel, not the callback's cancel method.
			cancel();
			break;
		default:
			break;
		}
	}
	
	public interface ChangePwdDialogCallback{
		void makesure(String newpassword,String surenewpassword);
		void cancel();
	}
}
