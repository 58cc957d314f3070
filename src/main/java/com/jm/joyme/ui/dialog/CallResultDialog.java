/*
 * Builds an AlertDialog whose message is picked by type and whose three buttons each run one
 * action the caller supplies. Clicking any of the three buttons closes the dialog and runs that
 * button's action.
 */
package com.jm.joyme.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.joyme.chat.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks how to go on when a call runs out of time or coins: recharge (yes), hang up (no) or close
 * (left). Each button closes the dialog and runs its action.
 */
public class CallResultDialog extends DialogFragment {
    /** The free or paid chat time is used up. */
    public static final int TYPE_TIME_UP = 1;
    /** The coins do not pay for more of the call. */
    public static final int TYPE_BALANCE = 2;

    /**
     * Only compared with TYPE_TIME_UP, so any other value, not just TYPE_BALANCE, shows the
     * balance message.
     */
    private final int type;
    private final Function0<Unit> yes;
    private final Function0<Unit> no;
    private final Function0<Unit> left;

    public CallResultDialog(int type, Function0<Unit> yes, Function0<Unit> no, Function0<Unit> left) {
        this.type = type;
        this.yes = yes;
        this.no = no;
        this.left = left;
    }

    public int getType() {
        return type;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(type == TYPE_TIME_UP ? R.string.call_result_time_up : R.string.call_result_balance)
                .setPositiveButton(R.string.call_result_recharge, (d, w) -> run(yes))
                .setNegativeButton(R.string.call_result_hang_up, (d, w) -> run(no))
                .setNeutralButton(R.string.call_result_close, (d, w) -> run(left))
                .create();
    }

    /**
     * Skips a null action. A caller can pass null for a button that only needs to close the
     * dialog.
     */
    private static void run(Function0<Unit> action) {
        if (action != null) {
            action.invoke();
        }
    }
}
