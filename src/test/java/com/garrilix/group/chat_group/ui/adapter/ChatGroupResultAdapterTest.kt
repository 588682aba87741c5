/*
 * Checks that ChatGroupResultAdapter binds each UserRedBean's nickname and money to its row's name
 * and amount views.
 */
package com.garrilix.group.chat_group.ui.adapter

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.group.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatGroupResultAdapterTest {
    @Test
    fun eachRowShowsWhoTookHowMuch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        val adapter = ChatGroupResultAdapter()
        recycler.adapter = adapter
        // Attached to the activity so a layout pass can create rows.
        activity.setContentView(recycler)
        adapter.setList(listOf("小明" to "0.35", "小红" to "1.20").map { (name, money) ->
            ChatGroupResultBean.UserRedBean().apply { nickname = name; this.money = money }
        })
        // Idling the main looper runs that layout, binding both rows.
        shadowOf(Looper.getMainLooper()).idle()
        // Child 1 is the second bean, so row order follows the list given.
        val row = recycler.getChildAt(1)
        assertEquals("小红", row.findViewById<TextView>(R.id.tv_name)!!.text)
        // Money text is shown as given, trailing zero kept.
        assertEquals("1.20", row.findViewById<TextView>(R.id.tv_money)!!.text)
    }
}
