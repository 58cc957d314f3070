/*
 * Builds and shows the coupon and first-VIP dialogs. buildCouponDialog fills the coupon layout
 * with the percent and expiry date and wires its use and close buttons to analytics events. The
 * use button also opens the settings page. buildFirstVipDialog makes a full-screen, fully dimmed
 * dialog. The delayed entry points show the VIP dialog first, then after three seconds on the main
 * thread replace it with the coupon dialog. Both dialogs are built before the isFinishing check.
 */
package com.jm.joyme.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.network.model.CouponInfo;
import com.jm.joyme.ui.dialog.DialogBuilder;
import com.jm.joyme.utils.DensityUtils;
import com.joyme.chat.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CouponDialogs {
    /**
     * With a null couponInfo, the layout's default percent and expiry text stay as they are. With
     * isFirstVip true, the title, body and recharge labels switch to the unused-coupon wording.
     */
    private static DialogBuilder buildCouponDialog(final AppCompatActivity activity, CouponInfo couponInfo, boolean isFirstVip) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        builder.setLayout(R.layout.dialog_first_vip_coupon);
        builder.addClickViewIds(R.id.btn_user_coupon, R.id.iv_close_dialog);
        builder.setOnViewClickListener((owner, view, dialog) -> {
            switch (view.getId()) {
                // Opens the settings page with a jm_k_from marker and request code 1, logs the
                // use-now click, then dismisses the dialog.
                case R.id.btn_user_coupon: {
                    Bundle bundle = new Bundle();
                    bundle.putString("jm_k_from", "jm_f_coupon_dlg");
                    SettingsPageLauncher.openSettings(activity, bundle, 1);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("jm_btn", "jm_use_now");
                    Analytics.logEvent("jm_p_coupon_dlg", params);
                    dialog.dismiss();
                    break;
                }
                // Only closes the dialog and logs the close click; no page is opened.
                case R.id.iv_close_dialog: {
                    dialog.dismiss();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("jm_btn", "jm_btn_close");
                    Analytics.logEvent("jm_p_coupon_dlg", params);
                    break;
                }
            }
        });
        builder.setGravity(Gravity.CENTER);
        // Not cancelable, so the back key does not close the dialog; only its two buttons do.
        builder.setCancelable(false);
        DialogBuilder dialogBuilder = builder.build();
        TextView tvPercent = dialogBuilder.findViewById(R.id.tv_percent);
        TextView tvExpires = dialogBuilder.findViewById(R.id.tv_expires);
        if (couponInfo != null) {
            // The percent is shown with a sign appended, so 30 becomes "30%".
            tvPercent.setText(couponInfo.getPercent() + "%");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The expire time is read as epoch milliseconds. It is formatted as yyyy-MM-dd in the
            // device's default time zone and inserted into the expires_on_date string.
            tvExpires.setText(activity.getString(R.string.expires_on_date, formatter.format(new Date(couponInfo.getExpireTime()))));
        }
        if (isFirstVip) {
            TextView tvDialogFirstTitle = dialogBuilder.findViewById(R.id.tv_dialog_first_vip_title);
            TextView tvDialogContent = dialogBuilder.findViewById(R.id.tv_dialog_content);
            TextView tvRecharge = dialogBuilder.findViewById(R.id.tv_recharge);
            tvDialogFirstTitle.setText(R.string.you_have_unused_coupons);
            tvDialogContent.setText(R.string.use_to_unlimited_chat_with_girls);
            tvRecharge.setText(R.string.for_coin_purchase);
        }
        return dialogBuilder;
    }

    private static DialogBuilder buildFirstVipDialog(AppCompatActivity activity) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        builder.setLayout(R.layout.dialog_first_vip);
        // A dim amount of 1 fully darkens whatever is behind the dialog, and the dialog is sized
        // to the whole screen.
        builder.setDimAmount(1);
        builder.setWidth(DensityUtils.getScreenWidth(activity));
        builder.setHeight(DensityUtils.getScreenHeight(activity));
        builder.setGravity(Gravity.CENTER);
        builder.setCancelable(false);
        return builder.build();
    }

    /**
     * Shows the coupon dialog immediately with the first-VIP wording and records a page show. It
     * does nothing if the activity is already finishing.
     */
    public static void showCouponDialog(@NonNull AppCompatActivity activity, CouponInfo couponInfo) {
        if (activity.isFinishing()) {
            return;
        }
        DialogBuilder couponDialog = buildCouponDialog(activity, couponInfo, true);
        couponDialog.show();
        Analytics.logPageShow("jm_p_coupon_dlg");
    }

    /**
     * The value returned by subscribe(...) is not kept.
     */
    @SuppressLint("CheckResult")
    public static void showCouponDialogWithDelay(@NonNull AppCompatActivity activity, CouponInfo couponInfo) {
        // Both dialogs are built even if the activity turns out to be finishing. In that case
        // neither is shown and no timer starts.
        DialogBuilder vipDialog = buildFirstVipDialog(activity);
        DialogBuilder couponDialog = buildCouponDialog(activity, couponInfo, false);
        if (!activity.isFinishing()) {
            vipDialog.show();
            // delay emits on RxJava's computation scheduler, and observeOn moves the handler to
            // the main thread for UI work. After three seconds the handler stops if the activity
            // is finishing, otherwise it closes the VIP dialog if it is still up and then shows
            // the coupon dialog. Errors are ignored.
            Observable.just("")
                    .delay(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (vipDialog.isShowing()) {
                            vipDialog.dismiss();
                        }
                        couponDialog.show();
                        Analytics.logPageShow("jm_p_coupon_dlg");
                    }, throwable -> {

                    });
        }
    }

    @SuppressLint("CheckResult")
    public static void showFirstVipDialogWithDelay(@NonNull AppCompatActivity activity) {
        DialogBuilder vipDialog = buildFirstVipDialog(activity);
        // Follows the same sequence as showCouponDialogWithDelay, but the coupon dialog gets no
        // coupon data and the default wording, so it shows the layout's built-in texts.
        DialogBuilder couponDialog = buildCouponDialog(activity, null, false);
        if (!activity.isFinishing()) {
            vipDialog.show();
            Observable.just("")
                    .delay(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (vipDialog.isShowing()) {
                            vipDialog.dismiss();
                        }
                        couponDialog.show();
                        Analytics.logPageShow("jm_p_coupon_dlg");
                    }, throwable -> {

                    });
        }
    }

}
