package core.app.shared.ui.common.utils.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of titled fragments, added in order; a fragment the FragmentManager still holds is found again by its page. */
class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    companion object {
        /** The fragment FragmentPagerAdapter put at the page of the ViewPager, or null. */
        @JvmStatic
        fun findFragment(fm: FragmentManager, viewPagerId: Int, index: Int): Fragment? =
            if (index < 0) null else fm.findFragmentByTag("android:switcher:$viewPagerId:$index")
    }

    fun addFragment(fragment: Fragment?, title: String) {
        fragment ?: return
        fragments.add(fragment)
        titles.add(title)
    }

    /** The page with this title, or -1. */
    fun getTabIndex(title: String) = titles.indexOf(title)

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
