/*
 * Binds WithdrawExtraProgressBean rows into item_withdraw_extra views through BaseQuickAdapter,
 * writing each item's text and a status label.
 */
package com.garrilix.walk.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.WithdrawExtraProgressBean
import com.garrilix.walk.R

/** The video progress rows: each video's text and whether it is done, current or not yet. */
class WithdrawExtraItemAdapter :
    BaseQuickAdapter<WithdrawExtraProgressBean, BaseViewHolder>(R.layout.item_withdraw_extra) {

    override fun convert(holder: BaseViewHolder, item: WithdrawExtraProgressBean) {
        // item.status indexes STATUS directly, so it must be 0, 1 or 2.
        holder.setText(R.id.tv_text, item.text).setText(R.id.tv_status, STATUS[item.status])
    }

    private companion object {
        val STATUS = arrayOf("未观看", "观看中", "已完成")
    }
}
