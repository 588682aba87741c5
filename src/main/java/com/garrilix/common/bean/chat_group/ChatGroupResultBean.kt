/*
 * Holds what opening an envelope returned: the group's type, whether it was a newer envelope, this
 * user's amount as text, and the list of takers.
 */
package com.garrilix.common.bean.chat_group

/** What opening a chat group red envelope gave: this user's amount and who took how much. */
class ChatGroupResultBean {
    var group_type: Int? = null
    var is_newer_red: Boolean? = null
    var hongbao_money: String? = null
    var xehb_num: String? = null
    var list: List<UserRedBean>? = null

    /** One user who took a share of the envelope. */
    class UserRedBean {
        var nickname: String? = null
        var money: String? = null
    }
}
