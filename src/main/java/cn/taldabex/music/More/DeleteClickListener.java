/*
 * Shows a confirm dialog when a reminder row's delete button is tapped, passing it a
 * DeleteConfirmListener that carries this listener's screen and row position.
 */
package cn.taldabex.music.More;

import android.view.View;
import android.view.View.OnClickListener;

import cn.taldabex.customview.ConfirmDialog2;

class DeleteClickListener implements OnClickListener {
	final MoreAddYJ owner;
	final int position;

	DeleteClickListener(final MoreAddYJ yj,int position) {
		this.owner = yj;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		new ConfirmDialog2(owner.thisActivity, "温馨提示", "您要删除此提醒吗", "删除", "保留",
				false, new DeleteConfirmListener(this)).show();
	}
}
