/*
 * Hosts the call's media area. startChat records the chat id, marks the activity-scoped
 * VideoChatViewModel connected, shows the peer's nickname in the status line and tells the host
 * Listener that the video size changed. Because the view model belongs to the activity, this
 * fragment and the call page share the same call state. The Listener is the host activity when it
 * implements the interface.
 */
package com.jm.joyme.ui.videochat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.joyme.chat.R;

/**
 * STAND-IN for the video-call media engine: it shows the call without media. startChat "joins"
 * the chat at once, marks the call connected and reports the peer's video as shown; the view
 * says who the call is with.
 */
public class VideoChatFragment extends Fragment {

    /** What the media engine reports to the call page. */
    public interface Listener {
        void onVideoSizeChanged(int oldVideoSize, int newVideoSize);

        void onChatEnd(String from, int currentX, int currentY);
    }

    private Listener listener;
    private TextView statusText;
    /**
     * Null until startChat; onSoftInputChanged uses it to tell whether a chat has started.
     */
    private String chatId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fgmt_video_chat, container, false);
        statusText = root.findViewById(R.id.tv_chat_status);
        return root;
    }

    /** Joins the chat: the call counts as connected from here. */
    public void startChat(String chatId) {
        this.chatId = chatId;
        // requireActivity throws when the fragment is not attached, so startChat must come after
        // attach.
        VideoChatViewModel viewModel = new ViewModelProvider(requireActivity()).get(VideoChatViewModel.class);
        // Starts the view model's duration clock; a repeat call while connected keeps the first
        // start time.
        viewModel.setConnected(true);
        CallParams peer = viewModel.getPeerUser();
        if (statusText != null) {
            // The name is empty when the view model has no peer.
            statusText.setText(getString(R.string.video_chat_connected, peer != null ? peer.nickname : ""));
            statusText.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            // Reported as a change from size 0 to 1.
            listener.onVideoSizeChanged(0, 1);
        }
    }

    /** The chat joined last, or null. */
    public String getChatId() {
        return chatId;
    }

    /** The status line steps aside while the keyboard is up. */
    public void onSoftInputChanged(boolean visible) {
        // INVISIBLE rather than GONE keeps the line's space in the layout; nothing changes before
        // a chat has started.
        if (statusText != null && chatId != null) {
            statusText.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
