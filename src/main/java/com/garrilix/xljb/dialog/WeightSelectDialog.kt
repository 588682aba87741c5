/*
 * A bottom popup with a NumberPicker over a fixed list of weight strings. onCreate preselects the
 * value saved under key. On confirm, it writes the chosen string back, prepends a timestamped line
 * to the history under KEY_HISTORY, dismisses, and notifies the callback; cancel only dismisses
 * and notifies. Subclasses change just the key and title, so the current and target weights keep
 * separate values but share one history.
 */
package com.garrilix.xljb.dialog

import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.xljb.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.SpUtil
import unnamed.WeightCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Picks the current weight (30 to 150 kg by 0.5). Confirm saves it under [key], notes it in the
 * history that ToolWeightHistoryFragment lists, then calls onConfirm.
 */
open class WeightSelectDialog(
    activity: AppCompatActivity,
    private val callback: WeightCallback,
    private val key: String = "体重nav",
    private val titleRes: Int = R.string.weight_current
) : BottomPopupView(activity) {

    override fun getImplLayoutId() = R.layout.dialog_weight_select

    override fun onCreate() {
        val title = context.getString(titleRes)
        popupImplView.findViewById<TextView>(R.id.tv_weight_title).text = title
        val picker = popupImplView.findViewById<NumberPicker>(R.id.np_weight)
        picker.minValue = 0
        picker.maxValue = WEIGHTS.size - 1
        picker.displayedValues = WEIGHTS
        // The saved value is parsed and reformatted so it matches a picker string exactly. For
        // example, "72" becomes "72.0" at index 84. A value off the grid, such as 72.3, gives
        // indexOf -1, which coerces to index 0 (30.0). An unparseable value falls back to 60.0.
        picker.value = WEIGHTS.indexOf(format(SpUtil.getString(key, "60").toDoubleOrNull() ?: 60.0)).coerceAtLeast(0)
        popupImplView.findViewById<TextView>(R.id.tv_weight_cancel).setOnClickListener {
            dismiss()
            callback.onCancel()
        }
        popupImplView.findViewById<TextView>(R.id.tv_weight_confirm).setOnClickListener {
            val weight = WEIGHTS[picker.value]
            SpUtil.putString(key, weight)
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
            // Newest first: the new line goes before the old ones, and take(30) drops the oldest,
            // so at most 30 entries are kept.
            SpUtil.putString(KEY_HISTORY, (listOf("$time  $title $weight kg") + history()).take(30).joinToString("\n"))
            dismiss()
            callback.onConfirm()
        }
    }

    companion object {
        /** The saved weights, newest first, one line each. */
        const val KEY_HISTORY = "体重记录"
        /**
         * 241 steps of 0.5 from 30.0 reach 30 + 240 * 0.5 = 150.0.
         */
        private val WEIGHTS = Array(241) { format(30 + it * 0.5) }

        private fun format(weight: Double) = String.format(Locale.US, "%.1f", weight)

        /**
         * Blank lines are dropped, so an empty store yields an empty list rather than one empty
         * entry.
         */
        fun history() = SpUtil.getString(KEY_HISTORY, "").lines().filter { it.isNotEmpty() }
    }
}
