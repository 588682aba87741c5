// Stand-in for the backend's settings calls: the user's info (while the account exists), account
// deletion, the settings rows and the latest app version per platform.
package server

class SettingRow(val title: String, val url: String?)

class AppVersion(val version_code: Long, val version_name: String, val download_url: String, val content: String) {
    val has_new = true
}

class SettingState {
    val rows = mutableListOf(
        SettingRow("用户协议", "https://www.example.com/agreement.html"),
        SettingRow("隐私政策", "https://www.example.com/privacy.html"),
        SettingRow("清除缓存", null),
        SettingRow("注销账号", null),
        SettingRow("撤回隐私协议授权", null),
    )

    /** The latest version per platform type. */
    val latest = hashMapOf("3" to AppVersion(2, "1.1.0", "https://www.example.com/app-1.1.0.apk", "修复已知问题"))
}

fun BackendServer.settingRoutes() {
    fun existingUser() = user.takeIf { it.accountExists } ?: throw ApiError(1001, "账号不存在")
    route("user/mine") {
        val u = existingUser()
        mapOf("id" to u.id, "name" to u.name, "avatar" to u.avatar, "money" to u.money, "vip" to u.vip,
            "setting_list" to settings.rows)
    }
    route("user/destroy") {
        val u = existingUser().apply { accountExists = false }
        mapOf("id" to u.id, "account_exists" to u.accountExists)
    }
    route("app/version") { p ->
        val sent = p["version_code"]?.toLongOrNull() ?: 0
        settings.latest[p["type"]]?.takeIf { it.version_code > sent } ?: mapOf("has_new" to false)
    }
}
