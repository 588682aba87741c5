/*
 * Builds the draw dialog in code as a three-column grid of nine TextViews kept in cells. A tap on
 * the centre posts chat/draw. The answer's index picks the prize cell through RING, and spin
 * lights the ring cell by cell until it rests there; after that the centre becomes a close button.
 */
package com.garrilix.group.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpClient
import unnamed.KeyWordsUtils
import unnamed.ResultWrapper
import unnamed.ScreenUtil

/**
 * The nine-cell lucky draw: the centre cell starts it, the backend decides the prize, and the light
 * runs round the eight outer cells to stop on it. Closing it runs the listener.
 */
class NineLotteryFragment : DialogFragment() {
    private var listener: (() -> Unit)? = null
    private val cells = ArrayList<TextView>()

    private class DrawResult(val index: Int = 0, val money: String? = null)

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun show(manager: FragmentManager) = show(manager, "NineLotteryFragment")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val size = ScreenUtil.dp2px(requireContext(), 80f)
        // onCreateView can run again for the same fragment, and clearing keeps cells[0] to
        // cells[8] matching the new grid's children.
        cells.clear()
        return GridLayout(requireContext()).apply {
            columnCount = 3
            // With three columns, index 4 is the middle of the middle row.
            repeat(9) {
                cells += TextView(context).apply {
                    text = if (it == 4) KeyWordsUtils.dailyChance() else "?"
                    gravity = Gravity.CENTER
                    setBackgroundColor(OFF)
                    layoutParams = GridLayout.LayoutParams().apply {
                        width = size
                        height = size
                        setMargins(4, 4, 4, 4)
                    }
                }
                addView(cells[it])
            }
            cells[4].setOnClickListener { draw() }
        }
    }

    private fun draw() {
        // Stays disabled until the spin ends, so a second tap cannot post another draw.
        cells[4].isEnabled = false
        HttpClient.post<DrawResult>("chat/draw", emptyMap(), ResultWrapper({ spin(it) }) { _, msg ->
            msg?.let { ToastHelper.show(it) }
            // Dismissing on failure also runs the listener, through onDismiss.
            dismissAllowingStateLoss()
        })
    }

    /** Two rounds, then on to the prize cell, a step each 80 ms. */
    private fun spin(result: DrawResult) {
        // index is a position in RING, not in cells. For index 3, steps is 19, so twenty frames
        // run from 0 to 1520 ms. The last frame lights RING[19 % 8], which is RING[3], cell 5, the
        // prize cell. The 16 is two full rounds of 8.
        val steps = 16 + result.index
        for (step in 0..steps) cells[4].postDelayed({
            cells.forEach { it.setBackgroundColor(OFF) }
            cells[RING[step % 8]].setBackgroundColor(ON)
            if (step == steps) {
                cells[RING[result.index]].text = result.money
                cells[4].text = "关闭"
                cells[4].setOnClickListener { dismissAllowingStateLoss() }
                cells[4].isEnabled = true
            }
        }, step * 80L)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.invoke()
    }

    companion object {
        /**
         * The outer cells in clockwise order from the top left: the top row 0, 1, 2, then 5, 8, 7,
         * 6 and 3; the centre, 4, is left out.
         */
        private val RING = intArrayOf(0, 1, 2, 5, 8, 7, 6, 3)
        private const val OFF = Color.WHITE
        private val ON = Color.parseColor("#FFC107")

        fun newInstance() = NineLotteryFragment()
    }
}
