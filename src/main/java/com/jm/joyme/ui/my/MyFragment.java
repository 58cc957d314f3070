/*
 * Inflates the my-page layout and then hands this fragment and its root view to
 * StatsViewModel.BINDER, which binds the stats section.
 */
package com.jm.joyme.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jm.joyme.mypage.stats.StatsViewModel;
import com.jm.joyme.ui.BaseFragment;
import com.joyme.chat.R;

/**
 * The home tab "my page": the stats section (follows, followers, visitors, visit history). Each
 * time the page is shown, BaseFragment reports it and the counts are fetched again.
 */
public class MyFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until onViewCreated, so the section's views are already inflated. super
        // runs first, so the base class handles the view before the stats section is bound.
        StatsViewModel.BINDER.bindStatsSection(this, view);
    }
}
