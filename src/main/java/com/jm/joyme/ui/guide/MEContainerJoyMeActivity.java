/*
 * Hosts one page fragment named by class in the launch intent, with the caller's bundle as the
 * fragment's arguments. It forwards back presses, resume and pause, and reload requests to that
 * fragment when it is a BaseContainerFragment. A page can mark the result as RESULT_OK for the
 * caller through prepareAnimation.
 */
package com.jm.joyme.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jm.joyme.ui.BaseActivity;
import com.jm.joyme.ui.BaseContainerFragment;
import com.joyme.chat.R;

/**
 * Hosts one page fragment, named by class in the intent, with the caller's bundle as its
 * arguments. Back goes to the page; visibility and reloads are passed on to it.
 */
public class MEContainerJoyMeActivity extends BaseActivity {
    /**
     * Extra keys: the fragment's class name and the bundle handed to it as arguments.
     */
    public static final String EXTRA_FRAGMENT = "jm_container_fragment";
    public static final String EXTRA_ARGS = "jm_container_args";

    private Fragment currentFragment;

    public static void startForResult(Activity activity, Class<? extends Fragment> fragmentClass,
                                      Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MEContainerJoyMeActivity.class);
        // Only the class name travels in the intent. The class must be instantiable by the
        // FragmentFactory, which by default needs a public no-argument constructor.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        if (bundle != null) {
            intent.putExtra(EXTRA_ARGS, bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_container);
        // After recreation the fragment manager has already restored the page, so it is only
        // looked up. attachContainer and onLoadData are not called again on this path.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_content);
            return;
        }
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (name == null) {
            // An intent with no fragment name has nothing to host, so the activity closes.
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        // When the caller passed no bundle this sets null arguments.
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
        // Attached before the transaction so the page already has its container while its
        // lifecycle callbacks run.
        if (fragment instanceof BaseContainerFragment) {
            ((BaseContainerFragment) fragment).attachContainer(this);
        }
        currentFragment = fragment;
        // commitNow runs the transaction synchronously, so the page is added before onLoadData is
        // called on the next lines.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_content, fragment)
                .commitNow();
        if (fragment instanceof BaseContainerFragment) {
            ((BaseContainerFragment) fragment).onLoadData();
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** Called by a page right before it leaves with its transition: the caller gets RESULT_OK. */
    public void prepareAnimation() {
        // Only sets the result. Finishing the activity is left to the page.
        setResult(RESULT_OK);
    }

    /** Asks the page to reload its data. */
    public void refresh() {
        if (currentFragment instanceof BaseContainerFragment) {
            ((BaseContainerFragment) currentFragment).onReloadData();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the page only while it is added. Otherwise the activity handles back
        // itself.
        if (currentFragment instanceof BaseContainerFragment && currentFragment.isAdded()) {
            ((BaseContainerFragment) currentFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment instanceof BaseContainerFragment) {
            ((BaseContainerFragment) currentFragment).onVisibleEnter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment instanceof BaseContainerFragment) {
            ((BaseContainerFragment) currentFragment).onVisibleExit();
        }
    }
}
