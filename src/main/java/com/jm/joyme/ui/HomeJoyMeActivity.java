/*
 * Builds the tab bar: every page is added once and hidden, then showPage reveals one and marks its
 * tab selected. current tracks the shown index and starts at -1, so the first showPage hides
 * nothing.
 */
package com.jm.joyme.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jm.joyme.im.message.MessageTabsFragment;
import com.jm.joyme.ui.baby.BabyTabFragment;
import com.jm.joyme.ui.fedbaby.FedBabyHostFragment;
import com.jm.joyme.ui.my.MyFragment;
import com.jm.joyme.ui.my.NearbyFragment;
import com.joyme.chat.R;

/**
 * The launcher: the home tab pages, one shown at a time. Pages are shown and hidden, not
 * replaced, so each page learns of it through onHiddenChanged.
 */
public class HomeJoyMeActivity extends BaseActivity {
    private static final int[] TAB_IDS = {R.id.tab_baby, R.id.tab_feed, R.id.tab_nearby, R.id.tab_message, R.id.tab_my};

    /**
     * Parallel to TAB_IDS, so page i belongs to the tab view TAB_IDS[i].
     */
    private final Fragment[] pages = new Fragment[TAB_IDS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> showPage(index));
            // After recreation the fragment manager has already restored the tagged pages. Reusing
            // them avoids adding a second copy.
            pages[i] = fm.findFragmentByTag("home_" + i);
            if (pages[i] == null) {
                pages[i] = createPage(i);
                ft.add(R.id.home_container, pages[i], "home_" + i);
            }
            ft.hide(pages[i]);
        }
        // commitNow runs the adds at once, so the pages exist before showPage's own transaction
        // runs.
        ft.commitNow();
        // current is -1 again after recreation, so the home tab is displayed, not the last one
        // shown.
        showPage(0);
        if (savedInstanceState == null) {
            // Runs only on a fresh start, not when the activity is restored.
            FragmentHelper.showAppropriateDialog(this);
        }
    }

    private static Fragment createPage(int index) {
        switch (index) {
            case 0:
                return new BabyTabFragment();
            case 1:
                return new FedBabyHostFragment();
            case 2:
                return new NearbyFragment();
            case 3:
                return new MessageTabsFragment();
            default:
                // Index 4 and any other index fall here.
                return new MyFragment();
        }
    }

    private void showPage(int index) {
        // Tapping the current tab does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(pages[current]);
            findViewById(TAB_IDS[current]).setSelected(false);
        }
        ft.show(pages[index]);
        ft.commit();
        findViewById(TAB_IDS[index]).setSelected(true);
        current = index;
    }
}
