/*
 * Wraps a dialog's inflated root so listeners can reach its child views by id. getView returns
 * null when no view under the root has that id.
 */
package com.jm.joyme.ui.dialog;

import android.view.View;

/** The views of a dialog's layout, looked up from its root. */
public class BaseViewHolder {
    private final View rootView;

    public BaseViewHolder(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T getView(int id) {
        return rootView.findViewById(id);
    }
}
