/*
 * Chat screen for one private conversation, opened by start with the target id and title as
 * extras. onCreate wires the views and listeners, registers for ConversationEvents and starts
 * three independent loads: the peer's name and avatar from the server, the follow state from the
 * follow list, and the messages. When logged in the messages come from the IM client's history,
 * otherwise from ConversationStore, and every reload replaces the whole list through showMessages.
 * Sending posts code 1, and code 1 triggers the reload, so sent and received messages share one
 * display path.
 */
package com.jm.joyme.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jm.joyme.binding.ActivityConversationBinding;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.im.model.MessageType;
import com.jm.joyme.im.util.ConversationUtils;
import com.jm.joyme.network.ApiCallback;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.api.SpecialApi;
import com.jm.joyme.network.bean.BaseResultBean;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.BaseActivity;
import com.jm.joyme.ui.VideoChatLauncher;
import com.jm.joyme.ui.videochat.CallParams;
import com.joyme.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The chat page of one private conversation: the peer's name, the messages (the IM client's when
 * logged in, the local store's otherwise), a text box that sends the same way, a follow button
 * (hidden once the peer is followed) and a video call button.
 */
public class ConversationJoyMeActivity extends BaseActivity {

    /**
     * Extra keys that onCreate reads back; start writes all three.
     */
    public static final String EXTRA_TARGET_ID = "target_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FROM_PAGE = "from_page";

    private ActivityConversationBinding binding;
    private String targetId;
    /**
     * peerName starts as the title extra and is replaced by the server's nickName only when empty;
     * peerAvatar is set only by loadPeerInfo, so it stays null until that answers.
     */
    private String peerName;
    private String peerAvatar;
    private String fromPage;
    /**
     * The adapter's backing list, read directly by MessageAdapter and replaced in place by
     * showMessages.
     */
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private SwipeRefreshLayout swipeChat;
    private RecyclerView chatList;
    private TextView titleView;
    private EditText editText;

    public static void start(Context context, ConversationInfo conversation, String fromPage) {
        // Nothing starts without both a context and a conversation.
        if (context == null || conversation == null) {
            return;
        }
        Intent intent = new Intent(context, ConversationJoyMeActivity.class);
        intent.putExtra(EXTRA_TARGET_ID, conversation.getTargetId());
        intent.putExtra(EXTRA_TITLE, conversation.getTitle());
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);
        // A non-activity context has no task to join, so it needs the new-task flag for
        // startActivity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromPage() {
        return fromPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConversationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Any of the three extras may be null when the activity is launched other than through
        // start.
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        peerName = getIntent().getStringExtra(EXTRA_TITLE);
        fromPage = getIntent().getStringExtra(EXTRA_FROM_PAGE);

        View root = binding.getRoot();
        titleView = root.findViewById(R.id.common_toolbar_title);
        editText = root.findViewById(R.id.conversation_edt);
        swipeChat = root.findViewById(R.id.swipe_chat);
        chatList = root.findViewById(R.id.rv_chat_list);
        // The target id is the fallback title until a name arrives.
        titleView.setText(TextUtils.isEmpty(peerName) ? targetId : peerName);

        root.findViewById(R.id.common_toolbar_back).setOnClickListener(v -> finish());
        root.findViewById(R.id.conversation_send).setOnClickListener(v -> sendText());
        root.findViewById(R.id.conversation_video).setOnClickListener(v -> startVideoChat());
        binding.llayoutFollow.setOnClickListener(v -> follow());

        adapter = new MessageAdapter();
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(adapter);
        // Pull-to-refresh reloads the full list; showMessages stops the spinner.
        swipeChat.setOnRefreshListener(this::loadMessages);

        // Registered before the loads start, so events posted while they run are not missed.
        ConversationEvents.register(this);
        loadPeerInfo();
        loadFollowState();
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering to a
        // destroyed page.
        ConversationEvents.unregister(this);
    }

    /** Event 1: the conversations changed (a message sent or received), so the messages reload. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        // Only code 1 reloads this page; other codes, such as 2, are ignored here.
        if (code == 1) {
            loadMessages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(ConversationEvents.FollowEventMessage message) {
        // Matches any follow event for this peer, including the one this page posts after its own
        // follow.
        if (message.event != null && TextUtils.equals(message.event.userId, targetId)) {
            binding.llayoutFollow.setVisibility(View.GONE);
        }
    }

    /** The peer's name and avatar from the server's conversation extras. */
    private void loadPeerInfo() {
        enqueueWithCallback(ApiClient.create(ApiService.class).getConversationExtras(targetId),
                new ResponseCallback<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> data) {
                        // The extras map is keyed by user id, and this peer's value is a JSON
                        // string.
                        String extra = data == null ? null : data.get(targetId);
                        // A finished page, or no extra for this peer, leaves the title and avatar
                        // as they were.
                        if (isFinishing() || TextUtils.isEmpty(extra)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(extra);
                            // With a null fallback, a missing field stays null instead of becoming
                            // an empty string.
                            peerAvatar = json.optString("avatar", null);
                            String name = json.optString("nickName", null);
                            // A title passed in the intent wins over the server's nickname.
                            if (TextUtils.isEmpty(peerName) && !TextUtils.isEmpty(name)) {
                                peerName = name;
                                titleView.setText(name);
                            }
                        } catch (Exception e) {
                            // no extra info: the title stays
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /** Hides the follow button when the peer is already in my follow list. */
    private void loadFollowState() {
        enqueueWithCallback(ApiClient.create(SpecialApi.class).getMeCollectList(),
                new ResponseCallback<List<SpecialApi.SpecialInfo>>() {
                    @Override
                    public void onSuccess(List<SpecialApi.SpecialInfo> list) {
                        if (isFinishing() || list == null) {
                            return;
                        }
                        for (SpecialApi.SpecialInfo info : list) {
                            // The peer may appear under babyId or under userId, so both are
                            // compared; the first match hides the button and stops the loop.
                            if (TextUtils.equals(info.babyId, targetId) || TextUtils.equals(info.userId, targetId)) {
                                binding.llayoutFollow.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    private void loadMessages() {
        if (UserManager.isLoggedIn()) {
            // At most 100 messages are fetched, so older history is not shown.
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 100,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> list) {
                            // Copied before reversing so the client's list is not changed in
                            // place; a null answer shows an empty page.
                            List<Message> ordered = list == null ? new ArrayList<>() : new ArrayList<>(list);
                            // the client answers newest first
                            Collections.reverse(ordered);
                            showMessages(ordered);
                            // Cleared after the messages are shown, so opening the page marks the
                            // conversation read.
                            RongIMClient.getInstance().clearMessagesUnreadStatus(
                                    Conversation.ConversationType.PRIVATE, targetId, null);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // null keeps the current messages and only stops the refresh spinner.
                            showMessages(null);
                        }
                    });
        } else {
            // Logged out, the local store answers right away, with no callback.
            showMessages(ConversationStore.getMessages(targetId));
        }
    }

    /** A null list keeps the messages shown. */
    private void showMessages(List<Message> list) {
        // Callbacks may arrive after the page has finished; its views are then left alone.
        if (isFinishing()) {
            return;
        }
        swipeChat.setRefreshing(false);
        if (list == null) {
            return;
        }
        // The list is replaced, not merged, so every source must return the whole history it has.
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Scrolls to the last, newest message; an empty list skips this because position -1 is
            // not valid.
            chatList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Logged in the text goes through the IM client (the list reloads on its event 1); logged out
     * it is stored locally and events 1 and 2 are posted.
     */
    private void sendText() {
        // Trimmed, so input of only whitespace sends nothing and leaves the box as it is.
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The box is cleared before sending, and the shown code never puts the text back.
        editText.setText("");
        if (UserManager.isLoggedIn()) {
            // With notifyList true, a successful send posts events 1 and 2, and event 1 reloads
            // this page.
            ChatMessages.sender.send(targetId, TextMessage.obtain(text), true);
        } else {
            // The local path has no callback, so the events are posted right after storing.
            ConversationStore.sendText(MessageType.TEXT, true, targetId, text);
            ConversationEvents.post(1);
            ConversationEvents.post(2);
        }
    }

    /** Follows the peer through the server; on success the button hides and event 10 is posted. */
    private void follow() {
        // The request runs on the io scheduler and the result arrives on the main thread, where
        // the views are touched.
        ApiClient.getApi(SpecialApi.class).follow(targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResultBean>() {
                    @Override
                    public void onResult(BaseResultBean result) {
                        if (isFinishing()) {
                            return;
                        }
                        if (result != null && result.isSuccess()) {
                            binding.llayoutFollow.setVisibility(View.GONE);
                            // The flag is only ever set to true here.
                            PrefsStore.putBoolean("k_follow_success", true);
                            ConversationEvents.FollowEvent event = new ConversationEvents.FollowEvent(targetId);
                            // Code 10 carries the followed id; this page's own onFollowEvent also
                            // receives it and hides the button again.
                            ConversationEvents.post(new ConversationEvents.FollowEventMessage(10, event));
                        } else {
                            // A server answer that is not a success shows the same network toast
                            // as a failed request.
                            Toast.makeText(ConversationJoyMeActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (!isFinishing()) {
                            Toast.makeText(ConversationJoyMeActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void startVideoChat() {
        long peerId;
        try {
            // The target id must parse as a long to place a call; otherwise the button does
            // nothing.
            peerId = Long.parseLong(targetId);
        } catch (NumberFormatException e) {
            return;
        }
        // peerName and peerAvatar may still be null if loadPeerInfo has not answered yet.
        CallParams params = new CallParams(peerId, peerName, peerAvatar, 0, null, -1, false);
        VideoChatLauncher.launchVideoChatSimple(this, "jm_chat_page", params);
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        MessageViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on every bind.
            text = itemView.findViewById(R.id.chat_msg_text);
        }
    }

    /** My messages on the right, the peer's on the left. */
    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            Message message = messages.get(position);
            // Direction alone decides the side: SEND is mine, anything else is the peer's.
            boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
            holder.text.setText(ConversationUtils.getText(message.getContent()));
            // The item layout's root must be a LinearLayout, because the gravity step casts
            // itemView to one.
            holder.text.setBackgroundResource(mine ? R.drawable.bg_chat_msg_mine : R.drawable.bg_chat_msg_peer);
            ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
