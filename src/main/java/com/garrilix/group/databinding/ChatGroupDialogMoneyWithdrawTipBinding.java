/*
 * Looks up the tip dialog's views by id and pushes each value into its TextView when it is set.
 * The getters only return the last value passed in, not what the views show.
 */
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.group.R;
import com.garrilix.group.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog;

/** Binding of layout chat_group_dialog_money_withdraw_tip: the two values and the continue button. */
public class ChatGroupDialogMoneyWithdrawTipBinding extends ViewDataBinding {
    public final TextView tvPrimaryValue;
    public final TextView tvSecondaryValue;
    public final TextView tvContinue;
    /**
     * Kept only so getHandler can return it; clicks go through the listener installed in
     * setHandler.
     */
    private ChatGroupMoneyWithdrawTipDialog.ContinueClickHandler handler;
    private Integer primaryValue;
    private Integer secondaryValue;

    public ChatGroupDialogMoneyWithdrawTipBinding(View root) {
        super(root);
        tvPrimaryValue = root.findViewById(R.id.tv_primary_value);
        tvSecondaryValue = root.findViewById(R.id.tv_secondary_value);
        tvContinue = root.findViewById(R.id.tv_continue);
    }

    public ChatGroupMoneyWithdrawTipDialog.ContinueClickHandler getHandler() {
        return handler;
    }

    public void setHandler(ChatGroupMoneyWithdrawTipDialog.ContinueClickHandler handler) {
        this.handler = handler;
        // A null handler removes the click listener; otherwise each tap calls the handler's
        // onClick.
        tvContinue.setOnClickListener(handler == null ? null : v -> handler.onClick());
    }

    public Integer getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(Integer primaryValue) {
        this.primaryValue = primaryValue;
        // String.valueOf turns 5 into "5", and a null Integer into the text "null".
        tvPrimaryValue.setText(String.valueOf(primaryValue));
    }

    public Integer getSecondaryValue() {
        return secondaryValue;
    }

    public void setSecondaryValue(Integer secondaryValue) {
        this.secondaryValue = secondaryValue;
        // Same conversion as setPrimaryValue.
        tvSecondaryValue.setText(String.valueOf(secondaryValue));
    }
}
