/*
 * Post-editing dialog. An EditText is prefilled with the text given to the constructor. The
 * confirm button passes the edited text to the callback and closes; the cancel button notifies the
 * callback and closes. The cancel, show and dismiss overrides only delegate to Dialog.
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

// 对话框--帖子编辑对话框
public class EditDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private EditDialogCallback callback;
	private View contentView;
	private EditText edit_post;
	private String editcontent;
	
	public EditDialog(Context context, EditDialogCallback callback,String editcontent){
		super(context,R.style.dialog);
		this.setCanceledOnTouchOutside(false);//点击对话框以外的地方不退出对话框
		this.context = context;
		this.callback = callback;
		this.editcontent = editcontent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(R.layout.dialog_editpost, null);
			setContentView(contentView);		
			WindowManager.LayoutParams params=getWindow().getAttributes();
			params.gravity=Gravity.CENTER;
			Button btn = (Button) contentView.findViewById(R.id.btnyes);
			Button btncannel = (Button) contentView.findViewById(R.id.btncacel);
			btn.setOnClickListener(this);
			btncannel.setOnClickListener(this);
			edit_post = (EditText) contentView.findViewById(R.id.edit_post);
			// Prefill happens in onCreate, so the constructor text is applied once when the dialog
			// is first shown; a null value leaves the field empty.
			edit_post.setText(editcontent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void cancel(){
		super.cancel();
	}
	
	@Override
	public void show(){
		super.show();
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnyes:
			callback.makesure(edit_post.getText().toString());
			cancel();
			break;
		case R.id.btncacel:
			callback.cancel();
			cancel();
			break;
		default:
			break;
		}
	}
	
	public interface EditDialogCallback{
		void makesure(String edit_post);
		void cancel();
	}
	
	
}
