/*
 * Provides a base for fragments hosted in MEContainerJoyMeActivity. onAttach rejects any other
 * host and stores the activity in container, and onDetach clears it again. Toast, transition and
 * refresh helpers all check the host before touching it. A loading dialog is built lazily, reused
 * while the page is in the foreground, and dismissed and dropped in onPause. The back key and
 * presentDefault play the transition picked by getAnimationType, and the remaining public hooks do
 * nothing unless a subclass overrides them.
 */
package com.jm.joyme.ui;

import android.content.Context;
import android.widget.Toast;

import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.ui.dialog.DialogBuilder;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.utils.LogUtils;
import com.jm.joyme.utils.TransitionUtils;
import com.joyme.chat.R;

public abstract class BaseContainerFragment extends BaseFragment {
    /**
     * Log tag used when a transition throws in playAnimation.
     */
    public static final String TAG = BaseContainerFragment.class.getSimpleName();

    /**
     * Created on the first showLoadingDialog call. dismissLoadingDialog only hides it for reuse,
     * while onPause hides it and drops it so a fresh one is built next time.
     */
    private DialogBuilder loadingDialog;

    /**
     * Skips the toast when isHostUnavailable reports that the host or activity is gone or
     * finishing.
     */
    protected void showToastIfAlive(int resId) {
        if (isHostUnavailable()) {
            return;
        }
        Toast.makeText(MeetJoyMeApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 设置fragment的动画样式，将进行变换的动画，变现在fragment内的内容上
     */

    public void presentDefault() {
        playAnimation(getAnimationType());
    }

    /**
     * Calls prepareAnimation on the container, then maps type to a transition: 1 fade, 2 left to
     * right, 3 right to left, 4 bottom to top. Any other value still runs prepareAnimation but
     * plays nothing. Each transition is wrapped so that an exception is logged under TAG instead
     * of reaching the caller.
     */
    public void playAnimation(int type) {
        if (container == null || container.isFinishing()) {
            return;
        }
        container.prepareAnimation();
        switch (type) {
            case 1: {
                try {
                    TransitionUtils.fade(container);
                } catch (Throwable t) {
                    LogUtils.error(TAG, "Present anim error.", t);
                }
                break;
            }
            case 2: {
                try {
                    TransitionUtils.slideLeftToRight(container);
                } catch (Throwable t) {
                    LogUtils.error(TAG, "Present anim error.", t);
                }
                break;
            }
            case 3: {
                try {
                    TransitionUtils.slideRightToLeft(container);
                } catch (Throwable t) {
                    LogUtils.error(TAG, "Present anim error.", t);
                }
                break;
            }
            case 4: {
                try {
                    TransitionUtils.slideBottomToTop(container);
                } catch (Throwable t) {
                    LogUtils.error(TAG, "Present anim error.", t);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The container forwards the back key here; by default the page leaves with its transition.
     */
    public void onBackPressed() {
        presentDefault();
    }

    /**
     * Defaults to 1, which is a fade in playAnimation; subclasses return 2–4 for a slide.
     */
    protected int getAnimationType() {
        return 1;
    }

    /**
     * Returns true if any of these holds: there is no container, the container is finishing, the
     * fragment is detached, or the activity is missing or finishing. Because attachContainer can
     * set container independently of onAttach, both the container and getActivity() are checked.
     */
    public final boolean isHostUnavailable() {
        return (container == null ||
                container.isFinishing() ||
                isDetached() ||
                getActivity() == null ||
                getActivity().isFinishing());
    }


    /**
     * Set by onAttach from the host context or by attachContainer, and nulled in onDetach; every
     * helper above tests it before use.
     */
    protected MEContainerJoyMeActivity container = null;

    public BaseContainerFragment() {
        super();
    }

    public void onVisibleEnter() {

    }

    public void onVisibleExit() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast for any other host type, so every subclass must be shown inside
        // MEContainerJoyMeActivity.
        if (!(context instanceof MEContainerJoyMeActivity)) {
            throw new RuntimeException("base fragment can only attached to ZayhuContainerActivity, got: " + context);
        }
        container = (MEContainerJoyMeActivity) context;
        container.findViewById(android.R.id.content);
    }

    @Override
    public void onDetach() {
        // Drops the host reference before the framework detaches, so later isHostUnavailable
        // checks return true.
        container = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses and discards the dialog so it does not outlive the visible page; the next
        // showLoadingDialog builds a new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Does not call super; subclasses override this to receive permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /** override me!! */
    }

    public void onLoadData() {

    }

    public void onReloadData() {

    }

    public void refreshContainer() {
        if (container == null || container.isFinishing()) {
            return;
        }
        container.refresh();
    }

    /**
     * Sets the host without going through onAttach and then runs onContainerAttached. The method
     * is final so that this order cannot be changed by subclasses.
     */
    public final void attachContainer(MEContainerJoyMeActivity container) {
        this.container = container;
        onContainerAttached(container);
    }

    /**
     * Give the sub fragment a change to do something after container attached.
     *
     * @param container the attached container.
     */
    protected void onContainerAttached(MEContainerJoyMeActivity container) {

    }

    /**
     * Builds the dialog with container as its context, so this needs an attached host. It is 300
     * by 300 in DialogBuilder units and cannot be closed by touching outside it. The isShowing
     * check keeps repeated calls from showing it twice.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            DialogBuilder.Builder builder =
                    new DialogBuilder.Builder(container);
            builder.setLayout(R.layout.meet_dialog_loading);
            builder.setHeight(300);
            builder.setWidth(300);
            builder.setCanceledOnTouchOutside(false);
            loadingDialog = builder.build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
