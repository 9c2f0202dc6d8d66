package shared.app.core.ui.base.common.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The home's pages: one fragment per tab, titled by the tab's screen name. */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** The page of the screen, or -1. */
    public int getTabPosition(String screen) {
        return titles.indexOf(screen);
    }

    /** The page fragment the fragment manager still holds for the pager (after a re-creation), or null. */
    public static Fragment findFragment(FragmentManager fragmentManager, int pagerId, int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }
}
