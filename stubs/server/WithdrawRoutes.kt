// Stand-in for the backend's withdraw calls: the extra-withdraw video task (videos watched and
// needed), withdrawals from the user's balance, the one-off withdrawal of the config's rta_money,
// and whether the newcomer red packet dialog has been shown.
package server

import java.math.BigDecimal

class WithdrawState {
    var videosNeeded = 5
    var videosDone = 0
    var rtaDone = false
    var newcomerDialogShown = false

    /** The coin withdraw options: type to amount. */
    val coinOptions = hashMapOf("1" to BigDecimal("0.30"), "2" to BigDecimal("1.00"))
    val withdrawals = mutableListOf<BigDecimal>()
}

fun BackendServer.withdrawRoutes() {
    val w = withdraws
    fun progress() = mapOf("finishNum" to w.videosDone, "needNum" to w.videosNeeded,
        "remain_num" to w.videosNeeded - w.videosDone)
    fun payOut(amount: BigDecimal, fromBalance: Boolean): Map<String, String> {
        if (fromBalance) {
            if (user.money < amount) throw ApiError(2003, "余额不足")
            user.money -= amount
        }
        w.withdrawals += amount
        return mapOf("money" to amount.toPlainString(), "balance" to user.money.toPlainString())
    }
    route("withdraw/extra/info") { mapOf("data" to listOf(progress())) }
    route("withdraw/extra/refresh") {
        w.videosDone = minOf(w.videosDone + 1, w.videosNeeded)
        progress()
    }
    route("withdraw") { p ->
        val amount = p["money"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw ApiError(2001, "金额不对")
        if (p["video"] == "1" && w.videosDone < w.videosNeeded) {
            throw ApiError(2004, "还需观看${w.videosNeeded - w.videosDone}个视频")
        }
        payOut(amount, true)
    }
    route("withdraw/coin") { p -> payOut(w.coinOptions[p["type"]] ?: throw ApiError(2002, "没有这个档位"), true) }
    route("withdraw/rta") {
        if (w.rtaDone) throw ApiError(2005, "已经提现过了")
        w.rtaDone = true
        payOut(BigDecimal(config["rta_money"]?.toString() ?: "1.00"), false)
    }
    route("redpacket/newcomer/check") {
        val shown = w.newcomerDialogShown
        w.newcomerDialogShown = true
        mapOf("is_shown" to shown)
    }
}
