/*
 * Hosts a three-page swipeable registration flow. Each page is a RegistrationPageFragment built
 * for its position, and a TabLayout shows one dot per page in step with the pager.
 */
package net.obnovel.tracker.view.registration;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import net.obnovel.tracker.R;

public class RegistrationViewPager extends FragmentActivity {

    static final int PAGE_COUNT = 3;
    ViewPager pager;
    PagerAdapter pagerAdapter;

    static final String TAG = "myLogs";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_viewpager);
        pager = findViewById(R.id.pager);
        TabLayout tabDots = findViewById(R.id.tabDots);
        // Passing true lets the dots rebuild when the pager's adapter changes, and the adapter is
        // set just after this call.
        tabDots.setupWithViewPager(pager,true);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With three pages, a limit of two keeps every page alive whichever one is shown, so pages
        // are not recreated while swiping.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                          // Only logs the position; nothing else in the activity
                                          // depends on page changes.
                                          public void onPageSelected(int position) {
                                              Log.d(TAG, "onPageSelected, position = " + position);
                                          }

                                          @Override
                                          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                          }

                                          public void onPageScrollStateChanged(int state) { }
                                      });
    }


    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Receives positions 0 through PAGE_COUNT - 1, one for each page.
            return RegistrationPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

}
