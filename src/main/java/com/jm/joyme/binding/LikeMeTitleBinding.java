/*
 * Checks that a title-bar layout has a ConstraintLayout root and eight required child ids,
 * throwing with the first missing id's resource name. The constructor keeps none of the views, and
 * there is no inflate or getRoot. A successful bind therefore only confirms that the ids exist and
 * returns a holder with no accessible state.
 */
package com.jm.joyme.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jm.joyme.ui.widget.GradientColorTextView;
import com.joyme.chat.R;

public final class LikeMeTitleBinding {


  /**
   * Every argument is accepted and none is assigned, so the returned object carries no references
   * to the views.
   */
  private LikeMeTitleBinding(@NonNull ConstraintLayout rootView,

  @NonNull GradientColorTextView commonToolbarTitle,
  @NonNull GradientColorTextView commonToolbarTitleWholike,
  @NonNull TextView followCountBadge,
  @NonNull ImageView imvFollow,
  @NonNull TextView likeMeCountTxt,
  @NonNull ConstraintLayout likemeTitleLayout,
   @NonNull View messageLine,
   @NonNull View whoLine) {
  }


  @NonNull
  public static LikeMeTitleBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.common_toolbar_title;
       GradientColorTextView commonToolbarTitle = rootView.findViewById(id);
      if (commonToolbarTitle == null) {
        break missingId;
      }

      id = R.id.common_toolbar_title_wholike;
      GradientColorTextView commonToolbarTitleWholike = rootView.findViewById(id);
      if (commonToolbarTitleWholike == null) {
        break missingId;
      }

      id = R.id.follow_count_badge;
      TextView followCountBadge = rootView.findViewById(id);
      if (followCountBadge == null) {
        break missingId;
      }

      id = R.id.imv_follow;
      ImageView imvFollow = rootView.findViewById(id);
      if (imvFollow == null) {
        break missingId;
      }

      id = R.id.like_me_count_txt;
      TextView likeMeCountTxt = rootView.findViewById(id);
      if (likeMeCountTxt == null) {
        break missingId;
      }

      id = R.id.likeme_title_layout;
      ConstraintLayout likemeTitleLayout = rootView.findViewById(id);
      if (likemeTitleLayout == null) {
        break missingId;
      }

      id = R.id.message_line;
      View messageLine = rootView.findViewById(id);
      if (messageLine == null) {
        break missingId;
      }

      id = R.id.who_line;
      View whoLine = rootView.findViewById(id);
      if (whoLine == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all eight lookups pass, so a wrong root type
      // throws ClassCastException instead of the missing-id error.
      return new LikeMeTitleBinding((ConstraintLayout) rootView, commonToolbarTitle,
          commonToolbarTitleWholike, followCountBadge, imvFollow, likeMeCountTxt, likemeTitleLayout,
          messageLine, whoLine);
    }
    // id is still the value from the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
