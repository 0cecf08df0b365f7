/*
 * Pager listener that reports each newly selected page index to DataPagerFragment.updatePageState;
 * scroll progress and scroll-state changes are ignored.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    PageChangeListener(DataPagerFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onPageSelected(int i) {
        fragment.updatePageState(i);
    }

    public void onPageScrollStateChanged(int i) {}

    public void onPageScrolled(int i, float f, int j) {}

    final DataPagerFragment fragment;
}
