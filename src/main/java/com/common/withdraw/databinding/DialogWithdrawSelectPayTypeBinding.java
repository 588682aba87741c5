/*
 * Holds the pay-type dialog's views. Each of the two pay options has a row and a check view, and
 * there are close and confirm controls; all are looked up once by id from the inflated root.
 */
package com.common.withdraw.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import com.common.withdraw.R;

/** Binding of layout/dialog_withdraw_select_pay_type. */
public class DialogWithdrawSelectPayTypeBinding extends ViewDataBinding {
    public final View wechatLayout;
    public final View alipayLayout;
    public final View wechatCheckIv;
    public final View alipayCheckIv;
    public final View closeIv;
    public final View confirmBtn;

    /**
     * The lookups run only here; an id missing from the layout leaves its field null.
     */
    public DialogWithdrawSelectPayTypeBinding(View root) {
        super(root);
        wechatLayout = root.findViewById(R.id.wechat_layout);
        alipayLayout = root.findViewById(R.id.alipay_layout);
        wechatCheckIv = root.findViewById(R.id.wechat_check_iv);
        alipayCheckIv = root.findViewById(R.id.alipay_check_iv);
        closeIv = root.findViewById(R.id.close_iv);
        confirmBtn = root.findViewById(R.id.confirm_btn);
    }
}
