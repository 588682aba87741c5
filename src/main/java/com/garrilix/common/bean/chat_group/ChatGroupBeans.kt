/*
 * Holds the chat group data: messages, pages of history with the user's tasks and the page's
 * switches, and the replies to random, feed, next-envelope, sent-message and expiry requests.
 * Every field is nullable and starts null except ew_tx_task, so each reader must handle missing
 * values.
 */
package com.garrilix.common.bean.chat_group

/** One chat message: type 1 red envelope, 2 a member's text, 3 my text, 4 a feed ad. */
class ChatGroupMessageBean {
    var id: Long? = null
    var type: Int? = null
    var group_type: Int? = null
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
    var hongbao_id: String? = null
    var hb_type: Int? = null
    var hb_status: Int? = null
    var ad_status: Int? = null
    var expire: Int? = null
}

/** A page of the group's history (pageActionType 1 the latest, 2 older ones), the user's tasks and the page's switches. */
class ChatGroupPageBean {
    var people_num: Int? = null
    var user_money: String? = null
    var sy_dk_num: Int? = null
    var user_video_num: Int? = null
    var video_num: Int? = null
    var has_de_tx: Int? = null
    /**
     * Reuses ChatGroupPageRefreshBean's HbTxTask shape, so both answers describe the withdraw task
     * the same way.
     */
    var hb_tx_task: ChatGroupPageRefreshBean.HbTxTask? = null
    var pageActionType: Int? = null
    var list: List<ChatGroupMessageBean>? = null
    var pullMoreAddPosition: Int? = null
    var finish: Boolean? = null
    var cpad_switch_mrscjrhbqym: Int? = null
    var appear_ad_msg_num: Int? = null
    var static_oper_time: Int? = null
    var ad_msg_rate: Int? = null
    var cpad_switch_reward_run_view: Int? = null
}

/** The user's money and tasks. */
class ChatGroupPageRefreshBean {
    var user_money: String? = null
    /**
     * Starts as an empty EwTxTask rather than null, so a reader sees null counts instead of a null
     * task until a value is set.
     */
    var ew_tx_task: EwTxTask? = EwTxTask()
    var hb_tx_task: HbTxTask? = null

    /** The lucky draw: videos needed and watched, draws left today, has_de_tx 1 once done for good. */
    class EwTxTask {
        var sy_dk_num: Int? = null
        var user_video_num: Int? = null
        var video_num: Int? = null
        var has_de_tx: Int? = null
    }

    /** The withdraw: envelopes to take first, and taken. */
    class HbTxTask {
        var total_num: Int? = null
        var lq_num: Int? = null
    }
}

/**
 * Carries only a list of messages; a null list means none was given.
 */
class ChatGroupFeedMessageBean {
    var list: List<ChatGroupMessageBean>? = null
}

class ChatGroupRandomMessageBean {
    var list: List<ChatGroupMessageBean>? = null
}

/** The spell-speed group's next envelope; finish when none are left. */
class ChatGroupGetNextRedBean {
    var finish: Boolean? = null
    var list: List<ChatGroupMessageBean>? = null
}

/** The answers to a message I sent. */
class ChatGroupMessageBackBean {
    var list: List<ChatGroupMessageBean>? = null
}

class ChatGroupNewerRedExpireBean {
    var is_expire: Boolean? = null
}
