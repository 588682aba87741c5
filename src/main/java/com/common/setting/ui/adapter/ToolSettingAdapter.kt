/*
 * Binds each SettingItem to one tool_item_setting row. BaseQuickAdapter inflates the row, then
 * calls convert with that row's holder and its item.
 */
package com.common.setting.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.setting.R
import unnamed.MineBean

/** The settings rows: the title, and tv_more for what a row reports (the cache size). */
class ToolSettingAdapter : BaseQuickAdapter<MineBean.SettingItem, BaseViewHolder>(R.layout.tool_item_setting) {
    override fun convert(holder: BaseViewHolder, item: MineBean.SettingItem) {
        holder.setText(R.id.tv_title, item.title)
    }
}
