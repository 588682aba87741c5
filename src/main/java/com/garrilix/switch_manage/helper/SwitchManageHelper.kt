/*
 * Lets a lifecycle owner react when the step switch preference is written. Each call on the single
 * shared instance registers its own SharedPreferences listener that filters on KEY_STEP_SWITCH. A
 * lifecycle observer unregisters that same listener on ON_DESTROY, so each registration lasts
 * exactly as long as its owner.
 */
package com.garrilix.switch_manage.helper

import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.SpUtil

/** Watches the step-counting switch ("手机计步") that the step page follows. */
class SwitchManageHelper private constructor() {

    /** onChange runs each time the switch is set, until owner is destroyed. */
    fun observeSwitchChange(owner: LifecycleOwner, onChange: () -> Unit) {
        // Fires for a change to any key in SpUtil.prefs, and only KEY_STEP_SWITCH is passed on to
        // onChange.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_STEP_SWITCH) onChange()
        }
        SpUtil.prefs.registerOnSharedPreferenceChangeListener(listener)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) SpUtil.prefs.unregisterOnSharedPreferenceChangeListener(listener)
        })
    }

    companion object {
        const val KEY_STEP_SWITCH = "手机计步"
        private val instance = SwitchManageHelper()

        fun getInstance() = instance
    }
}
