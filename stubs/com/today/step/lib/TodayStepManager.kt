// Stand-in for the TodayStepCounter library (com.today.step.lib): its entry point, here the
// per-day store of counted steps that TodayStepService fills.
package com.today.step.lib

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TodayStepManager {
    private lateinit var store: SharedPreferences

    fun init(application: Application) {
        store = application.getSharedPreferences("today_step", Context.MODE_PRIVATE)
    }

    fun day(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))

    fun steps(day: String) = store.getInt(day, 0)

    fun addStep(day: String) = store.edit().putInt(day, steps(day) + 1).apply()
}
