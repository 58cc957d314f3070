/*
 * Binds each ConversationItem to an item_conversation row. The display name comes from the item;
 * the latest text, time, unread badge and pin mark come from its ConversationInfo; the avatar is a
 * URI or a default image. Row clicks and avatar clicks both reach onItemClick with the clicked
 * view, and long clicks reach onItemLongClick. The listener is read on each click, so it may be
 * set or replaced at any time.
 */
package com.jm.joyme.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.im.model.ConversationItem;
import com.jm.joyme.im.util.ConversationUtils;
import com.joyme.chat.R;

import java.util.List;

/**
 * Rows of the conversation list: avatar, name, latest message, time, unread badge and pin mark.
 * It shows the list object it was given; the owner changes that list and notifies.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {

    public interface OnItemActionListener {
        void onItemLongClick(View v, ConversationItem item);

        /** v is the row (chat_item_view) or the avatar (chat_item_header_click). */
        void onItemClick(View v, ConversationItem item);
    }

    /**
     * Held by reference, not copied, so the owner's additions and removals show up once it calls a
     * notify method.
     */
    private final List<ConversationItem> items;
    private final Context context;
    private OnItemActionListener listener;

    public ConversationAdapter(List<ConversationItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView unread;
        final View top;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.chat_item_header_click);
            name = itemView.findViewById(R.id.chat_item_name);
            content = itemView.findViewById(R.id.chat_item_content);
            time = itemView.findViewById(R.id.chat_item_time);
            unread = itemView.findViewById(R.id.chat_item_unread);
            top = itemView.findViewById(R.id.chat_item_top);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All fields and click handlers are set again on every bind, so a recycled holder shows
        // and reports only the item at its current position.
        ConversationItem item = items.get(position);
        ConversationInfo conv = item.getConversation();
        holder.name.setText(item.getName());
        holder.content.setText(ConversationUtils.getText(conv.getLatestMessage()));
        // A time of 0 or less shows nothing. Any other time is formatted as month-day and
        // hour:minute in 24-hour form.
        holder.time.setText(conv.getTime() > 0 ? DateFormat.format("MM-dd HH:mm", conv.getTime()) : "");
        if (conv.getUnreadCount() > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows "99+" and 99 shows "99". A count of 0 or less
            // hides the badge instead.
            holder.unread.setText(conv.getUnreadCount() > 99 ? "99+" : String.valueOf(conv.getUnreadCount()));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        holder.top.setVisibility(conv.isTop() ? View.VISIBLE : View.GONE);
        // Both branches set an image, so a recycled row never keeps the previous item's avatar.
        if (!TextUtils.isEmpty(item.getAvatar())) {
            holder.avatar.setImageURI(item.getAvatar());
        } else {
            holder.avatar.setImageResource(R.drawable.ic_conversation_avatar);
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, item);
            }
            // Returning true consumes the long press even when no listener is set, so no plain
            // click follows it.
            return true;
        });
        // The avatar has its own handler, so a tap on it reaches onItemClick with the avatar view
        // rather than the row. The listener tells the two apart by view id.
        holder.avatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
