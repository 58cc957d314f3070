/*
 * Wraps a Kotlin function that takes a View as an Android click listener, and passes each clicked
 * view straight to that stored function.
 */
package com.jm.joyme.mypage.stats;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FunctionClickListener implements View.OnClickListener {
    private final Function1<? super View, Unit> listener;

    public FunctionClickListener(Function1<? super View, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.invoke(view);
    }
}
