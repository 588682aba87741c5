// Hand-written binding for layout chat_group_include_top_money (what the data-binding plugin would make).
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.group.R;

/**
 * FragmentChatGroupBinding builds this over include_top_money. tvMoney follows the view model's
 * userMoney once setViewModel runs, and taps on withdraw call the controller's withdraw().
 */
public class ChatGroupIncludeTopMoneyBinding extends ViewDataBinding {
    public final TextView tvMoney;
    public final View withdraw;

    public ChatGroupIncludeTopMoneyBinding(View root) {
        super(root);
        tvMoney = root.findViewById(R.id.tv_money);
        withdraw = root.findViewById(R.id.withdraw);
    }
}
