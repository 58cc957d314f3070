/*
 * Shows the users who liked the current user, using the list cached by LikeMeManager. refreshLikes
 * copies that list into likeUsers, which the inner adapter reads by position. VIP users see real
 * avatars, and a tap starts a video call; other users see a placeholder icon picked by iconType,
 * and a tap opens the profile page. Page views and row taps are sent to Analytics.
 */
package com.jm.joyme.im.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.network.LikeMeManager;
import com.jm.joyme.network.model.LikeMeUser;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.BaseFragment;
import com.jm.joyme.ui.ProfilePageLauncher;
import com.jm.joyme.ui.VideoChatLauncher;
import com.jm.joyme.ui.videochat.CallParams;
import com.jm.joyme.utils.CountryNames;
import com.joyme.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LikeMeFragment extends BaseFragment {

    private View rootView;
    private View emptyView;

    private RecyclerView recyclerView;
    private LikeMeAdapter adapter;

    /**
     * The adapter's only data; it is filled only by refreshLikes and is never reassigned.
     */
    private List<LikeMeUser> likeUsers = new ArrayList<>();

    /**
     * Looks up a drawable by built name: type 2 becomes "ic_like_me_2". getIdentifier returns 0
     * when no such resource exists.
     */
    private int getLikeIconResId(int type) {
        return MeetJoyMeApp.getInstance().getResources()
                .getIdentifier("ic_like_me_" + type, "drawable", MeetJoyMeApp.getInstance().getPackageName());
    }

    private class LikeMeViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameText;
        private TextView addressText;

        public LikeMeViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.like_head);
            nameText = itemView.findViewById(R.id.like_name);
            addressText = itemView.findViewById(R.id.like_address);
        }
    }

    private class LikeMeAdapter extends RecyclerView.Adapter<LikeMeViewHolder> {

        @Override
        public void onBindViewHolder(LikeMeViewHolder holder, int position) {
            LikeMeUser user = likeUsers.get(position);
            holder.nameText.setText(user.name + ", " + user.age);
            Drawable drawable = CountryNames.getFlag(user.country);
            // setCompoundDrawables draws the flag with whatever bounds it already has; it sets
            // none itself.
            holder.addressText.setCompoundDrawables(drawable, /*top=*/null, /*right=*/null, /*bottom=*/null);
            holder.addressText.setText(CountryNames.getName(user.country));


            if (UserManager.isVip()) {
                if (!TextUtils.isEmpty(user.avatars)) {
                    // Only the first of the comma-separated URLs is shown: "a,b" shows "a".
                    String[] urls = user.avatars.split(",");
                    holder.avatarView.setImageURI(urls[0]);
                } else {
                    // A null URI clears the image, so a recycled row does not keep the previous
                    // user's picture.
                    holder.avatarView.setImageURI((String) null);
                }
            } else {
                holder.avatarView.setImageResource(getLikeIconResId(user.iconType));
            }

            // 点击条目
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // VIP state is read at tap time, not bind time, so a row bound before an
                    // upgrade still takes the VIP path.
                    if(UserManager.isVip()) {
                        CallParams param = new CallParams(user.id,user.name,user.avatars,1, user.country, user.age, true);
                        VideoChatLauncher.launchVideoChatSimple(getActivity(), "jm_like_me", param);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("from_page", "jm_likeme");
                        ProfilePageLauncher.openProfile2(getActivity(), bundle, 1);
                    }

                    reportItemClick();
                }
            });
        }

        @Override
        public LikeMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_like_me, parent, false);
            return new LikeMeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return likeUsers.size();
        }
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.wholike_list_rc);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LikeMeAdapter();
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    private void reportItemClick() {
        // 上报埋点
        HashMap<String, String> params = new HashMap<>();
        params.put("user_type", Analytics.getUserType());
        Analytics.trackEvent("likeme_item", params);
    }

    /**
     * jm_k_has_data is sent as the string "true" or "false", depending on whether any liked users
     * are loaded.
     */
    private void reportPageShow() {
        if (!isHidden) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_type", Analytics.getUserType());
            params.put("jm_k_has_data", String.valueOf(likeUsers != null && !likeUsers.isEmpty()));
            Analytics.trackPageWithParams("likeme_p", params);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            if (this.likeUsers != null && this.likeUsers.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 刷新喜欢我用户列表
    public void refreshLikes() {
        // 更新喜欢我列表
        List<LikeMeUser> likes = LikeMeManager.getInstance().getLikeUsers();
        if (likes != null && likes.size() > 0) {
            likeUsers.clear();
            likeUsers.addAll(likes);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fgmt_wholike, container, false);
        initViews();
        return rootView;
    }

    private boolean isHidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        this.isHidden = hidden;
        if(!hidden) {
            reportPageShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The report is delayed by 100 ms while the view exists; isHidden is read when it runs, so
        // a hide inside that delay sends nothing.
        if(rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportPageShow();
                }
            }, 100);
        } else {
            reportPageShow();
        }
    }
}
