/*
 * Holds the target-withdraw dialog's views, each found once by id in the constructor, and wires
 * its two buttons to a ClickHandler. Each call to setClickHandler replaces the listeners on both
 * buttons, so only the handler set last hears taps.
 */
package com.garrilix.walk.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.walk.R;
import com.garrilix.walk.dialog.TargetWithdrawDialog;

/** Binding of layout/dialog_target_withdraw: the buttons call the clickHandler. */
public class DialogTargetWithdrawBinding extends ViewDataBinding {
    public final TextView tvMoney;
    public final View btnWithdraw;
    public final View btnClose;
    private TargetWithdrawDialog.ClickHandler clickHandler;

    public DialogTargetWithdrawBinding(View root) {
        super(root);
        tvMoney = root.findViewById(R.id.tv_money);
        btnWithdraw = root.findViewById(R.id.btn_withdraw);
        btnClose = root.findViewById(R.id.btn_close);
    }

    public TargetWithdrawDialog.ClickHandler getClickHandler() {
        return clickHandler;
    }

    public void setClickHandler(TargetWithdrawDialog.ClickHandler handler) {
        clickHandler = handler;
        // handler must not be null, because both listeners call it directly on every tap.
        btnWithdraw.setOnClickListener(v -> handler.onWithdrawClick());
        btnClose.setOnClickListener(v -> handler.onCloseClick());
    }
}
