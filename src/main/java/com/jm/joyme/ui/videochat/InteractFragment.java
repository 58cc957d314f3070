/*
 * Runs the control layer over a connected call. When the host activity implements Listener, it
 * receives hang-up, recharge, touch-interaction and out-of-time calls. The page sets the remaining
 * time and then calls startCountdown. A one-second runnable on the main looper then either counts
 * that time down and reports onBalanceNotEnough at zero, or counts up from zero when no time was
 * set. setChatStarted and startFakeVideo reveal the controls, and onDestroyView ends the tick
 * loop.
 */
package com.jm.joyme.ui.videochat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jm.joyme.ui.my.PriceList;
import com.joyme.chat.R;

import java.util.Locale;

/**
 * The controls over a connected call: the countdown of the remaining time (or the elapsed time
 * when none is known), hang-up and recharge. It stays hidden while the call rings.
 */
public class InteractFragment extends Fragment {

    /** What the controls ask of the call page. */
    public interface Listener {
        void hangUp();

        /** The countdown reached zero. */
        void onBalanceNotEnough();

        void showWalletDialog(PriceList.Price price);

        void onInteraction(int currentX, int currentY, int oldX, int oldY);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private View controls;
    private TextView countdownText;
    private TextView fakeVideoTip;
    /**
     * Milliseconds left; the tick lowers it, so getRemainTime reads the time still left during a
     * countdown.
     */
    private long remainTime;
    private boolean chatStarted;
    /**
     * Keeps startCountdown from starting a second loop, and lets a tick that is already queued end
     * itself once cleared.
     */
    private boolean counting;
    /**
     * Milliseconds counted up, used only while remainTime is 0 or less.
     */
    private long elapsed;
    /**
     * The last touch point, passed as the old position with the next touch.
     */
    private int lastX;
    private int lastY;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            // remainTime is checked on every tick, so setRemainTime with a positive value during
            // counting switches the tick back to counting down.
            if (remainTime > 0L) {
                // Clamped so that a time that is not a whole number of seconds still ends at zero;
                // for example, 1500 ms ticks to 500, then to 0.
                remainTime = Math.max(0L, remainTime - 1000L);
                showTime(remainTime);
                if (remainTime == 0L) {
                    // The loop ends by not reposting, so the listener is told exactly once.
                    counting = false;
                    if (listener != null) {
                        listener.onBalanceNotEnough();
                    }
                    return;
                }
            } else {
                elapsed += 1000L;
                showTime(elapsed);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // With a host that is not a Listener, the buttons, touches and the end of the countdown do
        // nothing.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fgmt_interact, container, false);
        controls = root.findViewById(R.id.layer_interact);
        countdownText = root.findViewById(R.id.tv_countdown);
        fakeVideoTip = root.findViewById(R.id.tv_fake_video_tip);
        root.findViewById(R.id.imv_hangup).setOnClickListener(v -> {
            if (listener != null) {
                listener.hangUp();
            }
        });
        root.findViewById(R.id.tv_recharge).setOnClickListener(v -> {
            if (listener != null) {
                // Passes no price.
                listener.showWalletDialog(null);
            }
        });
        // touches pass through to the page below; they only count as interaction
        root.setOnTouchListener((v, event) -> {
            // Only down and move events count. The previous point is updated even before the chat
            // starts, so the first report after the start pairs the touch with the last one seen.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (listener != null && chatStarted) {
                    listener.onInteraction(x, y, lastX, lastY);
                }
                lastX = x;
                lastY = y;
            }
            return false;
        });
        // Applies a chatStarted value set before the view existed.
        updateControls();
        return root;
    }

    /** Milliseconds the call may run; 0 or less counts the elapsed time instead. */
    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setChatStarted(boolean chatStarted) {
        this.chatStarted = chatStarted;
        updateControls();
    }

    public boolean isChatStarted() {
        return chatStarted;
    }

    public void startCountdown() {
        if (counting) {
            return;
        }
        // A restart after a stop counts elapsed time from zero again.
        counting = true;
        elapsed = 0L;
        // Shows the starting value at once, since the first tick comes a second later; for
        // example, 90000 ms shows as 01:30.
        showTime(remainTime > 0L ? remainTime : 0L);
        handler.postDelayed(tick, 1000L);
    }

    /** A fake video: the hang-up control and the preview tip, no countdown. */
    public void startFakeVideo() {
        // The flag is kept even when the view does not exist yet; onCreateView then shows the
        // controls, but the tip and countdown changes below are skipped.
        chatStarted = true;
        updateControls();
        if (fakeVideoTip != null) {
            fakeVideoTip.setVisibility(View.VISIBLE);
        }
        if (countdownText != null) {
            countdownText.setVisibility(View.GONE);
        }
    }

    /** The controls step aside while the keyboard is up. */
    public void onSoftInputChanged(boolean visible) {
        // Before the chat starts the controls stay hidden, whatever the keyboard does.
        if (controls != null && chatStarted) {
            controls.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private void updateControls() {
        if (controls != null) {
            controls.setVisibility(chatStarted ? View.VISIBLE : View.GONE);
        }
    }

    private void showTime(long millis) {
        if (countdownText != null) {
            long s = millis / 1000L;
            // Whole seconds, truncated: 125999 ms shows 02:05. Minutes are not capped, so an hour
            // shows 60:00. Locale.US keeps the digits ASCII.
            countdownText.setText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
        }
    }

    @Override
    public void onDestroyView() {
        // Together these two steps end the loop: the flag stops any tick that still runs, and
        // removeCallbacks drops the one that is queued.
        counting = false;
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropped so later clicks do not call into an activity that is gone.
        listener = null;
        super.onDetach();
    }
}
