/*
 * Provides a manual test screen whose buttons trigger app features directly. They cover the
 * first-VIP coupon flow, the free-video tip, an S3 upload of the launcher icon, and the no-coin,
 * confirm and wallet dialogs. onCreate inflates the view binding and sets it as content before
 * bindClickListeners runs. Each click goes to onClick, which dispatches on the view id.
 */
package com.jm.joyme.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.joyme.binding.ActivityTestBinding;
import com.jm.joyme.feature.benefit.dialog.BenefitDialogHelper;
import com.jm.joyme.network.s3.S3Uploader;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.dialog.ConfirmDialog;
import com.jm.joyme.ui.login.LoginJoyMeActivity;
import com.jm.joyme.ui.my.WalletDialog;
import com.jm.joyme.ui.videochat.NoCoinDialog;
import com.jm.joyme.ui.videochat.VideoChatTips;
import com.joyme.chat.R;

public class TestJoyMeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so bindClickListeners can only run after it is set.
     */
    ActivityTestBinding binding;

    /**
     * The public void method taking a View has the signature of an android:onClick handler. It
     * opens the benefit dialog with null and empty-string arguments.
     */
    public void showNewUserBenefitDialog(View view) {
        BenefitDialogHelper.showDialog(this, null, "");
    }

    private void bindClickListeners() {
        // The first button is reached through the binding and the rest through findViewById; both
        // search the binding root set as content in onCreate.
        binding.btnShowVideoFreeTipDialog.setOnClickListener(this);
        findViewById(R.id.btn_test_s3).setOnClickListener(this);
        findViewById(R.id.btn_test_nocoin_dialog).setOnClickListener(this);
        findViewById(R.id.btn_baby_accept).setOnClickListener(this);
        findViewById(R.id.btn_can_receive_notify).setOnClickListener(this);
        findViewById(R.id.btn_test_vip_dialog).setOnClickListener(this);
        findViewById(R.id.btn_test_crash).setOnClickListener(this);
        findViewById(R.id.btn_test_first_vip).setOnClickListener(this);
        findViewById(R.id.btn_test_wallet_dialog).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the full-screen VIP dialog, then swaps in the default coupon dialog after
            // three seconds.
            case R.id.btn_test_first_vip: {
                CouponDialogs.showFirstVipDialogWithDelay(this);
                break;
            }
            case R.id.btn_baby_accept: {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
                break;
            }
            case R.id.btn_show_video_free_tip_dialog: {
                // Passes "0" as the only argument to the free-tip dialog.
                VideoChatTips.Companion.showFreeTipDialog("0");
                break;
            }
            case R.id.btn_reset_videocount: {
                // Writes an empty string under the per-day video count key, replacing whatever
                // value was stored.
                PrefsStore.putString("k_match_video_count_perday", "");
                break;
            }
            case R.id.btn_test_s3: {
                // Decodes the launcher icon from resources and uploads it with the "/avatar/" path
                // prefix, which exercises S3Uploader.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                S3Uploader s3Uploader = new S3Uploader(bitmap, "/avatar/");
                s3Uploader.upload();
                break;
            }
            case R.id.btn_test_nocoin_dialog: {
                NoCoinDialog noCoinDialog = new NoCoinDialog(this, null, "test", "");
                noCoinDialog.show();
                break;
            }
            case R.id.btn_test_vip_dialog: {
                // Starts the login activity and also shows a confirm dialog whose action simply
                // dismisses it.
                LoginJoyMeActivity.start(this);
                ConfirmDialog confirmDialog = new ConfirmDialog(TestJoyMeActivity.this, Dialog::dismiss);
                confirmDialog.show();
                break;
            }
            case R.id.btn_test_wallet_dialog: {
                // Opens the wallet dialog with a null second argument.
                WalletDialog walletDialog = new WalletDialog(TestJoyMeActivity.this, null);
                walletDialog.show();
                break;
            }

        }
    }
}
