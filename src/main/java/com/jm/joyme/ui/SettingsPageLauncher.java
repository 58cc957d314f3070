/*
 * Opens settings-related UI. openSettings and openSettings2 start SettingsFragment in
 * MEContainerJoyMeActivity with the caller's bundle and request code. openCurrentPage and
 * reopenCurrentPage instead open the WalletDialog over whichever activity ActivityUtils reports as
 * topmost, but only when it is an AppCompatActivity that is not finishing; the two methods have
 * the same body.
 */
package com.jm.joyme.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.my.SettingsFragment;
import com.jm.joyme.ui.my.WalletDialog;
import com.jm.joyme.utils.ActivityUtils;

public class SettingsPageLauncher {
    public static void openSettings(Activity activity, Bundle bundle, int requestCode) {
        MEContainerJoyMeActivity.startForResult(
                activity, SettingsFragment.class, bundle, requestCode);
    }
    public static void openSettings2(Activity activity, Bundle bundle, int requestCode) {
        MEContainerJoyMeActivity.startForResult(
                activity, SettingsFragment.class, bundle, requestCode);
    }

    /**
     * This FragmentActivity overload is more specific than the Activity one, so it is chosen for
     * FragmentActivity arguments, with the same effect.
     */
    public static void openSettings(FragmentActivity activity, Bundle bundle, int requestCode) {
        MEContainerJoyMeActivity.startForResult(
                activity, SettingsFragment.class, bundle, requestCode);
    }


    public static void openCurrentPage(Bundle bundle){
        // instanceof is false for null, so when there is no top activity, or it is not an
        // AppCompatActivity, nothing is shown.
        if (ActivityUtils.getTopActivity() instanceof AppCompatActivity){
            AppCompatActivity activity = (AppCompatActivity)ActivityUtils.getTopActivity();
            if(activity == null){
                return;
            }
            // A finishing activity is skipped because it cannot host a new dialog window.
            if (activity.isFinishing()){
                return;
            }
            WalletDialog.open(activity, bundle);
        }
    }


    public static void reopenCurrentPage(Bundle bundle){
        if (ActivityUtils.getTopActivity() instanceof AppCompatActivity){
            AppCompatActivity activity = (AppCompatActivity)ActivityUtils.getTopActivity();
            if(activity == null){
                return;
            }
            if (activity.isFinishing()){
                return;
            }
            WalletDialog.open(activity, bundle);
        }
    }
}
