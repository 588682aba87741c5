/*
 * Looks up the red-envelope dialog's views by id. The two amounts are pushed into their TextViews
 * as they are set, and the withdraw button forwards taps to the handler. moneyRegion,
 * redBackground and lottieView are only exposed here, with no behaviour attached.
 */
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.group.R;
import com.garrilix.group.chat_group.ui.dialog.ChatGroupRedArrivedDialog;

/** Binding of layout chat_group_dialog_red_arrived: the amounts, the animation and the withdraw button. */
public class ChatGroupDialogRedArrivedBinding extends ViewDataBinding {
    public final View moneyRegion;
    public final TextView tvUserMoney;
    public final TextView tvGetMoney;
    public final View redBackground;
    public final LottieAnimationView lottieView;
    public final TextView tvWithdraw;
    private ChatGroupRedArrivedDialog.WithdrawClickHandler withdrawListener;
    private String userMoney;
    private String getMoney;

    public ChatGroupDialogRedArrivedBinding(View root) {
        super(root);
        moneyRegion = root.findViewById(R.id.money_region);
        tvUserMoney = root.findViewById(R.id.tv_user_money);
        tvGetMoney = root.findViewById(R.id.tv_get_money);
        redBackground = root.findViewById(R.id.red_background);
        lottieView = root.findViewById(R.id.lottie_view);
        tvWithdraw = root.findViewById(R.id.tv_withdraw);
    }

    public ChatGroupRedArrivedDialog.WithdrawClickHandler getWithdrawListener() {
        return withdrawListener;
    }

    public void setWithdrawListener(ChatGroupRedArrivedDialog.WithdrawClickHandler withdrawListener) {
        this.withdrawListener = withdrawListener;
        // Passing null clears the click listener, so taps on the withdraw button then do nothing.
        tvWithdraw.setOnClickListener(withdrawListener == null ? null : v -> withdrawListener.onClick());
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
        // Shown exactly as given, with no formatting.
        tvUserMoney.setText(userMoney);
    }

    public String getGetMoney() {
        return getMoney;
    }

    public void setGetMoney(String getMoney) {
        // The field keeps the raw string, so getGetMoney returns it without the plus sign.
        this.getMoney = getMoney;
        // The gained amount gets a plus sign: "1.50" shows as "+1.50", and null shows as "+null"
        // through string concatenation.
        tvGetMoney.setText("+" + getMoney);
    }
}
