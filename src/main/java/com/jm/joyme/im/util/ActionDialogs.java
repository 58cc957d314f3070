/*
 * Collects a dialog's settings through a fluent builder. build then creates the dialog, sets its
 * layout and window options, runs each view binder and attaches each click listener by view id.
 * Binders run in the order added; a later setOnClick for the same id replaces the earlier one; ids
 * missing from the layout are skipped. Each click listener receives the built dialog, so it can
 * dismiss it.
 */
package com.jm.joyme.im.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/** A small action menu dialog built from a layout: texts bound and clicks wired by view id. */
public final class ActionDialogs {

    private ActionDialogs() {
    }

    public static ActionDialogBuilder builder() {
        return new ActionDialogBuilder();
    }

    public interface ViewBinder<T extends View> {
        void bind(T view);
    }

    public interface OnActionClickListener {
        void onClick(View v, ActionDialog dialog);
    }

    public static class ActionDialog extends Dialog {
        ActionDialog(Activity activity) {
            super(activity);
        }
    }

    public static class ActionDialogBuilder {
        private Activity activity;
        private int layoutId;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * -1 means unset: only a value of 0 or more turns dimming on. In the same way, a gravity
         * of -1 leaves the window's own gravity in place.
         */
        private float dimAmount = -1f;
        private int gravity = -1;
        private final List<Integer> bindIds = new ArrayList<>();
        private final List<ViewBinder<? extends View>> binders = new ArrayList<>();
        private final SparseArray<OnActionClickListener> clicks = new SparseArray<>();

        public ActionDialogBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ActionDialogBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public ActionDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public ActionDialogBuilder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public ActionDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** binder runs on the view with id when the dialog is built. */
        public <T extends View> ActionDialogBuilder bindView(int id, ViewBinder<T> binder) {
            // Ids and binders go into parallel lists at the same index, which build relies on to
            // pair them. One id may be bound more than once.
            bindIds.add(id);
            binders.add(binder);
            return this;
        }

        public ActionDialogBuilder setOnClick(int id, OnActionClickListener listener) {
            clicks.put(id, listener);
            return this;
        }

        /**
         * Needs setActivity and setLayout first, since the dialog is created from the activity and
         * its content comes from layoutId. Each call creates a new dialog.
         */
        @SuppressWarnings("unchecked")
        public ActionDialog build() {
            ActionDialog dialog = new ActionDialog(activity);
            // The title feature has to be requested before setContentView, because Android rejects
            // the request once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutId);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                if (dimAmount >= 0) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setDimAmount(dimAmount);
                }
                if (gravity != -1) {
                    window.setGravity(gravity);
                }
            }
            for (int i = 0; i < bindIds.size(); i++) {
                View view = dialog.findViewById(bindIds.get(i));
                // The unchecked cast lets a binder declared for a view subtype run on the found
                // view. A binder whose type doesn't match the layout's view fails with a
                // ClassCastException at this point.
                if (view != null) {
                    ((ViewBinder<View>) binders.get(i)).bind(view);
                }
            }
            for (int i = 0; i < clicks.size(); i++) {
                View view = dialog.findViewById(clicks.keyAt(i));
                OnActionClickListener listener = clicks.valueAt(i);
                if (view != null) {
                    // Each lambda captures the listener from its own pass, so every view calls its
                    // own listener with the dialog being built.
                    view.setOnClickListener(v -> listener.onClick(v, dialog));
                }
            }
            return dialog;
        }
    }
}
