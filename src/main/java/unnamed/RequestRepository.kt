/*
 * Each method posts to one backend path through HttpClient and hands the answer to a
 * ResultWrapper; 注销账号 and getMineInfo send no parameters.
 */
package unnamed

import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.network.HttpClient

/** The settings screen's backend calls, for the signed-in user. */
class RequestRepository {
    /** Deletes the account; the answer is the user's id and account state. */
    fun 注销账号(callback: ResultWrapper<Any>) {
        HttpClient.post("user/destroy", emptyMap(), callback)
    }

    fun getMineInfo(callback: ResultWrapper<MineBean>) {
        HttpClient.post("user/mine", emptyMap(), callback)
    }

    /** type is the platform the backend keeps versions for ("3" from the app). */
    fun checkNewVersion(versionCode: String, type: String, callback: ResultWrapper<UpdateInfoBean>) {
        // The version goes as text; in the tests the backend answers has_new when its latest code
        // for that type is above it.
        HttpClient.post("app/version", mapOf("version_code" to versionCode, "type" to type), callback)
    }
}
