// Stand-in for the backend's chat group calls (chat/*): groups 1-3 with their members, message
// history and red envelopes, the user's money and tasks, feed ads, replies, the nine-cell draw
// and withdrawals. Every answer is computed from the state below and the request; a run may set
// the state's vars (page switches, counts, envelope expiry) before or during a run.
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Random

class ChatState(private val user: User) {
    /** A chat message: type 1 red envelope, 2 a member's text, 3 the user's text, 4 a feed ad. */
    data class Msg(val id: Long, val type: Int, val name: String?, val touxiang: String?, val msg: String,
                   val hongbao_id: String? = null, val hb_type: Int? = null,
                   val expire: Long? = null, val ad_status: Int? = null)

    /** A red envelope of count shares; members take shares over time, all of them once it expires. */
    class Envelope(val id: String, val group: Int, val hbType: Int, val total: BigDecimal, val count: Int, lifeSeconds: Int) {
        val createdAt = System.currentTimeMillis()
        var expireAt = createdAt + lifeSeconds * 1000L
        val takes = ArrayList<Pair<String, BigDecimal>>()
        var userTook = false
        fun expired() = System.currentTimeMillis() >= expireAt
        fun secondsLeft() = ((expireAt - System.currentTimeMillis() + 999) / 1000).coerceAtLeast(0)
        fun open() = !userTook && !expired() && takes.size < count
    }

    class Group(val type: Int, val members: List<String>) {
        val history = ArrayList<Msg>()
        var randoms = 0
    }

    val random = Random()
    var adMsgRate = 5
    var appearAdMsgNum = 3
    var staticOperTime = 3
    var enterAdSwitch = 1
    var rewardRunView = 3
    /** Draw task: videos needed per draw, videos watched, draws left today, 1 once it is done for good. */
    var videoNum = 3
    var videos = 0
    var drawsLeft = 3
    var hasDeTx = 0
    /** Withdraw task: envelopes to take before a withdraw, envelopes taken since the last one. */
    var withdrawTotal = 3
    var taken = 0
    /** Small (ad) envelopes taken. */
    var xehbNum = 0
    /** Every redEvery-th random message of groups 1 and 2 is a new envelope. */
    var redEvery = 4
    var redLifeSeconds = 30
    var spellLifeSeconds = 10
    /** Envelopes group 3 still releases. */
    var spellLeft = 3
    var newerRedType = 3
    var newerLifeSeconds = 60
    var newer: Envelope? = null
    val boundPayTypes = HashSet<Int>()
    val envelopes = LinkedHashMap<String, Envelope>()
    private var seq = 0L
    private var adIndex = 0
    private val prizes = listOf("0.10", "0.20", "0.50", "1.00", "0.30", "0.80", "2.00", "0.05").map(::BigDecimal)
    private val phrases = listOf("早上好，今天也要加油", "刚走完一万步，腿有点酸", "有人一起晨跑吗？", "今天天气真不错",
        "这个群好热闹", "记得多喝水", "周末去爬山吧", "我又瘦了一斤", "坚持就是胜利", "晚饭后散步最舒服")
    val replies = listOf("说得好！", "同意", "哈哈，一起加油", "欢迎欢迎", "有道理")
    private val ads = listOf("健步鞋限时特惠" to "轻便透气，走一天也不累", "运动手环" to "心率步数随时看",
        "蛋白粉" to "运动后补充能量")
    val groups = mapOf(1 to 168, 2 to 300, 3 to 500).mapValues { (type, size) ->
        Group(type, (1..size).map { "${"阿小老"[it % 3]}${"赵钱孙李周吴郑王冯陈"[it % 10]}$it" })
    }

    init {
        for (g in groups.values) {
            repeat(10) { g.history += text(g) }
            g.history += userMsg("大家好，我是新来的")
            repeat(2) { g.history += text(g) }
            g.history += ad()
            g.history += text(g)
            g.history += when (g.type) {
                1 -> newRed(g, 1, "8.88", 10, redLifeSeconds)
                2 -> newRed(g, 2, "0.88", 5, redLifeSeconds)
                else -> newRed(g, 1, "5.00", 8, spellLifeSeconds)
            }
        }
    }

    private fun msg(type: Int, name: String?, text: String) =
        Msg(++seq, type, name, "https://img.example/avatar/${name.hashCode()}.png", text)

    fun text(g: Group) = msg(2, g.members[random.nextInt(g.members.size)], phrases[g.history.size % phrases.size])

    fun userMsg(text: String) = msg(3, user.name ?: "我", text)

    fun ad() = ads[adIndex++ % ads.size].let { msg(4, it.first, it.second) }

    fun newRed(g: Group, hbType: Int, total: String, count: Int, lifeSeconds: Int): Msg {
        val e = Envelope("hb${seq + 1}", g.type, hbType, BigDecimal(total), count, lifeSeconds)
        envelopes[e.id] = e
        return msg(1, "群主", if (hbType >= 3) "新人专享" else "恭喜发财，大吉大利").copy(hongbao_id = e.id, hb_type = hbType)
    }

    /** A message as sent: an envelope carries its seconds left and, for ad envelopes, whether an ad comes first. */
    fun out(m: Msg) = envelopes[m.hongbao_id]?.let { e ->
        m.copy(expire = e.secondsLeft(), ad_status = if (e.hbType == 2) (if (user.vip) 0 else 1) else null)
    } ?: m

    fun openEnvelopes(g: Group) = envelopes.values.filter { it.group == g.type && it.hbType <= 2 && it.open() }

    fun ewTask() = mapOf("sy_dk_num" to drawsLeft, "user_video_num" to videos, "video_num" to videoNum, "has_de_tx" to hasDeTx)

    fun hbTask() = mapOf("total_num" to withdrawTotal, "lq_num" to taken)

    /** Members take shares (one more each two seconds, all once expired), then the user draws one. */
    fun take(g: Group, e: Envelope): Map<String, Any?> {
        if (e.userTook) throw ApiError(1004, "已经打开过了")
        val due = if (e.expired()) e.count else minOf(e.count - 1, 1 + ((System.currentTimeMillis() - e.createdAt) / 2000).toInt())
        for (name in g.members.shuffled(random)) {
            if (e.takes.size >= due) break
            if (e.takes.none { it.first == name }) e.takes += name to draw(e)
        }
        if (e.expired() && (e.hbType >= 3 || g.type == 3)) throw ApiError(1005, "已过期")
        if (e.takes.size >= e.count) throw ApiError(1006, "已领完")
        val amount = draw(e)
        e.takes += (user.name ?: "我") to amount
        e.userTook = true
        user.money = user.money.add(amount)
        taken++
        if (e.hbType == 2) { xehbNum++; videos++ }
        return mapOf("group_type" to g.type, "hongbao_money" to amount.toPlainString(), "xehb_num" to xehbNum.toString(),
            "is_newer_red" to (e.hbType >= 3),
            "list" to e.takes.map { mapOf("nickname" to it.first, "money" to it.second.toPlainString()) })
    }

    /** A random share of what is left: the last share takes all, others up to twice the mean. */
    private fun draw(e: Envelope): BigDecimal {
        val left = e.total.subtract(e.takes.fold(BigDecimal.ZERO) { sum, t -> sum.add(t.second) })
        val shares = e.count - e.takes.size
        if (shares <= 1) return left
        val max = left.multiply(BigDecimal(2)).divide(BigDecimal(shares), 2, RoundingMode.DOWN)
        return max.multiply(BigDecimal(random.nextDouble())).setScale(2, RoundingMode.DOWN).max(BigDecimal("0.01"))
    }

    fun drawPrize(): Map<String, Any> {
        if (drawsLeft <= 0) throw ApiError(1007, "今日次数已用完")
        if (videos < videoNum) throw ApiError(1008, "还需观看${videoNum - videos}个视频")
        val index = random.nextInt(prizes.size)
        drawsLeft--
        videos -= videoNum
        user.money = user.money.add(prizes[index])
        return mapOf("index" to index, "money" to prizes[index].toPlainString())
    }

    companion object {
        const val NOT_BOUND = 1010
    }
}

fun BackendServer.chatRoutes() {
    fun group(p: Map<String, String>) = chat.groups[p["group_type"]?.toIntOrNull()] ?: throw ApiError(1001, "没有这个群")
    route("chat/page") { p ->
        val g = group(p)
        if (g.type == 1 && chat.newer == null) {
            g.history += chat.newRed(g, chat.newerRedType, "1.00", 1, chat.newerLifeSeconds)
            chat.newer = chat.envelopes.values.last()
        }
        val before = p["before"]?.toLongOrNull() ?: Long.MAX_VALUE
        mapOf("people_num" to g.members.size, "user_money" to user.money.toPlainString(), "hb_tx_task" to chat.hbTask(),
            "pageActionType" to (p["request_type"]?.toIntOrNull() ?: 1), "pullMoreAddPosition" to 1,
            "list" to g.history.filter { it.id < before }.takeLast(10).map(chat::out),
            "finish" to (g.type == 3 && chat.spellLeft <= 0 && chat.openEnvelopes(g).isEmpty()),
            "cpad_switch_mrscjrhbqym" to chat.enterAdSwitch, "appear_ad_msg_num" to chat.appearAdMsgNum,
            "static_oper_time" to chat.staticOperTime, "ad_msg_rate" to chat.adMsgRate,
            "cpad_switch_reward_run_view" to chat.rewardRunView) + chat.ewTask()
    }
    route("chat/refresh") {
        mapOf("user_money" to user.money.toPlainString(), "ew_tx_task" to chat.ewTask(), "hb_tx_task" to chat.hbTask())
    }
    route("chat/random") { p ->
        val g = group(p)
        g.randoms++
        val red = p["request_type"] == "0" && g.type != 3 && g.randoms % chat.redEvery == 0
        val m = if (!red) chat.text(g) else if (g.type == 2 && g.randoms / chat.redEvery % 2 == 1)
            chat.newRed(g, 2, "0.88", 5, chat.redLifeSeconds) else chat.newRed(g, 1, "8.88", 10, chat.redLifeSeconds)
        g.history += m
        mapOf("list" to listOf(chat.out(m)))
    }
    route("chat/feed") { p -> chat.ad().also { group(p).history += it }.let { mapOf("list" to listOf(it)) } }
    route("chat/send") { p ->
        val g = group(p)
        val text = p["content"]?.trim().orEmpty()
        if (text.isEmpty()) throw ApiError(1002, "内容为空")
        g.history += chat.userMsg(text)
        val reply = chat.text(g).let { it.copy(msg = "@${user.name ?: "我"} ${chat.replies[text.length % chat.replies.size]}") }
        g.history += reply
        mapOf("list" to listOf(reply))
    }
    route("chat/red_expire") { p -> mapOf("expire" to (chat.openEnvelopes(group(p)).maxOfOrNull { it.secondsLeft() } ?: 0)) }
    route("chat/take") { p ->
        val g = group(p)
        chat.take(g, chat.envelopes[p["hongbao_id"]]?.takeIf { it.group == g.type } ?: throw ApiError(1003, "已失效"))
    }
    route("chat/newer_check") { mapOf("is_expire" to (chat.newer?.open() != true)) }
    route("chat/newer_take") { chat.take(chat.groups.getValue(1), chat.newer ?: throw ApiError(1003, "已失效")) }
    route("chat/next_red") { p ->
        val g = group(p)
        when {
            chat.openEnvelopes(g).isNotEmpty() -> mapOf("list" to emptyList<Any>())
            chat.spellLeft <= 0 -> mapOf("finish" to true)
            else -> {
                chat.spellLeft--
                val m = chat.newRed(g, 1, "5.00", 8, chat.spellLifeSeconds)
                g.history += m
                mapOf("list" to listOf(chat.out(m)))
            }
        }
    }
    route("chat/draw") { chat.drawPrize() }
    route("chat/bind_pay") { p -> chat.boundPayTypes.add(p["pay_type"]?.toIntOrNull() ?: 0) }
    route("chat/withdraw") { p ->
        when {
            p["pay_type"]?.toIntOrNull() !in chat.boundPayTypes -> throw ApiError(ChatState.NOT_BOUND, "账号未绑定")
            chat.taken < chat.withdrawTotal -> throw ApiError(1011, "还需打开${chat.withdrawTotal - chat.taken}个")
            user.money.signum() <= 0 -> throw ApiError(1012, "余额不足")
        }
        val money = user.money.toPlainString()
        user.money = BigDecimal("0.00")
        chat.taken = 0
        mapOf("money" to money)
    }
}
