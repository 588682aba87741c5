/*
 * Looks up one result row's two TextViews by id; setItem keeps the user and writes its nickname
 * and money into them.
 */
package com.garrilix.group.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.garrilix.common.bean.chat_group.ChatGroupResultBean;
import com.garrilix.group.R;

/** Binding of layout chat_group_result_item: one user and the amount taken. */
public class ChatGroupResultItemBinding extends ViewDataBinding {
    public final TextView tvName;
    public final TextView tvMoney;
    /**
     * Returned by getItem; the views get their text only in setItem.
     */
    private ChatGroupResultBean.UserRedBean item;

    public ChatGroupResultItemBinding(View root) {
        super(root);
        tvName = root.findViewById(R.id.tv_name);
        tvMoney = root.findViewById(R.id.tv_money);
    }

    public ChatGroupResultBean.UserRedBean getItem() {
        return item;
    }

    public void setItem(ChatGroupResultBean.UserRedBean item) {
        this.item = item;
        // A null item sets both texts to null, clearing what the row showed before.
        tvName.setText(item == null ? null : item.getNickname());
        tvMoney.setText(item == null ? null : item.getMoney());
    }
}
