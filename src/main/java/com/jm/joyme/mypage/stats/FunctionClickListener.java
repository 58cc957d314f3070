package com.jm.joyme.mypage.stats;

import android.view.View;

import g.c0.c.l_2;
import g.v;

/**
 * Forwards every click, with the clicked view, to the wrapped listener.
 */
public final class FunctionClickListener implements View.OnClickListener {
    private final l_2<? super View, v> listener;

    public FunctionClickListener(l_2<? super View, v> listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.h(view);
    }
}
