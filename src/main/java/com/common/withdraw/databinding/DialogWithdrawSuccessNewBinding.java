/*
 * Holds the withdraw-success dialog's views: texts for the amount, content, subtitle and pay type,
 * plus the close and confirm controls. Each is found once by id from the inflated root.
 */
package com.common.withdraw.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

/** Binding of layout/dialog_withdraw_success_new. */
public class DialogWithdrawSuccessNewBinding extends ViewDataBinding {
    public final TextView moneyTv;
    public final TextView contentTv;
    public final TextView subtitleTv;
    public final TextView payTypeTv;
    public final View closeIv;
    public final View confirmBtn;

    /**
     * The four texts are typed TextView so callers can set them directly; the two controls are
     * plain View, which is enough for click listeners.
     */
    public DialogWithdrawSuccessNewBinding(View root) {
        super(root);
        moneyTv = root.findViewById(R.id.money_tv);
        contentTv = root.findViewById(R.id.content_tv);
        subtitleTv = root.findViewById(R.id.subtitle_tv);
        payTypeTv = root.findViewById(R.id.pay_type_tv);
        closeIv = root.findViewById(R.id.close_iv);
        confirmBtn = root.findViewById(R.id.confirm_btn);
    }
}
