/*
 * Pairs one ConversationInfo with the peer's server extras. The extras stay null until
 * ConversationUtils.mergeExtras fills them in, and getName falls back to the conversation while
 * they are missing.
 */
package com.jm.joyme.im.model;

import android.text.TextUtils;

/**
 * A row of the conversation list: the conversation plus the peer's extra info from the server
 * (name, avatar, status), once merged.
 */
public class ConversationItem {
    private final ConversationInfo conversation;
    /** The server's extra info for this peer, a JSON text; null until merged. */
    private String userInfo;
    private String nickName;
    private String avatar;
    private String userStatus;

    public ConversationItem(ConversationInfo conversation) {
        this.conversation = conversation;
    }

    public ConversationInfo getConversation() {
        return conversation;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /** The extras' name, else the conversation's title, else the target id. */
    public String getName() {
        // An empty string counts as missing, the same as null. With a nickName of "" and a title
        // "T", the row shows "T"; with both empty, it shows the target id.
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        if (!TextUtils.isEmpty(conversation.getTitle())) {
            return conversation.getTitle();
        }
        return conversation.getTargetId();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * May be null or empty, in which case the adapter shows the default avatar.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
