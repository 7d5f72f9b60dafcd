package com.taldalio.DailyFuelPriceInIndia;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The details screen's pages, TodayFragment then LastWeekFragment, added to the given
 * FragmentManager inside the pager.
 */
public class TabPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final String[] titles;
    /**
     * Collects adds and removes between updates; null while none is open.
     */
    private FragmentTransaction transaction;

    public TabPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        this.fragmentManager = fragmentManager;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 0 gets TodayFragment; every other position gets LastWeekFragment.
        Fragment page = position == 0 ? TodayFragment.newInstance() : LastWeekFragment.newInstance();
        // Added under the pager's own id, so the page's view is placed inside the pager.
        pending().add(container.getId(), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed in the same open transaction as any pending adds.
        pending().remove((Fragment) object);
    }

    /**
     * The pages' views join the pager when the manager runs the transaction, which may not be at
     * once: the pager can be filled while the manager is still adding the details screen.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Allowing state loss stops a commit after onSaveInstanceState from throwing, but the
            // pages' state may then be lost.
            transaction.commitAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // getView stays null until the transaction runs, so no page matches a view before that.
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction pending() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
