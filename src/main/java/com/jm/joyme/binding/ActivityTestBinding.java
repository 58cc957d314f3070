/*
 * Binds a screen of test buttons under a ScrollView root. bind requires all eleven button ids in a
 * fixed order and throws on the first one that is absent. The constructor keeps only the root and
 * btnShowVideoFreeTipDialog, so that button is the one child exposed as a field. The inflate
 * overloads create the view from the activity_test layout, optionally attach it to a parent, and
 * pass it to bind.
 */
package com.jm.joyme.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.joyme.chat.R;

public final class ActivityTestBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnShowVideoFreeTipDialog;


  /**
   * All eleven buttons are parameters so that bind's lookups decide success, but only one of them
   * is assigned; the other ten are not kept after construction.
   */
  private ActivityTestBinding(@NonNull ScrollView rootView, @NonNull Button btnBabyAccept,
      @NonNull Button btnCanReceiveNotify, @NonNull Button btnResetVideocount,
      @NonNull Button btnShowVideoFreeTipDialog, @NonNull Button btnTestCrash,
      @NonNull Button btnTestFirstVip, @NonNull Button btnTestNewUserBenefitDialog,
      @NonNull Button btnTestNocoinDialog, @NonNull Button btnTestS3,
      @NonNull Button btnTestVipDialog, @NonNull Button btnTestWalletDialog) {
    this.rootView = rootView;


    this.btnShowVideoFreeTipDialog = btnShowVideoFreeTipDialog;

  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the ScrollView itself, which bind needs;
    // parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.btn_baby_accept;
      Button btnBabyAccept = rootView.findViewById(id);
      if (btnBabyAccept == null) {
        break missingId;
      }

      id = R.id.btn_can_receive_notify;
      Button btnCanReceiveNotify = rootView.findViewById(id);
      if (btnCanReceiveNotify == null) {
        break missingId;
      }

      id = R.id.btn_reset_videocount;
      Button btnResetVideocount = rootView.findViewById(id);
      if (btnResetVideocount == null) {
        break missingId;
      }

      // This is the only button the binding keeps, yet it is still checked in sequence, so a
      // missing earlier button is reported before it is ever looked up.
      id = R.id.btn_show_video_free_tip_dialog;
      Button btnShowVideoFreeTipDialog = rootView.findViewById(id);
      if (btnShowVideoFreeTipDialog == null) {
        break missingId;
      }

      id = R.id.btn_test_crash;
      Button btnTestCrash = rootView.findViewById(id);
      if (btnTestCrash == null) {
        break missingId;
      }

      id = R.id.btn_test_first_vip;
      Button btnTestFirstVip = rootView.findViewById(id);
      if (btnTestFirstVip == null) {
        break missingId;
      }

      id = R.id.btn_test_new_user_benefit_dialog;
      Button btnTestNewUserBenefitDialog = rootView.findViewById(id);
      if (btnTestNewUserBenefitDialog == null) {
        break missingId;
      }

      id = R.id.btn_test_nocoin_dialog;
      Button btnTestNocoinDialog = rootView.findViewById(id);
      if (btnTestNocoinDialog == null) {
        break missingId;
      }

      id = R.id.btn_test_s3;
      Button btnTestS3 = rootView.findViewById(id);
      if (btnTestS3 == null) {
        break missingId;
      }

      id = R.id.btn_test_vip_dialog;
      Button btnTestVipDialog = rootView.findViewById(id);
      if (btnTestVipDialog == null) {
        break missingId;
      }

      id = R.id.btn_test_wallet_dialog;
      Button btnTestWalletDialog = rootView.findViewById(id);
      if (btnTestWalletDialog == null) {
        break missingId;
      }

      // The ScrollView cast runs only once all eleven lookups have passed; a root of another type
      // throws ClassCastException here.
      return new ActivityTestBinding((ScrollView) rootView, btnBabyAccept, btnCanReceiveNotify,
          btnResetVideocount, btnShowVideoFreeTipDialog, btnTestCrash, btnTestFirstVip,
          btnTestNewUserBenefitDialog, btnTestNocoinDialog, btnTestS3, btnTestVipDialog,
          btnTestWalletDialog);
    }
    // id still names the failed lookup, for example btn_test_s3 if that is the first button
    // missing, and getResourceName turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
