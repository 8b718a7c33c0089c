package cn.taldabex.music.ui.old.framework.library.widget.Wheel;

/**
 * Told each time the centred item of a WheelView changes, while it scrolls and on setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
