/*
 * Shows a pull-to-refresh list of nearby users, where each row opens a profile on tap and has a
 * button that either sends a greeting or opens a chat. onViewCreated wires the swipe layout, the
 * RecyclerView with NearbyAdapter and spacing, and row clicks; the first onResume of a view calls
 * loadNearby, which fills the adapter and switches the empty view. For each pair of current user
 * and listed user, a boolean in PrefsStore records whether a greeting was sent: the adapter reads
 * it to pick the button icon, buildTrackParams reports it, and the button's click handler sets it.
 * The static helpers let the anonymous listeners and callbacks reach private members.
 */
package com.jm.joyme.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.ViewIds;
import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.im.ChatMessages;
import com.jm.joyme.im.ConversationJoyMeActivity;
import com.jm.joyme.im.ConversationStore;
import com.jm.joyme.im.ImStats;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.im.model.ConversationArgs;
import com.jm.joyme.im.model.MessageType;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.network.model.NearbyItem;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.BaseFragment;
import com.jm.joyme.ui.adapter.ItemAdapter;
import com.jm.joyme.ui.adapter.ItemViewHolder;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.jm.joyme.ui.widget.GradientColorTextView;
import com.joyme.chat.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class NearbyFragment extends BaseFragment {

  private boolean                             firstResume   = true;
  /**
   * Created anew in each onViewCreated; reading it through getAdapter before then throws an
   * uninitialized-property exception.
   */
  private NearbyAdapter                       nearbyAdapter;
  private View                                rootView;
  /**
   * Maps view ids to views of the current root view; filled lazily by findCachedView and emptied
   * in onDestroyView.
   */
  private HashMap                             viewCache;

  /**
   * Static bridges that the anonymous listeners and callbacks below use to reach the private
   * methods and the adapter field.
   */
  public static final HashMap getTrackParams(NearbyFragment fragment, NearbyItem nearbyItem)
  {
    return fragment.buildTrackParams(nearbyItem);
  }

  public static final NearbyAdapter getAdapter(NearbyFragment fragment)
  {
    NearbyAdapter adapter = fragment.nearbyAdapter;
    if(adapter == null)
    Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
    return adapter;
  }

  public static final void refreshNearby(NearbyFragment fragment, boolean refresh)
  {
    fragment.loadNearby(refresh);
  }

  public static final void sendHello(NearbyFragment fragment, NearbyItem nearbyItem)
  {
    fragment.sendHelloMessage(nearbyItem);
  }

  public static final void openChatFor(NearbyFragment fragment, NearbyItem nearbyItem)
  {
    fragment.openChat(nearbyItem);
  }

  public void clearCachedViews()
  {
    if(viewCache != null)
    viewCache.clear();
  }

  public View findCachedView(int id)
  {
    View view = null;
    // A lookup checks the map first, and a miss searches the current root view and stores what it
    // finds.
    if(viewCache == null)
    viewCache = new HashMap();
    view = (View)viewCache.get(Integer.valueOf(id));
    if(view == null)
    {
      View v = getView();
      // With no root view the call returns null and stores nothing, so a later call can still find
      // the view.
      if(v == null)
      return null;
      view = v.findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // Inflates without attaching, because the fragment framework adds the returned view to the
    // container.
    View view = inflater.inflate(R.layout.fgmt_nearby, container, false);
    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026nearby, container, false)");
    this.rootView = view;
    if (view == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mRoot");
    }
    return view;
  }

@Override
public void onDestroyView() {
    super.onDestroyView();
    // Cached views belong to the destroyed hierarchy, so the map is cleared and the next view's
    // lookups search afresh.
    clearCachedViews();
    // The new view's adapter starts empty, so its first resume fetches the list again.
    firstResume = true;
}

@Override
public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
      // Showing a hidden fragment counts as a page view, the same as a resume.
      if(!hidden)
      trackPageView();
}

@Override
public void onResume() {
  super.onResume();
  // The list is fetched on the first resume of each view only; later resumes just record the page
  // view, and new data comes from swipe-to-refresh.
  if(firstResume)
  loadNearby(false);
  firstResume = false;
  trackPageView();
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
  Intrinsics.checkNotNullParameter(view, "view");
  super.onViewCreated(view, savedInstanceState);
  ((SwipeRefreshLayout)findCachedView(ViewIds.refreshLayout)).setColorSchemeResources(new int[] {
    R.color.colorAccent
  });
  ((SwipeRefreshLayout)findCachedView(ViewIds.refreshLayout)).setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {

    @Override
    public final void onRefresh()
    {
      // A swipe reloads with refresh set to true, so the result is shuffled.
      NearbyFragment.refreshNearby(NearbyFragment.this, true);
    }

  });
  RecyclerView recyclerView;
  NearbyAdapter adapter;
  recyclerView = (RecyclerView)findCachedView(ViewIds.nearbyRecycler);
  Intrinsics.checkNotNullExpressionValue(recyclerView, "mNearbyRecyclerView");
  recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
  nearbyAdapter = new NearbyAdapter();
  adapter = nearbyAdapter;
  if(adapter == null)
  Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
  adapter.setItemLayout(R.layout.item_nearby_layout);
  recyclerView = (RecyclerView)findCachedView(ViewIds.nearbyRecycler);
  Intrinsics.checkNotNullExpressionValue(recyclerView, "mNearbyRecyclerView");
  adapter = nearbyAdapter;
  if(adapter == null)
  Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
  recyclerView.setAdapter(adapter);

  ((RecyclerView)findCachedView(ViewIds.nearbyRecycler)).addItemDecoration(new SpacingItemDecoration());
  adapter = nearbyAdapter;
  if(adapter == null)
  Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");

  adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {

  @Override
  public void onItemClick(View view, int adapterPosition, int elementPosition)
  {
    Intrinsics.checkNotNullParameter(view, "view");
    // A null item at this position opens no profile and records no event.
    NearbyItem nearbyItem = NearbyFragment.getAdapter(NearbyFragment.this).getItem(adapterPosition);
    if(nearbyItem != null)
    {
      // Only these five fields are copied into the BabyInfo handed to the profile screen.
      BabyInfo babyInfo = new BabyInfo();
      babyInfo.userId =nearbyItem.userId;
      babyInfo.nickName =nearbyItem.nickName;
      babyInfo.userStatus =nearbyItem.userStatus;
      babyInfo.avatar =nearbyItem.avatar;
      babyInfo.ageText =nearbyItem.ageText;
      BabyInfoJoyMeActivity.start(getActivity(), babyInfo, "jm_nearby_fragment");
      Map map = new HashMap();
      String userId = nearbyItem.userId;
      Intrinsics.checkNotNullExpressionValue(userId, "nearbyItem.userId");
      map.put("jm_baby_id", userId);
      Analytics.trackEvent("nearby_item", map);
    }
  }

});
}

public final void trackPageView()
{
  // Nothing is recorded while the fragment is hidden, even on resume.
  if(!isHidden())
  Analytics.trackPage("nearby_p");
}

public final class NearbyAdapter extends ItemAdapter<NearbyItem>
{
  /**
   * Online and busy show the indicator with their own background, and offline hides it; any other
   * value, null included, leaves the recycled view as it was last bound.
   */
  public void bindUserStatus(ImageView imageView, String userStatus) {
      if("online".equals(userStatus)) {
          imageView.setVisibility(View.VISIBLE);
          imageView.setBackgroundResource(R.drawable.bg_user_status_online);
      }

      if("busy".equals(userStatus)) {
          imageView.setVisibility(View.VISIBLE);
          imageView.setBackgroundResource(R.drawable.bg_user_status_busy);
      }

      if("offline".equals(userStatus)) {
          imageView.setVisibility(View.GONE);
      }
  }

  @Override
  public void bindViewHolder(ItemViewHolder holder, int position, int itemType, final NearbyItem item)
  {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Intrinsics.checkNotNullParameter(item, "dataItem");
      GradientColorTextView distanceView = (GradientColorTextView) holder.findView(R.id.nearby_baby_dis);
      if(distanceView != null)
      {
        distanceView.setSelected(true);
        distanceView.setGradientColors(Color.parseColor("#FF9191"), Color.parseColor("#FF3535"));

        StringBuilder builder = new StringBuilder();
        // The distance is divided by 100 as a float and given a km suffix, so 250 becomes "2.5km"
        // and 1000 becomes "10.0km".
        builder.append(String.valueOf(item.distance / 100.0F));
        builder.append("km");
        distanceView.setText(builder.toString());
      }
      TextView nameView = (TextView) holder.findView(R.id.nearby_baby_name);
      if(nameView != null)
      {
        StringBuilder builder = new StringBuilder();
        builder.append(item.nickName);
        builder.append(", ");
        builder.append(item.ageText);
        nameView.setText(builder.toString());
      }
      SimpleDraweeView iconView;
      boolean hiSent;
      ImageView tipView;
      View statusView;


      String avatar = item.avatar;
      Intrinsics.checkNotNullExpressionValue(avatar, "dataItem.avatar");
      // Only the first of the comma-separated avatar addresses is loaded, so "a.jpg,b.jpg" shows
      // a.jpg.
      List avatarList = StringsKt.split(avatar, new String[]{","}, false, 0);
      if(!avatarList.isEmpty())
      {
        iconView = (SimpleDraweeView) holder.findView(R.id.nearby_baby_icon);
        if(iconView != null)
        iconView.setImageURI((String)avatarList.get(0));
      }

      // The flag key is the prefix, the current user's id, an underscore and the listed user's id,
      // so current user 7 and listed user 42 give "jm_k_s_s_hi_7_42". The click handler and
      // buildTrackParams build the same key, and all three must match.
      StringBuilder builder=new StringBuilder();
      builder.append("jm_k_s_s_hi_");
      builder.append(UserManager.getUserId());
      builder.append("_");
      builder.append(item.userId);

       // The flag is read once per bind, and the click listener captures this value until the row
       // is bound again.
       hiSent = PrefsStore.getBoolean(builder.toString(), false);
       tipView = (ImageView) holder.findView(R.id.nearby_tip);
      if(tipView != null)
        tipView.setImageResource(hiSent ? R.mipmap.meet_nearby_message: R.mipmap.meet_nearby_hi);

      if(tipView != null)
        tipView.setOnClickListener(new android.view.View.OnClickListener() {

          @Override
          public final void onClick(View it)
          {
            // Tracked before the flag is written, so btn_state in the event shows the button as it
            // was when tapped.
            Analytics.trackEvent("nearby_btn", NearbyFragment.getTrackParams(NearbyFragment.this, item));
            StringBuilder builder=new StringBuilder();
            builder.append("jm_k_s_s_hi_");
            builder.append(UserManager.getUserId());
            builder.append("_");
            builder.append(item.userId);
            // Written on every tap, so after the first tap the row shows the message icon and the
            // next tap opens the chat.
            PrefsStore.putBoolean(builder.toString(), true);
            if(hiSent)
              NearbyFragment.openChatFor(NearbyFragment.this, item);
            else
            {
              NearbyFragment.sendHello(NearbyFragment.this, item);
              // the tip icon switches to the message state once a greeting was sent
              NearbyAdapter.this.notifyDataSetChanged();
            }

          }

        });

        statusView = holder.findView(R.id.chat_item_status);
        // The row layout must contain chat_item_status, or binding throws here.
        if (statusView == null) {
          Intrinsics.throwNpe();
        }
        ImageView statusImage = (ImageView) statusView;
        bindUserStatus(statusImage, item.userStatus);


  }

}


/**
 * Builds the event parameters for the greeting button: the listed user's id, the button state and
 * the user type from Analytics.
 */
private final HashMap<String, String> buildTrackParams(NearbyItem nearbyItem) {
    HashMap<String, String> map = new HashMap();
    String userId = nearbyItem.userId;
    Intrinsics.checkNotNullExpressionValue(userId, "nearbyItem.userId");
    map.put("jm_baby_id", userId);
    StringBuilder sb = new StringBuilder();
    sb.append("jm_k_s_s_hi_");
    sb.append(UserManager.getUserId());
    sb.append("_");
    sb.append(nearbyItem.userId);
    // Reads the same flag as the adapter: "message" once a greeting is recorded, otherwise
    // "sayhi".
    map.put("btn_state", PrefsStore.getBoolean(sb.toString(), false) ? "message" : "sayhi");
    map.put("user_type", Analytics.getUserType());
    return map;
}

private final void loadNearby(final boolean refresh) {
    ((SwipeRefreshLayout) findCachedView(ViewIds.refreshLayout)).setRefreshing(true);
    enqueueWithCallback(ApiClient.create(ApiService.class).getNearbyList(),
            new ResponseCallback<List<NearbyItem>>() {

@Override
              public void onError(Throwable throwable) {
                  // Returns before touching any view when isUnsafe() reports true.
                  if (isUnsafe()) {
                      return;
                  }
                  ((SwipeRefreshLayout) findCachedView(ViewIds.refreshLayout)).setRefreshing(false);
                  // On failure the current items stay, and the empty view appears only if the
                  // adapter holds nothing; an empty view already shown is not hidden here.
                  if (getAdapter(NearbyFragment.this).getItems().isEmpty()) {
                      TextView empty_view = (TextView) findCachedView(ViewIds.emptyView);
                      Intrinsics.checkNotNullExpressionValue(empty_view, "empty_view");
                      empty_view.setVisibility(View.VISIBLE);
                  }
              }

@Override
              public void onSuccess(List<NearbyItem> list) {
                List mutableList;
                  if (isUnsafe()) {
                      return;
                  }
                  // A null or empty response keeps the items already shown instead of clearing
                  // them.
                  if (list != null && !list.isEmpty()) {
                      mutableList = new ArrayList();
                      if (refresh) {
                          // a manual refresh shows the items in random order
                          List<NearbyItem> remaining = CollectionsKt.toMutableList(list);
                          Random random = new Random();
                          // Each round draws a random remaining item and removes it, so every item
                          // appears exactly once; for three items, draws of index 2, then 0, then
                          // 0 give third, first, second.
                          while (!remaining.isEmpty()) {
                              int index = random.nextInt(remaining.size());
                              mutableList.add(remaining.get(index));
                              remaining.remove(index);
                          }
                      } else {
                          mutableList = CollectionsKt.toMutableList(list);
                      }
                      getAdapter(NearbyFragment.this).setItems(mutableList);
                  }
                  ((SwipeRefreshLayout) findCachedView(ViewIds.refreshLayout)).setRefreshing(false);
                  // The empty view follows the adapter's final contents, which covers an empty
                  // response leaving old items in place.
                  if (getAdapter(NearbyFragment.this).getItems().isEmpty()) {
                      TextView empty_view = (TextView) findCachedView(ViewIds.emptyView);
                      Intrinsics.checkNotNullExpressionValue(empty_view, "empty_view");
                      empty_view.setVisibility(View.VISIBLE);
                  } else {
                      TextView empty_view2 = (TextView) findCachedView(ViewIds.emptyView);
                      Intrinsics.checkNotNullExpressionValue(empty_view2, "empty_view");
                      empty_view2.setVisibility(View.GONE);
                  }
              }

});
}

private final void sendHelloMessage(final NearbyItem nearbyItem) {
    // The greeting is picked at random from txt_hellos, and the array needs at least one entry
    // because nextInt(0) throws.
    final String[] stringArray = getResources().getStringArray(R.array.txt_hellos);
    Intrinsics.checkNotNullExpressionValue(stringArray, "resources.getStringArray(R.array.txt_hellos)");
    final int index = new Random().nextInt(stringArray.length);
    // A logged-in user sends through the Rong IM client once the conversation lookup succeeds,
    // whatever conversation comes back; otherwise the text goes through ConversationStore and two
    // ConversationEvents are posted.
    if (UserManager.isLoggedIn()) {
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, nearbyItem.userId, new RongIMClient.ResultCallback<Conversation>() {

@Override
            public void onSuccess(Conversation conversation) {
                if (isUnsafe()) {
                    return;
                }
                TextMessage textMessage = TextMessage.obtain(stringArray[index]);
                ChatMessages.sender.send(nearbyItem.userId.toString(), textMessage, true);
                Toast.makeText(getActivity(), stringArray[index], Toast.LENGTH_SHORT).show();
            }

@Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // If the lookup fails, nothing is sent and no toast appears.
                Intrinsics.checkNotNullParameter(errorCode, "errorCode");
            }

});
    } else {
        ConversationStore.sendText(MessageType.TEXT, true, nearbyItem.userId, stringArray[index]);
        ConversationEvents.postEvent(1);
        ConversationEvents.postEvent(2);
        Toast.makeText(getActivity(), stringArray[index], Toast.LENGTH_SHORT).show();
    }
    // Runs at once on both paths, before the asynchronous send finishes; the user id must parse as
    // a long, or Long.parseLong throws NumberFormatException.
    ImStats.Tracker tracker = ImStats.tracker;
    String userId = nearbyItem.userId;
    Intrinsics.checkNotNullExpressionValue(userId, "nearbyItem.userId");
    tracker.setLastChat(Long.parseLong(userId));
}

/**
 * Opens the chat screen for the listed user after looking up the private conversation through the
 * Rong IM client.
 */
private final void openChat(final NearbyItem nearbyItem) {
    RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, nearbyItem.userId, new RongIMClient.ResultCallback<Conversation>() {

@Override
        public void onSuccess(Conversation conversation) {
            if (isUnsafe()) {
                return;
            }
            // With no stored conversation, a new private one is built from the user id and
            // nickname, so the chat screen still opens.
            if (conversation == null) {
                String nickName = nearbyItem.nickName;
                Intrinsics.checkNotNullExpressionValue(nickName, "nearbyItem.nickName");
                conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, nearbyItem.userId, nickName);
            }
            FragmentActivity activity = getActivity();
            if (conversation != null) {
                ConversationJoyMeActivity.start(activity, new ConversationArgs(conversation), "jm_nearby_fragment");
            } else {
                Intrinsics.throwNpe();
            }
        }

@Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            // A failed lookup opens nothing.
            Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        }
    });
}

}
