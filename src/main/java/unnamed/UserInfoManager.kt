/*
 * One shared instance holds the user's name, avatar and VIP flag; refresh fills them
 * asynchronously, and until an answer arrives, or if the request fails, the old values stay.
 */
package unnamed

/**
 * The signed-in user as the app knows it.
 */
class UserInfoManager private constructor() {
    var name: String? = null
    var avatar: String? = null
    var vip: Boolean = false

    fun isVip() = vip

    /** Fills the user from the backend's my-info answer. */
    fun refresh() = RequestRepository().getMineInfo(ResultWrapper({
        name = it.name
        avatar = it.avatar
        vip = it.vip
    }))

    companion object {
        private val INSTANCE = UserInfoManager()

        fun instance() = INSTANCE
    }
}
