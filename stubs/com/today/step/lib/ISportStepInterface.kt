// Stand-in for the TodayStepCounter library (com.today.step.lib): the step service's interface,
// AIDL-style. The service and its callers share one process, so the binder is the interface.
package com.today.step.lib

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface ISportStepInterface : IInterface {
    /** Today's steps. */
    fun getCurrentTimeSportStep(): Int

    /** A JSON array of {"date":"yyyy-MM-dd","step":n} for [days] days from [startDate] (yyyy-MM-dd). */
    fun getTodaySportStepArrayByStartDateAndDays(startDate: String, days: Int): String?

    abstract class Stub : Binder(), ISportStepInterface {
        override fun asBinder(): IBinder = this

        companion object {
            /**
             * A plain cast: AIDL's asInterface wraps remote binders in a proxy, but a remote
             * binder throws here.
             */
            fun asInterface(service: IBinder?) = service as ISportStepInterface?
        }
    }
}
