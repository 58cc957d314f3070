/*
 * Builds its view in code as a single centred TextView holding the wallet title, with no layout
 * file. SettingsFragment extends it and overrides onCreateView with the full recharge layout.
 */
package com.jm.joyme.ui.my;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.jm.joyme.ui.BaseContainerFragment;

import com.joyme.chat.R;

/**
 * The wallet page (coins and recharge) in the container activity. The call page checks for it to
 * avoid opening another page over it.
 */
public class WalletFragment extends BaseContainerFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The TextView is created from the inflater's context rather than an inflated layout.
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.wallet_title);
        return title;
    }
}
