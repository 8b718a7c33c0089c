package cn.taldabex.music.ui.old.framework.activity.gesture;

/**
 * An activity that can be closed by swiping it away from the screen edge.
 */
public interface GestureBackListener {

    GestureBackLayout getGestureBackLayout();

    void setGestureBackEnable(boolean enable);

    /**
     * Slides the activity off the screen and finishes it.
     */
    void scrollToFinishActivity();
}
