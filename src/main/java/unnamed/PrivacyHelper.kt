/*
 * Keeps consent as a boolean in SpUtil, false by default so a fresh install sees the notice. The
 * notice cannot be cancelled by back or outside taps; only its buttons close it, one storing true
 * and the other finishing every activity of the task.
 */
package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * The privacy notice and the user's consent to it, kept under KEY_AGREED.
 */
object PrivacyHelper {
    const val KEY_AGREED = "privacy_agreed"

    fun isAgreed() = SpUtil.getBoolean(KEY_AGREED, false)

    /** Shows the notice; agreeing keeps the consent, declining leaves the app. */
    fun show(activity: Activity): AlertDialog = AlertDialog.Builder(activity)
        .setTitle("隐私政策")
        .setMessage("请阅读并同意《用户协议》和《隐私政策》后使用本应用。")
        .setCancelable(false)
        .setPositiveButton("同意") { _, _ -> SpUtil.putBoolean(KEY_AGREED, true) }
        .setNegativeButton("不同意") { _, _ -> activity.finishAffinity() }
        .show()

    /** At start: the notice shows until the user has agreed. */
    fun setup(activity: Activity) {
        // Once agreed, later starts skip the dialog until revoke stores false again.
        if (!isAgreed()) show(activity)
    }

    /** Withdraws the consent; the notice shows again at the next start. */
    fun revoke() = SpUtil.putBoolean(KEY_AGREED, false)
}
