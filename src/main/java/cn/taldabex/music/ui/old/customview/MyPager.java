/*
 * ViewPager subclass that only provides the two-argument constructor used for XML inflation,
 * adding no behavior of its own.
 */
package cn.taldabex.music.ui.old.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MyPager extends ViewPager {
    private int childId;

    public MyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
