/*
 * Shows a popup listing the videos a user must watch for an extra withdrawal reward, with each
 * entry marked done, current or pending. Progress comes from the activity-scoped
 * WithdrawExtraViewModel. onCreate sets up the list, posts a delayed request for the video info
 * and observes ewjlLiveData. Each update rebuilds every item and scrolls near the current one.
 * Button taps go back to the caller through resultCallback: close sends (0, 0, 0) and dismisses,
 * while reward sends 1 with the finished and needed counts and leaves the popup open.
 */
package com.garrilix.walk.dialog

import android.annotation.SuppressLint
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.bean.BottomADParam
import com.garrilix.common.bean.WithdrawExtraProgressBean
import com.garrilix.walk.R
import com.garrilix.walk.databinding.DialogWithdrawExtraBinding
import com.garrilix.walk.home.adapter.WithdrawExtraItemAdapter
import com.garrilix.walk.home.viewmodel.WithdrawExtraViewModel
import kotlinx.android.synthetic.main.dialog_withdraw_extra.*
import unnamed.PayTextUtil
import unnamed.ScreenUtil
import unnamed.TrackManager

@SuppressLint("ViewConstructor")
open class WithdrawExtraDialog(activity: AppCompatActivity, resultCallback: (Int, Int, Int) -> Unit) :
    BaseCenterPopup(activity, null) {

    var adapter: WithdrawExtraItemAdapter? = null
    /**
     * Both counts are copied from the latest ewjlLiveData value, and a missing count becomes 0.
     */
    private var finishNum = 0
    private var needNum = 0
    /**
     * The view model is the activity's, so its page and this popup share the progress.
     */
    private var resultCallback: (Int, Int, Int) -> Unit = resultCallback
    /**
     * Because the instance belongs to the activity, any progress it already holds reaches the
     * observer in onCreate at once, before the delayed request returns.
     */
    var viewModel: WithdrawExtraViewModel = ViewModelProvider(activity)[WithdrawExtraViewModel::class.java]
    var layoutManager: LinearLayoutManager? = null
    /**
     * Reused list that is cleared and refilled on every progress update before being passed to the
     * adapter.
     */
    var mutableList: MutableList<WithdrawExtraProgressBean> = mutableListOf()


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_extra
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(AppGlobalState.appContext)
    }

    override fun initPopupContent() {
        super.initPopupContent()
        val layoutParams = popupContentView.layoutParams
        // Makes the content 100 px taller than the screen height.
        layoutParams.height = ScreenUtil.getScreenHeight(AppGlobalState.appContext) + 100
        popupContentView.layoutParams = layoutParams
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        if (dialog != null) {
            val attributes = dialog?.window?.attributes
            // Dims the area behind the popup to 70 percent.
            attributes!!.dimAmount = 0.7f
            dialog?.window?.attributes = attributes
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        initRecycler()
        // The request is posted, so it runs 100 ms later rather than inside onCreate.
        scheduleLoad()
        val mViewDataBinder: DialogWithdrawExtraBinding? =
            DataBindingUtil.bind<DialogWithdrawExtraBinding>(contentView)

        mViewDataBinder?.let {
            showBottomAd(it.adContainer, BottomADParam(true,  PayTextUtil.getAlipayLabel() +"页-观看视频进度弹窗", ""))

            it.btnClose.setOnClickListener {
                resultCallback.invoke(0, 0, 0)
                dismiss()
            }

            it.btnReward.setOnClickListener {
                // Does nothing until progress has arrived. The popup is not dismissed here, so the
                // caller decides what follows.
                viewModel.ewjlLiveData.value?.let { bean ->
                    resultCallback.invoke(1, bean.finishNum ?: 0, bean.needNum ?: 0)
                }

            }
        }

        viewModel.ewjlLiveData.observe(this, Observer {
            needNum = it.needNum ?: 0
            finishNum = it.finishNum ?: 0
            mViewDataBinder?.let { binding ->
                binding.btnReward?.setImageResource(if (finishNum == needNum) R.mipmap.icon_withdraw_extra_dialog_btn_second else R.mipmap.icon_withdraw_extra_dialog_btn_second_ad)
            }
            mutableList.clear()
            (0 until needNum).forEach {
                val progress = WithdrawExtraProgressBean()
                progress.text = "看第${it + 1}个视频"
                mutableList.add(progress)
            }
            // Items before finishNum get status 2, the item at finishNum gets 1 and later items
            // get 0. With needNum 5 and finishNum 2 the statuses are 2, 2, 1, 0, 0. When finishNum
            // equals needNum every item is 2.
            mutableList.forEachIndexed { index, progress ->
                if (index == finishNum) {
                    progress.status = 1
                } else if (index < finishNum) {
                    progress.status = 2
                } else {
                    progress.status = 0
                }
            }
            adapter?.setList(mutableList)
            // The scroll is posted so it runs after the RecyclerView has taken the new list.
            recycler.post {
                scrollToProgress()
            }
        })
        TrackManager.getInstance().track(
            AppGlobalState.appContext,
            "ksptx10yuan_view"
        )
    }

    private fun scrollToProgress() {
        // Below a finishNum of 5 the list stays at the top. From 5 on, the item two before the
        // current one is placed first, so a finishNum of 7 puts item 5 at the top and the current
        // item third.
        if (finishNum - 2 < 3) {
            layoutManager?.scrollToPositionWithOffset(0, 0)
        } else {
            layoutManager?.scrollToPositionWithOffset(finishNum - 2, 0)
        }
    }

    fun scheduleLoad() {
        handler.postDelayed({ viewModel.requestExtraVideoInfo("1") }, 100)
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        recycler.layoutManager = layoutManager
        adapter = WithdrawExtraItemAdapter()
        recycler.adapter = adapter
    }

    override fun beforeShow() {
        super.beforeShow()
        // Tracks the same view event that onCreate records.
        TrackManager.getInstance().track(
            AppGlobalState.appContext,
            "ksptx10yuan_view"
        )
    }
}
