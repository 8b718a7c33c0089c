/*
 * Supplies the main ViewPager2 with four fixed pages. createFragment builds a new home, pregnancy,
 * tools or user fragment through each class's factory method for positions 0 to 3, and throws for
 * any other position. getItemCount has to stay in step with these case labels, because the pager
 * only asks for positions below that count.
 */
package cn.taldabex.music.ui.index;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;

public class MainViewPagerAdapter extends FragmentStateAdapter {

    public static final int TAB_MAIN = 0;
    public static final int TAB_PREGANCY = 1;
    public static final int TAB_BBS = 2;
    public static final int TAB_TOOLS = 2;
    public static final int TAB_USER = 3;

    public MainViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case TAB_MAIN:
                return HomeIndexFragment.Companion.newInstance();
            case TAB_PREGANCY:
                return PregnancyIndexFragment.Companion.newInstance();
            case TAB_TOOLS:
                return ToolsIndexFragment.newInstance();
            case TAB_USER:
                return UserIndexFragment.newInstance();
            default:
                throw new IllegalStateException("No fragment at position " + position);
        }
    }

    @Override
    public int getItemCount() {
        // Four pages, covering the positions 0 through 3 handled in createFragment.
        return 4;
    }
}
