/*
 * On confirm, marks the screen's next reply as a delete by setting requestType to 2, then deletes
 * the stored row; cancel does nothing.
 */
package cn.taldabex.music.More;

import cn.taldabex.customview.ConfirmDialog2;

class DeleteConfirmListener implements ConfirmDialog2.ConfirmDialogListener {

	final DeleteClickListener clickListener;

	DeleteConfirmListener(final DeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onConfirm() {
		clickListener.owner.requestType = 2;
		clickListener.owner.deleteReminder(clickListener.position);
	}

	@Override
	public void onCancel() {
	}
}
