/*
 * Holds per-page feed state that outlives the page's view. Plain flags record the page's baby,
 * whether it is in front, whether the tab is hidden and whether the video has drawn. Likes made on
 * this page are merged with those in ImStats. The cover frame is read on a background thread and
 * posted to a LiveData. startChat looks up or creates the IM conversation and emits it through a
 * LiveData that delivers each value once.
 */
package com.jm.joyme.ui.fedbaby;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.jm.joyme.im.ImStats;
import com.jm.joyme.im.model.ConversationArgs;
import com.jm.joyme.im.model.ConversationInfo;
import com.jm.joyme.network.bean.FedBabyInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The state of one feed page: its baby, whether it is the pager's current page, whether the feed
 * tab is hidden, whether the video showed its first frame, the likes, the cover frame and the
 * conversation to open.
 */
public class BabyViewModel extends ViewModel {
    private static final String TAG = "BabyViewModel";

    private FedBabyInfo baby;
    private boolean current;
    private boolean hidden;
    private boolean videoShown;
    /**
     * Only ids liked while this ViewModel lives. Earlier likes are answered by ImStats in isLiked.
     */
    private final Set<Long> liked = new HashSet<>();
    private final MutableLiveData<Bitmap> coverBitmap = new MutableLiveData<>();
    private final MutableLiveData<ConversationInfo> conversation = new ChatEvent<>();

    public FedBabyInfo getBaby() {
        return baby;
    }

    public void setBaby(FedBabyInfo baby) {
        this.baby = baby;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isVideoShown() {
        return videoShown;
    }

    public void setVideoShown(boolean videoShown) {
        this.videoShown = videoShown;
    }

    /** Liked on this page or before (kept in ImStats); a null id is never liked. */
    public boolean isLiked(Long babyId) {
        // The null check runs first, so neither the set nor ImStats is ever asked about a null id.
        return babyId != null && (liked.contains(babyId) || ImStats.instance.isLiked(babyId));
    }

    /** Marks the baby liked on this page; the request itself goes out from StatsReporter.reportLike. */
    public void like(Long babyId) {
        if (babyId != null) {
            liked.add(babyId);
        }
    }

    /** The video's first frame, once loadCover has it. */
    public LiveData<Bitmap> getCoverBitmap() {
        return coverBitmap;
    }

    /** Reads the first frame of the video off the main thread; an empty URL loads nothing. */
    public void loadCover(final String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // MediaMetadataRetriever can block on a network URL, so it runs on RxJava's io scheduler.
        // Results are sent with postValue because setValue throws off the main thread.
        Schedulers.io().scheduleDirect(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoUrl, new HashMap<>());
                // May return null when no frame can be decoded. Only a non-null frame is posted,
                // so observers never receive null.
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    coverBitmap.postValue(frame);
                }
            } catch (Exception e) {
                // Any failure is only logged, and the cover LiveData keeps whatever it held
                // before.
                Log.w(TAG, "no cover for " + videoUrl, e);
            } finally {
                try {
                    // Release runs in finally so the retriever is freed on both paths. An
                    // exception it throws is swallowed so it cannot replace the original one.
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing to free
                }
            }
        });
    }

    /** The conversation startChat found or made. */
    public LiveData<ConversationInfo> getConversation() {
        return conversation;
    }

    /**
     * Finds the private conversation with the baby in the IM client, or makes a new one named
     * after her when there is none (or the IM client cannot answer), and hands it to getConversation.
     */
    public void startChat(final FedBabyInfo baby) {
        if (baby == null) {
            return;
        }
        // The IM target id is the baby's numeric id as text, for example 42L gives "42".
        final String targetId = String.valueOf(baby.getId());
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, targetId,
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation found) {
                        // The IM client may report success with no conversation. That case, like
                        // an error, falls back to a new conversation built from the target id and
                        // the baby's name.
                        conversation.setValue(found != null ? new ConversationArgs(found) : newConversation());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        conversation.setValue(newConversation());
                    }

                    private ConversationInfo newConversation() {
                        return new ConversationArgs(Conversation.ConversationType.PRIVATE, targetId, baby.getName());
                    }
                });
    }

    /**
     * Hands each conversation over once, so a page whose view is made again does not reopen the
     * chat it opened before.
     */
    private static final class ChatEvent<T> extends MutableLiveData<T> {
        /**
         * True from setValue until the first observer callback consumes the value.
         */
        private final AtomicBoolean pending = new AtomicBoolean(false);

        @Override
        public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
            super.observe(owner, value -> {
                // compareAndSet lets exactly one delivery through per setValue. An observer
                // registered again after that sees pending as false and gets nothing. If several
                // observers are registered, only the first one called receives the value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            });
        }

        @Override
        public void setValue(T value) {
            // Set before super.setValue, because super dispatches synchronously to active
            // observers, which must already see pending as true.
            pending.set(true);
            super.setValue(value);
        }
    }
}
