/*
 * Callback that receives the year, month and day a DatePicker confirms.
 */
package cn.taldabex.framework.library.widget.NXHDatePicker;

public abstract class OnConfirmListener {

	public abstract void onConfirm(int nYear, int nMonth, int nDay);
}
