/*
 * Defines the shapes of withdraw-related data. Every var field is nullable or has a default, so an
 * absent value reads as null, an empty string, or 0.
 */
package com.garrilix.common.bean

/** Asks a popup for a bottom ad: whether to show one, its scene, and its slot ("" for the banner slot). */
class BottomADParam(val show: Boolean, val position: String, val codeId: String)

/** The extra-withdraw video task: videos watched, videos needed, and how many remain. */
class EwjlBean {
    var finishNum: Int? = null
    var needNum: Int? = null
    var remain_num: Int? = null
}

class WithdrawExtraVideoInfo {
    var data: List<EwjlBean>? = null
}

/** A withdrawal's answer: the amount paid out and the balance left. */
class WithdrawCoinBean {
    /**
     * Kept as text. WithdrawBaseViewModel puts it into its success toast as is.
     */
    var money: String? = null
    var balance: String? = null
}

/** One row of the video progress list; status 0 not yet, 1 current, 2 done. */
class WithdrawExtraProgressBean {
    var text: String = ""
    var status: Int = 0
}
