/*
 * View binding for the message_tabs layout: a ConstraintLayout root with the chat ViewPager2, a
 * guide button, a guide layer and a nested LikeMeTitleBinding for the title. inflate builds the
 * tree and hands it to bind. bind looks each child up by id in a fixed order and fails fast,
 * naming the first missing one.
 */
package com.jm.joyme.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.joyme.chat.R;

public final class MessageTabsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 chatViewpager;

  @NonNull
  public final ImageView guideButton;

  @NonNull
  public final FrameLayout guideLayer;

  @NonNull
  public final LikeMeTitleBinding likemeTitleLayout;

  private MessageTabsBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager2 chatViewpager,
      @NonNull ImageView guideButton, @NonNull FrameLayout guideLayer,
      @NonNull LikeMeTitleBinding likemeTitleLayout) {
    this.rootView = rootView;
    this.chatViewpager = chatViewpager;
    this.guideButton = guideButton;
    this.guideLayer = guideLayer;
    this.likemeTitleLayout = likemeTitleLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent gives layout params; with attachToParent true the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.message_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageTabsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // The labeled block lets each failed lookup jump past the constructor. id always holds the
    // last id tried, so the error names exactly the view that was absent.
    missingId: {
      id = R.id.chat_viewpager;
      ViewPager2 chatViewpager = rootView.findViewById(id);
      if (chatViewpager == null) {
        break missingId;
      }

      id = R.id.guide_button;
      ImageView guideButton = rootView.findViewById(id);
      if (guideButton == null) {
        break missingId;
      }

      id = R.id.guide_layer;
      FrameLayout guideLayer = rootView.findViewById(id);
      if (guideLayer == null) {
        break missingId;
      }

      id = R.id.likeme_title_layout;
      View likemeTitleLayout = rootView.findViewById(id);
      if (likemeTitleLayout == null) {
        break missingId;
      }
      // The title child is bound as its own binding, so any check that LikeMeTitleBinding.bind
      // makes on that subtree also applies here.
      LikeMeTitleBinding binding_likemeTitleLayout = LikeMeTitleBinding.bind(likemeTitleLayout);

      return new MessageTabsBinding((ConstraintLayout) rootView, chatViewpager, guideButton,
          guideLayer, binding_likemeTitleLayout);
    }
    // getResourceName turns the int id into its full name, e.g. "com.joyme.chat:id/guide_button",
    // for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
