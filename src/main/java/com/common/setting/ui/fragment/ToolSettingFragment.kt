/*
 * Shows a settings list and sends each row tap either to a local account or cache action or to an
 * in-app web page. initView binds the closer and shows the privacy prompt, then initData reads the
 * stored list and either fills the adapter and wires clicks or hides the list when it is empty.
 * The list must be given through the list constructor, because the no-argument constructor sets no
 * arguments.
 */
package com.common.setting.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.setting.R
import com.common.setting.databinding.ToolFragmentSettingBinding
import com.common.setting.ui.adapter.ToolSettingAdapter
import com.game.home.utils.SettingUtil
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.mvvm.base.BaseDbFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.MineBean.SettingItem
import unnamed.PrivacyHelper

/**
 * Settings list screen. Its rows come only from the list passed to the constructor, kept in the
 * arguments so that a recreated fragment shows them too, and that list stays fixed for the
 * fragment's life.
 */
class ToolSettingFragment : BaseDbFragment<BaseViewModel, ToolFragmentSettingBinding> {

    private fun showPrivacyPolicy() {
        PrivacyHelper.show(mActivity)
    }

    // Bound to the layout; closes the hosting activity
    inner class ActivityCloser {
        fun close() {
            mActivity.finish()
        }
    }

    private fun initRecyclerView() {
        mDatabind.recyclerView.apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(mActivity)
            adapter = settingAdapter
        }
        // The rows are the lazily read argument list, so the adapter shows exactly what the
        // constructor stored.
        settingAdapter.setList(settingList)
        settingAdapter.setOnItemClickListener { adapter, view, position ->
            onSettingItemClick(adapter, view, position)
        }
    }


    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private val settingList: MutableList<SettingItem> by lazy {
        // ArrayList is Serializable, so the stored value survives in the bundle; requireArguments
        // throws if no arguments were ever set.
        requireArguments().getSerializable("setting_list") as MutableList<SettingItem>
    }
    private val settingAdapter by lazy { ToolSettingAdapter() }

    constructor() : super()

    constructor(settingList: MutableList<SettingItem>) : super() {
        // Copying into a new ArrayList means later changes to the caller's list do not reach the
        // stored rows.
        arguments = bundleOf("setting_list" to ArrayList(settingList))
    }

    private fun onSettingItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows are matched by exact title text: two titles both lead to cancelAccount, and any
        // title not listed opens its url in the web view with that title.
        when (settingAdapter.data[position].title) {
            "清除缓存" -> SettingUtil.clearCache(mActivity, view.findViewById<TextView>(R.id.tv_more))
            "注销账户" -> SettingUtil.cancelAccount(mActivity)
            "注销账号" -> SettingUtil.cancelAccount(mActivity)
            "撤回隐私协议授权" -> SettingUtil.revokePrivacyAuthorization(mActivity)
            else -> WebViewActivity.start(
                activity,
                settingAdapter.data[position].url,
                settingAdapter.data[position].title,
                true
            )
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setCloser(ActivityCloser())
        showPrivacyPolicy()
    }

    override fun initData() {
        super.initData()
        // An empty list never reaches initRecyclerView, so no adapter or click listener is
        // attached.
        if(settingList.isNotEmpty()){
            initRecyclerView()
        }else{
            mDatabind.recyclerView.visibility = View.GONE
        }
    }

    override fun layoutId() = R.layout.tool_fragment_setting
}
