/*
 * Builds its view in code without a layout file: a scrolling vertical list of TextViews with a
 * heading and one line per entry of WeightSelectDialog.history(). The history is read once in
 * onCreateView, so entries saved while the fragment is showing appear only when the view is
 * rebuilt.
 */
package com.garrilix.xljb.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.xljb.R
import com.garrilix.xljb.dialog.WeightSelectDialog

/** The weights saved so far, newest first. */
class ToolWeightHistoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 40, 40, 40) }
        fun line(text: String, size: Float = 15f) = list.addView(TextView(context).apply { this.text = text; textSize = size; setPadding(0, 12, 0, 12) })
        line(getString(R.string.weight_history), 18f)
        // With no history, a single placeholder line is shown instead of an empty list.
        WeightSelectDialog.history().ifEmpty { listOf(getString(R.string.weight_history_empty)) }.forEach { line(it) }
        return ScrollView(context).apply { addView(list) }
    }
}
