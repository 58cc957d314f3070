/*
 * Hosts two CollectFragment pages in a ViewPager2, keeps the title tabs and delete icon in step
 * with the current page, and routes edit mode to the my page. The my page reports whether it has
 * items through setHasCollects. Editing is forced off when that list empties or the user leaves
 * the page, so the flag never stays on where the icon is hidden.
 */
package com.jm.joyme.ui.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jm.joyme.binding.ActivityCollectLayoutBinding;
import com.jm.joyme.ui.BaseActivity;

/**
 * The collect page: "my" list (users I follow) and "who" list (users who follow me), one
 * CollectFragment each in vp_collect, switched by the two titles. The delete icon shows on the my
 * page while it has items and toggles its edit mode.
 */
public class CollectActivity extends BaseActivity {
    /** Intent extra and fragment argument naming the list. */
    public static final String EXTRA_TYPE = "type_collect";
    public static final String TYPE_ME_COLLECT = "type_me_collect";
    public static final String TYPE_WHO_COLLECT = "type_who_collect";

    private static final int PAGE_ME = 0;
    private static final int PAGE_WHO = 1;

    /**
     * A single shared Launcher; its private constructor makes this the only instance.
     */
    public static final Launcher LAUNCHER = new Launcher();

    private ActivityCollectLayoutBinding binding;
    /**
     * Filled as the pager creates fragments. After a restore, the pager reuses the old fragments
     * and these slots may stay null.
     */
    private final CollectFragment[] pages = new CollectFragment[2];
    /**
     * Starts false, so the delete icon stays hidden until the my page reports items.
     */
    private boolean hasCollects;
    private boolean editing;

    /** Starts the page on one of its lists. */
    public static final class Launcher {
        private Launcher() {
        }

        /** Opens the page on the given list (TYPE_ME_COLLECT or TYPE_WHO_COLLECT). */
        public void startMySfDefault(Context context, String type) {
            Intent intent = new Intent(context, CollectActivity.class);
            intent.putExtra(EXTRA_TYPE, type);
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /** startMySfDefault with defaults: bit 2 set in mask means the type is left out (my list). */
        public static void startMySfDefault(Launcher launcher, Context context, String type, int mask, Object unused) {
            // Example: mask 2 or 3 opens the my list whatever type was passed, while mask 0 or 1
            // keeps type. The last argument is ignored.
            if ((mask & 2) != 0) {
                type = TYPE_ME_COLLECT;
            }
            launcher.startMySfDefault(context, type);
        }

        /** The users who follow me. */
        public void startWhoSfMe(Context context) {
            startMySfDefault(context, TYPE_WHO_COLLECT);
        }

        /** The users I follow. */
        public void startFollowing(Context context) {
            startMySfDefault(context, TYPE_ME_COLLECT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCollectLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.rootLayout);

        binding.ivBack.setOnClickListener(v -> finish());
        binding.meSf.setOnClickListener(v -> binding.vpCollect.setCurrentItem(PAGE_ME));
        binding.whoSf.setOnClickListener(v -> binding.vpCollect.setCurrentItem(PAGE_WHO));
        // The same icon enters and leaves edit mode; its selected state shows which mode is on.
        binding.ivDelete.setOnClickListener(v -> setEditing(!editing));

        binding.vpCollect.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                CollectFragment fragment = new CollectFragment();
                Bundle args = new Bundle();
                // Each fragment learns its list from this argument, not from the intent.
                args.putString(EXTRA_TYPE, position == PAGE_ME ? TYPE_ME_COLLECT : TYPE_WHO_COLLECT);
                fragment.setArguments(args);
                pages[position] = fragment;
                return fragment;
            }

            @Override
            public int getItemCount() {
                // Two pages, one per array slot.
                return pages.length;
            }
        });
        binding.vpCollect.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Leaving the my page ends its edit mode.
                if (position != PAGE_ME && editing) {
                    setEditing(false);
                }
                showTitles(position);
            }
        });
        // Any other or missing type opens the my page.
        int start = TYPE_WHO_COLLECT.equals(getIntent().getStringExtra(EXTRA_TYPE)) ? PAGE_WHO : PAGE_ME;
        // false jumps to the page without the scroll animation.
        binding.vpCollect.setCurrentItem(start, false);
        // Sets the titles and delete icon for the start page right away.
        showTitles(start);
    }

    private void showTitles(int position) {
        binding.meSf.setSelected(position == PAGE_ME);
        binding.whoSf.setSelected(position == PAGE_WHO);
        // INVISIBLE keeps each underline's space in the layout.
        binding.meShLine.setVisibility(position == PAGE_ME ? View.VISIBLE : View.INVISIBLE);
        binding.whoSfLine.setVisibility(position == PAGE_WHO ? View.VISIBLE : View.INVISIBLE);
        showDeleteIcon();
    }

    private void showDeleteIcon() {
        // Needs both items and the my page: on the who page, or with an empty my list, the icon is
        // gone.
        boolean show = hasCollects && binding.vpCollect.getCurrentItem() == PAGE_ME;
        binding.ivDelete.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The my list reports whether it has items; the delete icon shows only then. */
    public void setHasCollects(boolean hasCollects) {
        this.hasCollects = hasCollects;
        // An emptied list ends edit mode, so no empty list is left in it.
        if (!hasCollects && editing) {
            setEditing(false);
        }
        showDeleteIcon();
    }

    /** Enters or leaves edit mode on the my list. */
    public void setEditing(boolean editing) {
        this.editing = editing;
        // The selected state switches the icon's look for edit mode.
        binding.ivDelete.setSelected(editing);
        CollectFragment me = pages[PAGE_ME];
        if (me == null) {
            // After a restore the pager re-adds its fragments under the tags "f" + position.
            me = (CollectFragment) getSupportFragmentManager().findFragmentByTag("f" + PAGE_ME);
        }
        // Skipped when the fragment or its view does not exist yet; editing still holds the new
        // value.
        if (me != null && me.getView() != null) {
            me.setEditMode(editing);
        }
    }

    public boolean isEditing() {
        // Returns the flag that setEditing last stored.
        return editing;
    }
}
