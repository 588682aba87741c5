// Stand-in for the sign-in services: the account sign-in and the Alipay authorisation. Both answer
// with what a run sets: signed in, and the authorisation granted, by default.
package signin

import android.app.Activity
import android.os.Handler

object SignIn {
    var signedIn = true

    /** The Alipay authorisation's refusal message; null grants it. */
    var alipayRefusal: String? = null

    /** Asks Alipay to authorise this app; the answer comes back on the main thread. */
    fun authorizeAlipay(activity: Activity, onResult: (granted: Boolean, msg: String?) -> Unit) {
        val refusal = alipayRefusal
        Handler(activity.mainLooper).post { onResult(refusal == null, refusal) }
    }
}
