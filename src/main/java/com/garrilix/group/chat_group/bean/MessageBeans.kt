/*
 * Plain mutable holders for chat rows. Every field starts null, and the subclass chosen marks the
 * row's side and kind; only the red envelope row adds fields of its own.
 */
package com.garrilix.group.chat_group.bean

/** What every chat row shows: who sent it and what it says. */
open class MessageBaseBean {
    var type: Int? = null
    var group_type: Int? = null
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
}

class MessageLeftTextBean : MessageBaseBean()

class MessageRightTextBean : MessageBaseBean()

class MessageLeftADBean : MessageBaseBean()

/** hb_type 1 ordinary, 2 ad, 3 and 4 newer; hb_status 1 open, 2 taken, 3 expired, 4 invalid, 5 all claimed. */
class MessageLeftRedEnvelopeBean : MessageBaseBean() {
    var hongbao_id: String? = null
    var hb_type: Int? = null
    var hb_status: Int? = null
    var ad_status: Int? = null
    /** Seconds left. */
    var expire: Int? = null
}
