/*
 * Review prompt with three buttons, wired up in onCreate. The positive button closes the dialog,
 * records a flag in DataSave, may adjust a counter, and opens the app store page. The negative
 * button closes it and records a different flag. The third button only closes it.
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

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

// 对话框--去应用商店给应用评价
public class AppGoReviewDialog extends Dialog implements View.OnClickListener
{
	private Activity context;
	private Button good ;
	private Button bed;
	private Button next;
	private View contentView;
	
	public AppGoReviewDialog(Activity context)
	{
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_appgoreview, null);
		setContentView(contentView);
		good = (Button) contentView.findViewById(R.id.reviewgood);
		bed = (Button) contentView.findViewById(R.id.reviewbed);
		next = (Button) contentView.findViewById(R.id.review_next);
		good.setOnClickListener(this);
		bed.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		DataSave save = null;
		switch (v.getId())
		{
		case R.id.reviewgood:
			try{
				//存储评论标示
				this.cancel();
				save = DataSave.getDataSave();
				save.Save_Int(1, "score1");
				
				int isLock = save.Load_Int("is_lock");
				
				// The counter is written only when Utils.isLogin() is false and is_lock holds
				// exactly 1.
				if(!Utils.isLogin() && isLock ==1){
					save.Save_Int(999,"notloginplaynumber");
				}
				
				// A market: URI needs an installed app store to resolve it; without one
				// startActivity throws ActivityNotFoundException, caught below.
				Uri uri = Uri.parse("market://details?id=cn.taldabex.music");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				
			
			}catch (ActivityNotFoundException anfe) {
				  Utils.showMessageToast(context, "亲，您的应用商店暂时不支持胎教盒子的好评！~");
				}
			
		
			break;
		case R.id.reviewbed:
			//存储评论标示
			this.cancel();
			save = DataSave.getDataSave();
			save.Save_Int(1, "score");			
			break;
		case R.id.review_next:
			// Stores nothing, unlike the other two buttons.
			this.cancel();
			break;
		}
	}
}
