/*
 * Shows the user's chat conversations in a list and keeps that list in step with the chat SDK, the
 * local conversation store and a server request for per-conversation extras. When the user is
 * logged in, conversations come from RongIMClient and are merged with local ones in
 * ConversationListCallback; otherwise they come straight from ConversationStore. setConversations
 * replaces the full list, redraws it and then starts loadExtraInfo, whose reply is merged into the
 * rows and kept in extraMap for later loads. A long press opens a pin/delete dialog, a tap opens a
 * profile or the chat, and event codes 1 and 5 start a reload.
 */
package com.jm.joyme.im.message;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.greendao.ChatRecord;
import com.jm.joyme.greendao.ChatRecordDao;
import com.jm.joyme.im.ConversationJoyMeActivity;
import com.jm.joyme.im.ConversationStore;
import com.jm.joyme.im.adapter.ConversationAdapter;
import com.jm.joyme.im.model.ConversationArgs;
import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.im.model.ConversationItem;
import com.jm.joyme.im.model.SystemConversation;
import com.jm.joyme.im.util.ActionDialogs;
import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.im.util.ConversationUtils;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.BaseFragment;
import com.jm.joyme.ui.baby.BabyInfoJoyMeActivity;
import com.joyme.chat.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationListFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    // 当前列表聊天
    private List<ConversationItem> conversations = new ArrayList<>();
    /**
     * The adapter holds this exact list (see initRecyclerView), so it must be changed in place and
     * never reassigned; refreshList copies conversations into it.
     */
    private List<ConversationItem> visibleConversations = new ArrayList<>();

    private ConversationAdapter adapter;

    /**
     * Set only in onHiddenChanged; it gates page-view reporting so a hidden fragment sends
     * nothing.
     */
    private boolean isHidden = false; // 隐藏fragment

    /**
     * Redraws every row and leaves the empty view alone, so callers that can change the row count
     * also call updateEmptyView.
     */
    private void refreshList() {
        visibleConversations.clear();
        visibleConversations.addAll(conversations);
        adapter.notifyDataSetChanged();
    }

    private void reportPageShow() {
        if (!isHidden) {
            Analytics.trackPage("message_p");
        }
    }


    /**
     * The pin label is chosen once, when the dialog is built, from the conversation's current pin
     * state; both actions get the dialog so they can close it themselves.
     */
    private void showItemMenu(ConversationItem item) {
        ConversationInfo conv = item.getConversation();

        ActionDialogs.ActionDialogBuilder builder = ActionDialogs.builder();
        builder.setActivity(getActivity());
        builder.setLayout(R.layout.im_lick_long_item_dialog);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setDimAmount(0.45f);
        builder.setGravity(Gravity.CENTER);

        builder.bindView(R.id.dialog_top, (TextView tv) -> {
            tv.setText(conv.isTop() ? R.string.meet_im_cancel_top : R.string.meet_im_top);
        });
        builder.setOnClick(R.id.dialog_top, (v, dialog) -> {
            toggleTop(conv, v, dialog);
        });
        builder.setOnClick(R.id.dialog_delete, (v, dialog) -> {
            deleteConversation(conv, item, v, dialog);
        });

        builder.build().show();
    }

    /**
     * emptyView is set in initRecyclerView, so this must not run before that.
     */
    private void updateEmptyView() {
        if (this.visibleConversations != null && this.visibleConversations.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list returns at once and keeps the rows already shown, so a load that finds
     * nothing never clears the screen. The extras from the last reply are merged before drawing so
     * rows keep them until the new extras request answers.
     */
    private void setConversations(List<ConversationInfo> infos) {
        if (infos != null && infos.size() > 0) {
            conversations.clear();
            // 转换
            List<ConversationItem> items = ConversationUtils.toItems(infos);
            // 合并额外信息
            ConversationUtils.mergeExtras(items, extraMap);
            // 合并
            conversations.addAll(items);
            refreshList();

            updateEmptyView();

            // 加载额外信息
            loadExtraInfo();
        }
    }

    private void onConversationOpened(ConversationInfo conv) {
    }

    /**
     * The logged-in path is asynchronous and ends in ConversationListCallback.onSuccess; the local
     * path runs synchronously, so rows may be drawn before this method returns.
     */
    private void loadConversations() {
        if (UserManager.isLoggedIn()) { // 获取融云会话
            // The callback holds the fragment only weakly, so a pending SDK request does not keep
            // it alive.
            RongIMClient.getInstance().getConversationList(new ConversationListCallback(this));
        } else { // 未登录时, 获取本地数据库
            List<ConversationInfo> infos = ConversationStore.getLocalConversations();
            setConversations(infos);
        }
    }

    /**
     * Latest extras map from the server; null until the first reply, and replaced whole by each
     * later reply.
     */
    private Map<String, String> extraMap;

    private void bindAdapterListener() {
        adapter.setOnItemActionListener(new ConversationAdapter.OnItemActionListener() {
            @Override
            public void onItemLongClick(View v, ConversationItem item) {
                showItemMenu(item);
            }

            @Override
            public void onItemClick(View v, ConversationItem item) {

                // The adapter reports which child was tapped: the header opens the other user's
                // profile, the row body opens the chat, and any other id does nothing.
                int id = v.getId();
                if (id == R.id.chat_item_header_click) {
                    BabyInfo babyInfo = new BabyInfo();
                    babyInfo.userId = item.getConversation().getTargetId();
                    babyInfo.userInfo = item.getUserInfo();
                    BabyInfoJoyMeActivity.start(getActivity(), babyInfo, "jm_chat_fragment");
                } else if (id == R.id.chat_item_view) { // 打开会话
                    // Updates the chat record for this target with a false flag; success and
                    // failure are both ignored, so the chat opens either way.
                    ChatRecordDao.update(item.getConversation().getTargetId(), false, new ChatRecordDao.Callback() {
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess(ChatRecord record) {

                        }
                    });

                    ConversationJoyMeActivity.start(getActivity(), item.getConversation(), "jm_chat_fragment");
                    onConversationOpened(item.getConversation());
                }
            }
        });
    }

    /**
     * Does nothing when there are no rows. The query is built from every current conversation; a
     * failed request is ignored and the rows keep their old extras.
     */
    private void loadExtraInfo() {
        if (conversations != null && conversations.size() > 0) {
            ApiService apiService = ApiClient.create(ApiService.class);
            apiService.getConversationExtras(ConversationUtils.buildExtraQuery(conversations))
                    .enqueue(new Callback<ApiResponse<HashMap<String, String>>>() {
                        @Override
                        public void onFailure(Call<ApiResponse<HashMap<String, String>>> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ApiResponse<HashMap<String, String>>> call, Response<ApiResponse<HashMap<String, String>>> response) {
                            // Stored so that the next setConversations can merge these extras at
                            // once, before its own request answers.
                            extraMap = response.body().data;

                            // The merged list is copied out and back into conversations, leaving
                            // the same items in the same order before the redraw.
                            List<ConversationItem> array = new ArrayList<>();
                            List<ConversationItem> list = conversations;

                            // 合并额外信息
                            ConversationUtils.mergeExtras(list, extraMap);
                            array.addAll(list);
                            conversations.clear();
                            conversations.addAll(array);
                            refreshList();
                        }
                    });
        }
    }

    /**
     * Static, with a weak reference, so the SDK callback holds no strong reference to the
     * fragment; onError does nothing and leaves the current rows.
     */
    private static class ConversationListCallback extends RongIMClient.ResultCallback<List<Conversation>> {

        private WeakReference<ConversationListFragment> fragmentRef;

        public ConversationListCallback(ConversationListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }

        /**
         * Each SDK conversation is wrapped as ConversationArgs, then each local conversation is
         * merged into its SDK match or appended, and the result is sorted by pin state.
         */
        @Override
        public void onSuccess(List<Conversation> conversations) {
            // 融云对话列表
            List<ConversationInfo> list = new ArrayList<>();
            if (conversations != null) {
                for (Conversation conversation : conversations) {
                    list.add(new ConversationArgs(conversation));
                }
            }

            // 本地数据库
            List<ConversationInfo> localList = ConversationStore.getLocalConversations();
            boolean change = false;

            if (list.size() > 0) {
                // 会话列表
                for (ConversationInfo item : localList) {
                    // indexOf uses ConversationInfo.equals, so "same conversation" means whatever
                    // that equals compares.
                    int index = list.indexOf(item); // 判断是否在融云会话列表中
                    if (index >= 0) { // 有 -> 合并

                        ConversationInfo conv = list.get(index);
                        // 未读数相加
                        if (item.getUnreadCount() > 0) {
                            // Unread counts add up: 3 unread from the SDK plus 2 stored locally
                            // gives 5.
                            conv.setUnreadCount(list.get(index).getUnreadCount() + item.getUnreadCount());
                        }

                        // 是否置顶
                        if(item.isTop()) {
                            conv.setTop(true);
                        }
                        // 融云会话最后一条消息为空时取本地的
                        if (conv.getLatestMessage() == null) {
                            conv.setLatestMessage(item.getLatestMessage());
                        }

                    } else { // 为本地会话, 添加到融云会话中
                        list.add(item);
                        change = true;
                    }
                }
            } else {
                // With no SDK conversations the local list is used as it is; change stays false,
                // so no time sort runs.
                list = localList;
            }

            // 时间排序
            if (change) {
                // Newest first: times 100 and 200 give the 200 row first. This runs only when a
                // local-only row was appended; otherwise the SDK's order is kept.
                Collections.sort(list, (o1, o2) -> Long.compare(o2.getTime(), o1.getTime()));
            }

            // 置顶排序
            Collections.sort(list, (o1, o2) -> {
                if(o1.isTop() == o2.isTop()) {
                    return 0;
                } else if(o1.isTop() && !o2.isTop())
                    return -1;
                else {
                    return 1;
                }
            });


            // If the fragment was already collected the result is dropped.
            ConversationListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setConversations(list);
            }
        }
    }

    private void initRecyclerView() {
        this.recyclerView = rootView.findViewById(R.id.conversation_list_rc);
        // Registered here and unregistered in onDestroy.
        ConversationEvents.register(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The adapter gets the visibleConversations object itself, which is why refreshList and
        // removeFromList change it in place.
        adapter = new ConversationAdapter(visibleConversations, getContext());
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.chat_empty_view);
        updateEmptyView();
    }

    // 置顶
    private void toggleTop(ConversationInfo item, View v, ActionDialogs.ActionDialog dialog) {
        ConversationStore.setTop(item.getTargetId(), !item.isTop());
        if(item instanceof SystemConversation) {
            loadConversations();
            dialog.dismiss();
        }

        if (UserManager.isLoggedIn()) { // 是否登录
            RongIMClient.getInstance().setConversationToTop(item.getConversationType(), item.getTargetId(), !item.isTop(), new RongIMClient.ResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    loadConversations();
                    dialog.dismiss();
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Toast.makeText(getActivity(), R.string.movetop_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The local store entry is removed first in every case. When logged in, the row leaves the
     * screen only after the SDK confirms; on an SDK error a toast shows and the row and dialog
     * stay.
     */
    private void deleteConversation(ConversationInfo conv, ConversationItem item, View v, ActionDialogs.ActionDialog dialog) {

        // 本地删除会话
        ConversationStore.remove(conv.getTargetId());

        if (UserManager.isLoggedIn()) {
            RongIMClient.getInstance().removeConversation(conv.getConversationType(), conv.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    removeFromList(item, dialog);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            removeFromList(item, dialog);
        }
    }

    /**
     * The row leaves conversations too, so a later refreshList (e.g. a late extras reply) does
     * not bring it back. Rows are matched by conversation, as a reload may have replaced the item.
     */
    private void removeFromList(ConversationItem item, ActionDialogs.ActionDialog actionDialog) {
        // 从列表中删除会话
        conversations.removeIf(c -> c.getConversation().equals(item.getConversation()));
        visibleConversations.removeIf(c -> c.getConversation().equals(item.getConversation()));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        actionDialog.dismiss();

        // Code 2 goes to other ConversationEvents subscribers; this fragment's own onEvent ignores
        // it.
        ConversationEvents.post(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initRecyclerView must run before loadConversations, because the logged-out load calls
        // refreshList at once and needs the adapter; the listener is bound after the adapter
        // exists.
        rootView = inflater.inflate(R.layout.fgmt_chat, container, false);
        initRecyclerView();
        loadConversations();
        bindAdapterListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationEvents.unregister(this);
    }

    /**
     * Runs on the main thread. Code 1 reloads everything, code 5 only the extras; other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        if (code == 1) {
            loadConversations();
        } else if (code == 5) {
            loadExtraInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        isHidden = hidden;
        if (!hidden) {
            reportPageShow();
        }
    }

    /**
     * reportPageShow checks isHidden again, so the outer check only saves a call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            reportPageShow();
        }
    }
}
