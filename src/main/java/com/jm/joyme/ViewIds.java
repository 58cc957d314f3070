/*
 * Plain int aliases of generated R.id values, grouped by the page that reads them. Each alias is
 * copied from R, so renaming an id in a layout means changing the alias here too.
 */
package com.jm.joyme;

import com.joyme.chat.R;

/**
 * The view ids that pages look up through their view caches, under the names those pages use.
 */
public final class ViewIds {
    /**
     * The private constructor keeps the class a pure holder of constants that is never
     * instantiated.
     */
    private ViewIds() {
    }

    // NearbyFragment (fgmt_nearby)
    public static final int refreshLayout = R.id.refresh_layout;
    /**
     * Each page uses only its own block of aliases; nothing here checks that an id exists in that
     * page's layout.
     */
    public static final int nearbyRecycler = R.id.nearby_recycler;
    public static final int emptyView = R.id.empty_view;

    // FedBabyFragment (the feed page)
    public static final int imvLike = R.id.imv_like;
    public static final int imvPlay = R.id.imv_play;
    public static final int imvCover = R.id.imv_cover;
    public static final int textureVideo = R.id.texture_video;
    public static final int imvAvatar = R.id.imv_avatar;
    public static final int tvName = R.id.tv_name;
    public static final int tvCountry = R.id.tv_country;
    public static final int imvVideoChat = R.id.imv_video_chat;
    public static final int imvChat = R.id.imv_chat;
    public static final int imvReport = R.id.imv_report;
}
