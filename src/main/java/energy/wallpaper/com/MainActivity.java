/*
 * Hosts three pages in a ViewPager. Its adapter builds a new fragment for each position and takes
 * each page title from TITLES by index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page
 * on screen is resumed.
 */
package energy.wallpaper.com;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Launcher activity: three pages, Home, Wallpapers and More apps, under a title strip.
 */
public class MainActivity extends FragmentActivity {
    /**
     * The length of this array sets the page count, so a new page needs an entry here and a branch
     * in getItem.
     */
    private static final int[] TITLES = {R.string.tab_home, R.string.tab_wallpapers, R.string.tab_more_apps};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new MainFragment();
                if (position == 1) return new GalleryFragment();
                // Every position above 1 gets the More apps page; HomeTest expects it third,
                // titled "More apps".
                return new AppListFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }
}
