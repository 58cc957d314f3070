/*
 * Binds the conversation screen layout, whose root must be a ConstraintLayout, to a typed holder.
 * bind walks twenty-one required ids in order, wraps three included sub-layouts in their own
 * binding classes, and throws naming the first absent id. Every child is checked and passed to the
 * constructor, but the object keeps only the root and three follow views, so the remaining
 * children are reachable only through getRoot. The two inflate overloads differ only in whether a
 * parent supplies layout params and receives the view.
 */
package com.jm.joyme.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.joyme.chat.R;

public final class ActivityConversationBinding {
  /**
   * Always the exact view that was passed to bind, cast once there after all lookups succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imvFollow;

  @NonNull
  public final ImageView imvFollowAnim;

  @NonNull
  public final LinearLayout llayoutFollow;

  /**
   * Takes every checked child so its parameters match the lookups in bind, but assigns only four
   * fields; the other arguments are not kept once this returns.
   */
  private ActivityConversationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView commonToolbarBack, @NonNull TextView commonToolbarTitle,
      @NonNull EditText conversationEdt, @NonNull ImageView conversationEmoji,
      @NonNull ImageView conversationGift, @NonNull ImageView conversationSend,
      @NonNull ImageView conversationVideo, @NonNull ImageView imvFollow,
      @NonNull ImageView imvFollowAnim, @NonNull LinearLayout layoutEdit,
      @NonNull LinearLayout llayoutAction, @NonNull LinearLayout llayoutFollow,
      @NonNull ConstraintLayout llayoutTitlebar, @NonNull RelativeLayout panelRoot,
      @NonNull ReplyAndAskBtnBinding replyAndAskBtn, @NonNull TextView replyAndAskTv,
      @NonNull EmotionPanelBinding rlEmotion, @NonNull GiftPanelBinding rlGift,
      @NonNull RecyclerView rvChatList, @NonNull SwipeRefreshLayout swipeChat,
      @NonNull TextView tvFollow) {
    this.rootView = rootView;
    this.imvFollow = imvFollow;
    this.imvFollowAnim = imvFollowAnim;
    this.llayoutFollow = llayoutFollow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated view, not parent, comes back for bind; parent only
    // contributes layout params.
    View root = inflater.inflate(R.layout.activity_conversation, parent, false);
    // Attaching is done by hand after inflation; a true flag with a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConversationBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.common_toolbar_back;
      ImageView commonToolbarBack = rootView.findViewById(id);
      if (commonToolbarBack == null) {
        break missingId;
      }

      id = R.id.common_toolbar_title;
      TextView commonToolbarTitle = rootView.findViewById(id);
      if (commonToolbarTitle == null) {
        break missingId;
      }

      id = R.id.conversation_edt;
      EditText conversationEdt = rootView.findViewById(id);
      if (conversationEdt == null) {
        break missingId;
      }

      id = R.id.conversation_emoji;
      ImageView conversationEmoji = rootView.findViewById(id);
      if (conversationEmoji == null) {
        break missingId;
      }

      id = R.id.conversation_gift;
      ImageView conversationGift = rootView.findViewById(id);
      if (conversationGift == null) {
        break missingId;
      }

      id = R.id.conversation_send;
      ImageView conversationSend = rootView.findViewById(id);
      if (conversationSend == null) {
        break missingId;
      }

      id = R.id.conversation_video;
      ImageView conversationVideo = rootView.findViewById(id);
      if (conversationVideo == null) {
        break missingId;
      }

      id = R.id.imv_follow;
      ImageView imvFollow = rootView.findViewById(id);
      if (imvFollow == null) {
        break missingId;
      }

      // Unlike its neighbours this id is camel-cased, so it must match the layout's android:id
      // spelling exactly for the lookup to succeed.
      id = R.id.imvFollowAnim;
      ImageView imvFollowAnim = rootView.findViewById(id);
      if (imvFollowAnim == null) {
        break missingId;
      }

      id = R.id.layout_edit;
      LinearLayout layoutEdit = rootView.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.llayout_action;
      LinearLayout llayoutAction = rootView.findViewById(id);
      if (llayoutAction == null) {
        break missingId;
      }

      id = R.id.llayout_follow;
      LinearLayout llayoutFollow = rootView.findViewById(id);
      if (llayoutFollow == null) {
        break missingId;
      }

      id = R.id.llayout_titlebar;
      ConstraintLayout llayoutTitlebar = rootView.findViewById(id);
      if (llayoutTitlebar == null) {
        break missingId;
      }

      id = R.id.panel_root;
      RelativeLayout panelRoot = rootView.findViewById(id);
      if (panelRoot == null) {
        break missingId;
      }

      id = R.id.reply_and_ask_btn;
      // The include is found as a plain View; this null check covers only the include's own id,
      // and ReplyAndAskBtnBinding.bind then binds the views inside that subtree.
      View replyAndAskBtn = rootView.findViewById(id);
      if (replyAndAskBtn == null) {
        break missingId;
      }
      ReplyAndAskBtnBinding binding_replyAndAskBtn = ReplyAndAskBtnBinding.bind(replyAndAskBtn);

      id = R.id.reply_and_ask_tv;
      TextView replyAndAskTv = rootView.findViewById(id);
      if (replyAndAskTv == null) {
        break missingId;
      }

      id = R.id.rl_emotion;
      // Same pattern for the emotion panel: the include id is checked here, and its inner views by
      // EmotionPanelBinding.bind.
      View rlEmotion = rootView.findViewById(id);
      if (rlEmotion == null) {
        break missingId;
      }
      EmotionPanelBinding binding_rlEmotion = EmotionPanelBinding.bind(rlEmotion);

      id = R.id.rl_gift;
      // Gift panel include, checked here by its own id and then handed to GiftPanelBinding.bind
      // for its inner views.
      View rlGift = rootView.findViewById(id);
      if (rlGift == null) {
        break missingId;
      }
      GiftPanelBinding binding_rlGift = GiftPanelBinding.bind(rlGift);

      id = R.id.rv_chat_list;
      RecyclerView rvChatList = rootView.findViewById(id);
      if (rvChatList == null) {
        break missingId;
      }

      id = R.id.swipe_chat;
      SwipeRefreshLayout swipeChat = rootView.findViewById(id);
      if (swipeChat == null) {
        break missingId;
      }

      id = R.id.tv_follow;
      TextView tvFollow = rootView.findViewById(id);
      if (tvFollow == null) {
        break missingId;
      }

      // The root is cast only after every lookup has passed, so a root of the wrong type shows up
      // as a ClassCastException, not as a missing-id error.
      return new ActivityConversationBinding((ConstraintLayout) rootView, commonToolbarBack,
          commonToolbarTitle, conversationEdt, conversationEmoji, conversationGift,
          conversationSend, conversationVideo, imvFollow, imvFollowAnim, layoutEdit, llayoutAction,
          llayoutFollow, llayoutTitlebar, panelRoot, binding_replyAndAskBtn, replyAndAskTv,
          binding_rlEmotion, binding_rlGift, rvChatList, swipeChat, tvFollow);
    }
    // id is the last value assigned before the break, so the message reads "Missing required view
    // with ID: " followed by that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
