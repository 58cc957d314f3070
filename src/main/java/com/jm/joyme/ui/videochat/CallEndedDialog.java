/*
 * Exposes show() through a static Companion instance. show() builds a plain Dialog on the top
 * activity from the follow-after-call binding, fills in the avatar and name, and wires the close
 * and follow buttons. A follow tap disables the button and sends the follow request on the io
 * scheduler, then handles the answer on the main thread. Success swaps the follow icon for its
 * animation, toasts and dismisses; failure re-enables the button and toasts.
 */
package com.jm.joyme.ui.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.jm.joyme.binding.DlgFollowAfterVdoBinding;
import com.jm.joyme.network.ApiCallback;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.api.SpecialApi;
import com.jm.joyme.network.bean.BaseResultBean;
import com.jm.joyme.utils.ActivityUtils;
import com.joyme.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** After a call: the peer's avatar and name with a follow button, so the user can call again. */
public final class CallEndedDialog {
    public static final Companion Companion = new Companion();

    private CallEndedDialog() {
    }

    public static final class Companion {
        private Companion() {
        }

        /** Shows on the top activity; onDismiss may be null. */
        public Dialog show(CallParams callInfo, DialogInterface.OnDismissListener onDismiss) {
            Activity activity = ActivityUtils.getTopActivity();
            // With no top activity or null call info, nothing is shown and null is returned, so
            // callers must handle a null dialog.
            if (activity == null || callInfo == null) {
                return null;
            }
            Dialog dialog = new Dialog(activity);
            DlgFollowAfterVdoBinding binding = DlgFollowAfterVdoBinding.inflate(activity.getLayoutInflater());
            dialog.setContentView(binding.getRoot());
            binding.imvAvatar.setImageURI(callInfo.avatar);
            binding.tvName.setText(callInfo.nickname);
            binding.imvClose.setOnClickListener(v -> dialog.dismiss());
            binding.llayoutFollow.setOnClickListener(v -> follow(dialog, binding, callInfo.targetUserId));
            // The listener is set before show(), so it runs for the close button, a successful
            // follow or any other dismissal.
            dialog.setOnDismissListener(onDismiss);
            dialog.show();
            return dialog;
        }

        private void follow(Dialog dialog, DlgFollowAfterVdoBinding binding, String userId) {
            // Disabling first stops a second tap from sending another follow request while one is
            // in flight.
            binding.llayoutFollow.setEnabled(false);
            ApiClient.create(SpecialApi.class).follow(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallback<BaseResultBean>() {
                        @Override
                        public void onResult(BaseResultBean result) {
                            // A null result or a non-success answer takes the same path as a
                            // network failure.
                            if (result != null && result.isSuccess()) {
                                binding.imvFollow.setVisibility(View.GONE);
                                // The animation view is made visible just before the dialog
                                // dismisses.
                                binding.imvFollowAnim.setVisibility(View.VISIBLE);
                                Toast.makeText(dialog.getContext(), R.string.call_follow_done, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                onFailure(null);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Re-enabling the button lets the user try the follow again.
                            binding.llayoutFollow.setEnabled(true);
                            Toast.makeText(dialog.getContext(), R.string.request_fail_str, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
