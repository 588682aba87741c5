// Hand-written binding for layout chat_group_include_progress (what the data-binding plugin would make).
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.group.R;

/**
 * FragmentChatGroupBinding builds this over include_money_withdraw_progress and sends luckyDraw
 * taps to the controller's onLuckyDrawClick. progressBar and tvProgress get no values from this
 * class.
 */
public class ChatGroupIncludeProgressBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final TextView tvProgress;
    public final View luckyDraw;

    public ChatGroupIncludeProgressBinding(View root) {
        super(root);
        progressBar = root.findViewById(R.id.progress_bar);
        tvProgress = root.findViewById(R.id.tv_progress);
        luckyDraw = root.findViewById(R.id.lucky_draw);
    }
}
