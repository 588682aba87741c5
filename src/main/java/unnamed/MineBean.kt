/*
 * Holds the parsed user fields, all nullable or defaulted, plus the setting rows, which start as
 * an empty list.
 */
package unnamed

/** The backend's "my info" answer: the user and the rows of the settings screen. */
class MineBean(
    val id: String? = null,
    val name: String? = null,
    val avatar: String? = null,
    val money: String? = null,
    val vip: Boolean = false,
    val setting_list: MutableList<SettingItem> = mutableListOf(),
) {
    /**
     * Serializable, so rows can travel in an Intent or Bundle.
     */
    class SettingItem(val title: String? = null, val url: String? = null) : java.io.Serializable
}
