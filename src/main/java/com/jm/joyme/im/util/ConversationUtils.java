/*
 * Turns conversations into list rows, builds the id list used to fetch the server's per-peer
 * extras, and merges those extras back into the rows. These fit together as toItems, then
 * buildExtraQuery for the request, then mergeExtras with a map keyed by target id.
 */
package com.jm.joyme.im.util;

import android.text.TextUtils;

import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.im.model.ConversationItem;
import com.jm.joyme.im.model.SystemConversation;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers of the conversation list: rows, the server's extras and the texts shown. */
public final class ConversationUtils {

    private ConversationUtils() {
    }

    public static List<ConversationItem> toItems(List<ConversationInfo> infos) {
        List<ConversationItem> items = new ArrayList<>();
        // A null list gives a new empty list rather than null, so the result can go straight to
        // the adapter.
        if (infos != null) {
            for (ConversationInfo info : infos) {
                items.add(new ConversationItem(info));
            }
        }
        return items;
    }

    /**
     * Puts each row's extra (a JSON text with nickName, avatar, userStatus) into the row. A null
     * map or a row without an extra changes nothing.
     */
    public static void mergeExtras(List<ConversationItem> items, Map<String, String> extras) {
        if (items == null || extras == null) {
            return;
        }
        for (ConversationItem item : items) {
            String extra = extras.get(item.getConversation().getTargetId());
            // A missing or empty extra skips the row and keeps whatever an earlier merge put
            // there.
            if (TextUtils.isEmpty(extra)) {
                continue;
            }
            item.setUserInfo(extra);
            try {
                JSONObject json = new JSONObject(extra);
                // With a null fallback, a missing key sets the field to null, and getName then
                // falls back to the conversation title.
                item.setNickName(json.optString("nickName", null));
                item.setAvatar(json.optString("avatar", null));
                item.setUserStatus(json.optString("userStatus", null));
            } catch (JSONException e) {
                // not JSON: kept only as userInfo
            }
        }
    }

    /** The peers' ids, comma-joined; system conversations have no server extras. */
    public static String buildExtraQuery(List<ConversationItem> items) {
        StringBuilder sb = new StringBuilder();
        for (ConversationItem item : items) {
            ConversationInfo conv = item.getConversation();
            if (conv instanceof SystemConversation) {
                continue;
            }
            // Commas go only between ids: rows with ids a and b plus a system row give "a,b", and
            // only system rows give an empty string.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(conv.getTargetId());
        }
        return sb.toString();
    }

    /** A text message's text; other contents show nothing. */
    public static String getText(MessageContent content) {
        // instanceof is false for null, so a conversation with no latest message shows an empty
        // string.
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
    }
}
