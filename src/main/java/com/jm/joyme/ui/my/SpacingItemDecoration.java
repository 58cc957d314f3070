/*
 * Sets vertical gaps between RecyclerView rows by giving every item after the first a 10dp top
 * offset; NearbyFragment adds it to its list.
 */
package com.jm.joyme.ui.my;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.utils.DensityUtils;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The constructor is package-private, so only classes in this package can create it.
     */
    SpacingItemDecoration() {}

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        // every item except the first gets a top gap
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = DensityUtils.dp(10);
        }
    }
}
