/*
 * Holds the app-wide config that AppConfigManager fetches by posting to the "config" endpoint. The
 * bean's fields carry the answer's key names, with SerializedName where the Kotlin name differs.
 * The manager keeps one current bean, which starts with defaults and is swapped whole for the new
 * object on a successful non-null answer. Readers see the new values on their next read of config.
 */
package unnamed

import com.garrilix.common.network.HttpClient
import com.garrilix.common.network.NetworkResult
import com.google.gson.annotations.SerializedName

/**
 * The app's config (ad switches, amounts), as the backend's "config" answer holds it. A switch
 * at 0 turns its ad off.
 */
class AppConfigBean {
    class UserData {
        var isNew: Int? = null
    }

    var userData: UserData? = null
    var adQbspSwitch: Int? = null
    /**
     * The Kotlin property name differs from the key, so SerializedName maps use_mix_ad onto it.
     */
    @SerializedName("use_mix_ad")
    var isUse_mix_ad: Boolean = false
    var rewardGoldAdSwitch: Int? = null
    var rta_money: String? = null
    @SerializedName("is_show_zfb_sign_in")
    var isIs_show_zfb_sign_in: Boolean = false
    var rta_is_tx: Boolean = false
    var is_close_all_ad: Boolean = false
    var is_view_nuser_red: String? = null
    var ad_xrhbqccp: Int? = null
    var ad_ggxrhbhc0sjl: Int? = null
    var ad_lxrhbjlorqdjlorksptxc0sjl: Int? = null
    var ad_bsjlc0sjl: Int? = null
    var ad_djwxhbiconc0sjl: Int? = null
    var ad_mxcgbjltcccp: Int? = null
    var ad_ggqdjltchc0sjl: Int? = null
    var xehb_ad_cp_rate: String = ""
}

object AppConfigManager {
    /**
     * Replaced as a whole object on each successful refresh.
     */
    var config = AppConfigBean()

    /** Fetches the config from the backend; onDone runs on the main thread either way. */
    fun refresh(onDone: () -> Unit = {}) {
        HttpClient.post("config", emptyMap(), object : NetworkResult.Callback<AppConfigBean> {
            override fun onSuccess(data: AppConfigBean?, code: Int, msg: String?) {
                // A failed or null answer keeps the previous config, including the starting
                // defaults.
                if (data != null) config = data
                onDone()
            }

            override fun onFail(flag: Boolean, errorCode: Int, msg: String?) = onDone()
        })
    }
}
