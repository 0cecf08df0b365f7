/*
 * Pager listener that asks the search activity to update the title for the newly selected page
 * index; scroll events are ignored.
 */
package com.galmelor.pointer.lib.ui;

import android.support.v4.view.ViewPager;

/**
 * Passes page changes of the pager on to the search activity.
 */
class SearchPageChangeListener implements ViewPager.OnPageChangeListener {

    final SearchActivity activity;

    SearchPageChangeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updatePageTitle(position);
    }
}
