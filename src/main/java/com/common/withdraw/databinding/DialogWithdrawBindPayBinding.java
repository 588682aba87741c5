/*
 * Holds the bind-pay dialog's views, each looked up once by id from the inflated root, so the
 * dialog code can set the icon and texts and wire the two buttons.
 */
package com.common.withdraw.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

/** Binding of layout/dialog_withdraw_bind_pay. */
public class DialogWithdrawBindPayBinding extends ViewDataBinding {
    public final ImageView payIconIv;
    public final TextView titleTv;
    public final TextView contentTv;
    public final View cancelBtn;
    public final View bindBtn;

    /**
     * A view that the layout lacks leaves its field null, because findViewById returns null.
     */
    public DialogWithdrawBindPayBinding(View root) {
        super(root);
        payIconIv = root.findViewById(R.id.pay_icon_iv);
        titleTv = root.findViewById(R.id.title_tv);
        contentTv = root.findViewById(R.id.content_tv);
        cancelBtn = root.findViewById(R.id.cancel_btn);
        bindBtn = root.findViewById(R.id.bind_btn);
    }
}
