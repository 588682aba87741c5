/*
 * Fills the result screen from a JSON string in the arguments. Gson turns it into a
 * ChatGroupResultBean, whose amount, title kind and list go to the views, and the activity's
 * result is set as soon as the view exists.
 */
package com.garrilix.group.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.group.R
import com.garrilix.group.chat_group.ui.adapter.ChatGroupResultAdapter
import com.google.gson.Gson
import unnamed.KeyWordsUtils

/**
 * What a red envelope gave: my amount and who took how much. Its activity returns RESULT_OK with
 * the amount as chat_group_get_money.
 */
class ChatGroupResultFragment : Fragment(R.layout.chat_group_fragment_result) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bean = Gson().fromJson(arguments?.getString("chat_group_take_red_result"), ChatGroupResultBean::class.java)
        // A missing amount is shown and returned as 0.00.
        val money = bean.hongbao_money ?: "0.00"
        view.findViewById<TextView>(R.id.result_title).text =
            if (bean.is_newer_red == true) "新人${KeyWordsUtils.redPacket()}" else "群${KeyWordsUtils.redPacket()}"
        view.findViewById<TextView>(R.id.result_money).text = money
        view.findViewById<RecyclerView>(R.id.result_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ChatGroupResultAdapter().apply { setList(bean.list) }
        }
        view.findViewById<View>(R.id.result_back).setOnClickListener { requireActivity().finish() }
        // The result is set here rather than on the back tap, so leaving by any route still
        // returns RESULT_OK with the amount.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("chat_group_get_money", money))
    }
}
