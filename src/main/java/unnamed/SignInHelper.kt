/*
 * Asks SignIn to authorise the activity with Alipay and turns its granted flag into one of two
 * callback methods; LoginChecker reports SignIn's signed-in state.
 */
package unnamed

import android.app.Activity
import signin.SignIn

/** What the Alipay authorisation answers. */
interface AlipayAuthCallback {
    fun onAlipaySuccess()
    fun onAuthFail(msg: String?)
}

/** Signs the user in with Alipay: asks Alipay to authorise this app and tells the callback. */
class SignInHelper(private val activity: Activity, private val callback: AlipayAuthCallback) {
    fun startAlipaySignIn() = SignIn.authorizeAlipay(activity) { granted, msg ->
        if (granted) callback.onAlipaySuccess() else callback.onAuthFail(msg)
    }
}

object LoginChecker {
    fun isLoggedIn() = SignIn.signedIn
}
