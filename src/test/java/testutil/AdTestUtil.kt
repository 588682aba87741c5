/*
 * Finds ads on screen by the text of their label and presses their one button, matching the layout
 * MediationAd.display builds: a TextView label followed by a Button in one LinearLayout. closeAd
 * relies on that order, taking child 1 of the label's parent as the button. resetClicks empties
 * ClickUtils's private lastClicks map by reflection.
 */
package testutil

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import unnamed.ClickUtils

/** The TextView under this view whose text starts with prefix, or null. */
fun View.findText(prefix: String): TextView? = when {
    this is TextView && text.startsWith(prefix) -> this
    // Depth first; the first matching descendant wins.
    this is ViewGroup -> children.firstNotNullOfOrNull { it.findText(prefix) }
    else -> null
}

/** Whether an ad whose label starts with label is on the activity's screen. */
fun Activity.adShown(label: String) = window.decorView.findText(label) != null

/** Clicks the one button (skip or close) of the ad on screen whose label starts with label. */
fun Activity.closeAd(label: String) = (window.decorView.findText(label)!!.parent as ViewGroup).getChildAt(1).performClick()

/** Lets ClickUtils take the next click: its record outlives a test, Robolectric's clock does not. */
fun resetClicks() = (ClickUtils::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }
    .get(ClickUtils) as HashMap<*, *>).clear()
