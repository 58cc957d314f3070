/*
 * Binds the follow dialog layout, whose root must be a ConstraintLayout, and keeps the avatar,
 * close, follow and name views as fields. bind checks twelve ids in order, eleven from the app's R
 * class and divider from io.rong.imlib.R, and throws on the first one missing. The spacer, card,
 * divider, description, follow text and title views are required by bind but are not stored. The
 * inflate overloads differ only in parent handling and both end in bind.
 */
package com.jm.joyme.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joyme.chat.R;

public final class DlgFollowAfterVdoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView imvAvatar;

  @NonNull
  public final ImageView imvClose;

  @NonNull
  public final ImageView imvFollow;

  @NonNull
  public final ImageView imvFollowAnim;

  @NonNull
  public final LinearLayout llayoutFollow;

  @NonNull
  public final TextView tvName;

  /**
   * Receives every checked view so the argument order mirrors bind, but only six children plus the
   * root are assigned to fields.
   */
  private DlgFollowAfterVdoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Space bgBottomSpace, @NonNull CardView cardAvatar, @NonNull View divider,
      @NonNull SimpleDraweeView imvAvatar, @NonNull ImageView imvClose,
      @NonNull ImageView imvFollow, @NonNull ImageView imvFollowAnim,
      @NonNull LinearLayout llayoutFollow, @NonNull TextView tvDesc, @NonNull TextView tvFollow,
      @NonNull TextView tvName, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imvAvatar = imvAvatar;
    this.imvClose = imvClose;
    this.imvFollow = imvFollow;
    this.imvFollowAnim = imvFollowAnim;
    this.llayoutFollow = llayoutFollow;
    this.tvName = tvName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgFollowAfterVdoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgFollowAfterVdoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated ConstraintLayout itself comes back for bind; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.dlg_follow_after_vdo, parent, false);
    // Attaching is done manually; a true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgFollowAfterVdoBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.bg_bottom_space;
      Space bgBottomSpace = rootView.findViewById(id);
      if (bgBottomSpace == null) {
        break missingId;
      }

      id = R.id.card_avatar;
      CardView cardAvatar = rootView.findViewById(id);
      if (cardAvatar == null) {
        break missingId;
      }

      // This id is resolved through io.rong.imlib.R rather than the app's R, so the layout's
      // divider must carry the id that class defines.
      id = io.rong.imlib.R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The lookup uses imv_avater while the field is imvAvatar; the layout id and this reference
      // must stay spelled the same for the lookup to find the view.
      id = R.id.imv_avater;
      SimpleDraweeView imvAvatar = rootView.findViewById(id);
      if (imvAvatar == null) {
        break missingId;
      }

      id = R.id.imv_close;
      ImageView imvClose = rootView.findViewById(id);
      if (imvClose == null) {
        break missingId;
      }

      id = R.id.imv_follow;
      ImageView imvFollow = rootView.findViewById(id);
      if (imvFollow == null) {
        break missingId;
      }

      id = R.id.imvFollowAnim;
      ImageView imvFollowAnim = rootView.findViewById(id);
      if (imvFollowAnim == null) {
        break missingId;
      }

      id = R.id.llayout_follow;
      LinearLayout llayoutFollow = rootView.findViewById(id);
      if (llayoutFollow == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_follow;
      TextView tvFollow = rootView.findViewById(id);
      if (tvFollow == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting the root waits until all twelve lookups have passed, so a wrong root type throws
      // ClassCastException rather than the missing-id error.
      return new DlgFollowAfterVdoBinding((ConstraintLayout) rootView, bgBottomSpace, cardAvatar,
          divider, imvAvatar, imvClose, imvFollow, imvFollowAnim, llayoutFollow, tvDesc, tvFollow,
          tvName, tvTitle);
    }
    // id holds whichever lookup failed, so the thrown message names that view, for example the
    // divider id if the library id is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
