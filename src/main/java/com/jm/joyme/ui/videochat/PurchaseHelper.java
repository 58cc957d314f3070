/*
 * A dialog that cannot be cancelled and whose only content is a spinner; back presses and outside
 * touches do not close it, so the code that shows it must dismiss it.
 */
package com.jm.joyme.ui.videochat;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The waiting dialog shown over the call while a coin purchase is in flight. */
public class PurchaseHelper extends Dialog {
    public PurchaseHelper(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
