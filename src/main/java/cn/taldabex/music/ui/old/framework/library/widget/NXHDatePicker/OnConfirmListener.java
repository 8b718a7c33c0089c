/*
 * Receives the picked year, month and day when the picker is confirmed.
 */
package cn.taldabex.music.ui.old.framework.library.widget.NXHDatePicker;

public abstract class OnConfirmListener {
    public abstract void onConfirm(int nYear, int nMonth, int nDay);
}
