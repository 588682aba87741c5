/*
 * MultiType item binders for the group chat list. One generic binder inflates a given layout into
 * a holder with name and text views and fills them from any MessageBaseBean. The left text, right
 * text and ad rows differ only in layout. The envelope row also sets a status label and sends taps
 * to a RedEnvelopeListener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.group.R
import com.garrilix.group.chat_group.bean.MessageBaseBean
import com.garrilix.group.chat_group.bean.MessageLeftADBean
import com.garrilix.group.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.group.chat_group.bean.MessageLeftTextBean
import com.garrilix.group.chat_group.bean.MessageRightTextBean
import me.drakeet.multitype.ItemViewBinder

interface RedEnvelopeListener {
    fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean)
}

/**
 * Both views must exist in every layout passed to the binders. They are looked up when the holder
 * is built, and a missing id fails on assignment to the non-null fields.
 */
class ChatGroupMsgHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.msg_name)
    val msg: TextView = view.findViewById(R.id.msg_text)
}

/** A chat row from layoutId, showing the sender's name and the text. */
open class ChatGroupMsgViewBinder<T : MessageBaseBean>(private val layoutId: Int) : ItemViewBinder<T, ChatGroupMsgHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ChatGroupMsgHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ChatGroupMsgHolder, item: T) {
        holder.name.text = item.name
        holder.msg.text = item.msg
    }
}

class ChatGroupMsgLeftTextViewBinder : ChatGroupMsgViewBinder<MessageLeftTextBean>(R.layout.chat_group_item_left_text)

class ChatGroupMsgRightTextViewBinder : ChatGroupMsgViewBinder<MessageRightTextBean>(R.layout.chat_group_item_right_text)

class ChatGroupMsgLeftADViewBinder : ChatGroupMsgViewBinder<MessageLeftADBean>(R.layout.chat_group_item_left_ad)

/** An envelope row with its status; a tap opens it through the listener. */
class ChatGroupMsgLeftRedEnvelopeViewBinder(private val listener: RedEnvelopeListener) :
    ChatGroupMsgViewBinder<MessageLeftRedEnvelopeBean>(R.layout.chat_group_item_left_red) {
    override fun onBindViewHolder(holder: ChatGroupMsgHolder, item: MessageLeftRedEnvelopeBean) {
        super.onBindViewHolder(holder, item)
        // hb_status values 2 to 5 get fixed labels. Any other value shows one of two prompts, and
        // the first prompt appears only for hb_type 2 with ad_status 1.
        holder.itemView.findViewById<TextView>(R.id.msg_status).text = when (item.hb_status) {
            // The label for status 2 is built from KeyWordsUtils.redPacketRunning() each time the
            // row is bound.
            2 -> "已${KeyWordsUtils.redPacketRunning()}"
            3 -> "已过期"
            4 -> "已失效"
            5 -> "已领完"
            else -> if (item.hb_type == 2 && item.ad_status == 1) "看广告打开" else "点击打开"
        }
        // The click is set for every status, so the listener also gets taps on finished envelopes
        // and has to check hb_status itself.
        holder.itemView.setOnClickListener { listener.openRedEnvelope(item) }
    }
}
