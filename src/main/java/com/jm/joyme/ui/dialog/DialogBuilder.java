/*
 * Builds a dialog in one pass of its private constructor from a Builder's settings. It inflates
 * the layout, then sizes and places the window, applies dimming and cancel rules, wires click
 * listeners to the listed view ids, and finally calls the bind listener. Builder fields that are
 * never set keep the Dialog's own defaults. Click handlers read the listeners from the builder
 * when a click happens. A click goes first to the view-click listener and then to the bind
 * listener's three-argument onBind.
 */
package com.jm.joyme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog made from one layout by {@link Builder}: size, gravity, dim, cancel rules, the views
 * whose clicks are reported and the listeners.
 */
public class DialogBuilder extends Dialog {

    /** Called when the dialog's views are bound (once, at build). */
    public interface OnBindListener {
        /**
         * Both overloads are empty defaults, so an implementer overrides only the one it needs.
         */
        default void onBind(BaseViewHolder holder) {
        }

        /** Called for a click on one of the click ids, like {@link OnViewClickListener}. */
        default void onBind(BaseViewHolder holder, View view, DialogBuilder dialog) {
        }
    }

    /** A click on one of the views named by the click ids. */
    public interface OnViewClickListener {
        void onClick(BaseViewHolder holder, View view, DialogBuilder dialog);
    }

    public interface OnButtonClickListener extends OnViewClickListener {
    }

    private final BaseViewHolder holder;

    private DialogBuilder(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with no parent, so its root's layout size attributes are not
        // applied. The window's size is set below instead.
        View root = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null, false);
        setContentView(root);
        holder = new BaseViewHolder(root);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A positive ratio overrides the pixel width. For example, a 1080-pixel-wide screen with a
        // ratio of 0.8 gives (int) 864.0 = 864. A ratio of 0, the default, keeps width, which is
        // WRAP_CONTENT unless setWidth was called.
        int width = builder.width;
        if (builder.widthRatio > 0) {
            width = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * builder.widthRatio);
        }
        window.setLayout(width, builder.height);
        window.setGravity(builder.gravity);
        // The default of -1 leaves the window's dimming untouched. Any value of 0 or more adds the
        // dim flag with that amount, so 0 means no visible dim.
        if (builder.dimAmount >= 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(builder.dimAmount);
        }
        // A null Boolean means the setter was never called, so Dialog's default stays.
        if (builder.canceledOnTouchOutside != null) {
            setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }
        if (builder.cancelable != null) {
            setCancelable(builder.cancelable);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        // An id that is missing from the layout is skipped silently. A repeated id sets the same
        // listener twice, and the second replaces the first, so a click is still reported once.
        for (int id : builder.clickIds) {
            View view = root.findViewById(id);
            if (view == null) {
                continue;
            }
            // The lambda reads builder.clickListener and builder.bindListener at click time, not
            // at build time.
            view.setOnClickListener(v -> {
                if (builder.clickListener != null) {
                    builder.clickListener.onClick(holder, v, this);
                }
                if (builder.bindListener != null) {
                    builder.bindListener.onBind(holder, v, this);
                }
            });
        }
        // Called last, once the window and click listeners are set, so the listener can change any
        // view before the dialog is shown.
        if (builder.bindListener != null) {
            builder.bindListener.onBind(holder);
        }
    }

    public BaseViewHolder getHolder() {
        return holder;
    }

    /**
     * Every build() makes a new dialog from the same settings. The dialogs share the builder's
     * listeners.
     */
    public static class Builder {
        private final Context context;
        private int layoutRes;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float widthRatio;
        private int gravity = Gravity.CENTER;
        /**
         * -1 is the marker for "no dim set". setDimAmount with a negative value restores it.
         */
        private float dimAmount = -1;
        private Boolean cancelable;
        private Boolean canceledOnTouchOutside;
        /**
         * Starts empty rather than null so addClickViewIds can always copy from it.
         */
        private int[] clickIds = new int[0];
        private OnBindListener bindListener;
        private OnViewClickListener clickListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            return setLayout(layoutRes);
        }

        /** Width in pixels. */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /** Height in pixels. */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** Width as a share of the screen width (1 is full width). */
        public Builder setWidthRatio(float ratio) {
            this.widthRatio = ratio;
            return this;
        }

        public Builder setWidthPercent(float ratio) {
            return setWidthRatio(ratio);
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnBindListener(OnBindListener listener) {
            this.bindListener = listener;
            return this;
        }

        /** The views whose clicks reach the click listeners. */
        public Builder addClickViewIds(int... ids) {
            // Appends the new ids to the old ones. For example, [a] plus (b, c) gives [a, b, c],
            // and duplicates are kept.
            int[] all = new int[clickIds.length + ids.length];
            System.arraycopy(clickIds, 0, all, 0, clickIds.length);
            System.arraycopy(ids, 0, all, clickIds.length, ids.length);
            clickIds = all;
            return this;
        }

        public Builder setClickIds(int... ids) {
            // Clears the earlier ids first, so this replaces the list instead of adding to it.
            clickIds = new int[0];
            return addClickViewIds(ids);
        }

        public Builder setOnViewClickListener(OnViewClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            return setOnViewClickListener(listener);
        }

        public DialogBuilder build() {
            return new DialogBuilder(this);
        }
    }
}
