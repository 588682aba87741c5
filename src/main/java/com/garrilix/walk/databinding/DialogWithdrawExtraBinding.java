/*
 * Looks up the withdraw-extra dialog's views once by id from the root view and keeps them as
 * public final fields, so callers don't repeat findViewById. A field is null if the layout lacks
 * that id.
 */
package com.garrilix.walk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.garrilix.walk.R;

/** Binding of layout/dialog_withdraw_extra. */
public class DialogWithdrawExtraBinding extends ViewDataBinding {
    public final FrameLayout adContainer;
    public final View btnClose;
    public final ImageView btnReward;
    public final RecyclerView recycler;

    public DialogWithdrawExtraBinding(View root) {
        super(root);
        adContainer = root.findViewById(R.id.ad_container);
        btnClose = root.findViewById(R.id.btn_close);
        btnReward = root.findViewById(R.id.btn_reward);
        recycler = root.findViewById(R.id.recycler);
    }
}
