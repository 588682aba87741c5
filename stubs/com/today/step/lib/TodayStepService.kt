// Stand-in for the TodayStepCounter library (com.today.step.lib): a bound service that counts the
// step sensor's events (one per step) per day and answers through ISportStepInterface.
package com.today.step.lib

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TodayStepService : Service(), SensorEventListener {
    private val sensorManager get() = getSystemService(SENSOR_SERVICE) as SensorManager

    private val binder = object : ISportStepInterface.Stub() {
        override fun getCurrentTimeSportStep() = TodayStepManager.steps(TodayStepManager.day(System.currentTimeMillis()))

        override fun getTodaySportStepArrayByStartDateAndDays(startDate: String, days: Int): String {
            val date = Calendar.getInstance().apply { time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate)!! }
            val list = JSONArray()
            repeat(days) {
                val day = TodayStepManager.day(date.timeInMillis)
                list.put(JSONObject().put("date", day).put("step", TodayStepManager.steps(day)))
                date.add(Calendar.DAY_OF_MONTH, 1)
            }
            return list.toString()
        }
    }

    override fun onCreate() {
        super.onCreate()
        TodayStepManager.init(application)
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onBind(intent: Intent?) = binder

    override fun onSensorChanged(event: SensorEvent) = TodayStepManager.addStep(TodayStepManager.day(System.currentTimeMillis()))

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        super.onDestroy()
    }
}
