/*
 * Pages through the row ids from the fragment arguments in a ViewPager, with one
 * FeatureInfoFragment per id. A page bar shows a "page N of M" caption with previous and next
 * arrows and hides itself after a timeout. updatePageState sets the caption and arrows for a
 * position, and restartAutoHide shows the bar again. The view fields stay null until onViewCreated
 * runs, so both methods check for null before using them.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.android.layout.AutoHideLinearLayout;

import java.util.List;

public class DataPagerFragment  extends Fragment {

    /**
     * Read in onCreate. It is null when the arguments carry no id list, and then the adapter
     * reports zero pages.
     */
    private List<Integer> rowIds;
    private AutoHideLinearLayout pageBar;
    private TextView resultText;
    private ViewPager pager;
    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * A state pager adapter, so off-screen page fragments can be destroyed and later rebuilt from
     * their argument bundles.
     */
    private class ResultPagerAdapter extends FragmentStatePagerAdapter{

        ResultPagerAdapter(final FragmentManager fm){
            super(fm);
        }

        @Override
        public int getCount() {
            return rowIds == null ? 0 : rowIds.size();
        }

        /**
         * Each page gets the row id at its position plus the table name from this fragment's own
         * arguments, so every page queries the same table.
         */
        @Override
        public Fragment getItem(final int i) {
            if(rowIds == null)
                return null;
            final Bundle rowParams = new Bundle(2);
            rowParams.putInt("com.galmelor.pointer.row_id", rowIds.get(i));
            rowParams.putString("com.galmelor.pointer.table",
                    getArguments().getString("com.galmelor.pointer.table"));
            final FeatureInfoFragment fragment = new FeatureInfoFragment();
            fragment.setArguments(rowParams);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Positions are zero-based, so position 0 of five pages formats the title with 1 and
            // 5.
            return getString(R.string.page_num_of_count, position + 1, getCount());
        }
    }

    /**
     * Shows the bar again so its hide timeout starts over. It is called on resume and at the end
     * of updatePageState.
     */
    public void restartAutoHide(){
        if(pageBar != null)
            pageBar.show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        rowIds = getArguments().getIntegerArrayList("com.galmelor.pointer.row_id");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState){
        return inflater.inflate(R.layout.layout_search_results, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();
        restartAutoHide();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.viewPagerSearchResults);
        resultText = view.findViewById(R.id.textViewSearchDisplayResult);
        previousButton = view.findViewById(R.id.imageViewSearchDisplayPrevious);
        nextButton = view.findViewById(R.id.imageViewSearchDisplayNext);
        pager.setAdapter(new ResultPagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(new PageChangeListener(this));
        pageBar = view.findViewById(R.id.layoutDataPages);
        // Sets the auto-hide delay, after which the bar hides itself until restartAutoHide shows
        // it.
        pageBar.setTimeout(3000);
        // The pager opens on the first page, so the caption and arrows are set for position 0
        // before any page-change event arrives.
        updatePageState(0);
    }

    /**
     * The previous arrow shows only after the first page and the next arrow only before the last.
     * With three pages, position 2 shows only the previous arrow, and a single page shows neither.
     * INVISIBLE keeps the space each arrow takes in the layout.
     */
    final void updatePageState(final int position){
        if(pager == null)
            return;
        final PagerAdapter adapter = pager.getAdapter();
        if(adapter == null)
            return;
        resultText.setText(adapter.getPageTitle(position));
        previousButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(position < (adapter.getCount() - 1) ? View.VISIBLE : View.INVISIBLE);
        restartAutoHide();
    }
}
