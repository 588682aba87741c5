/*
 * Schedules and removes recurring sign-in reminders in the device calendar, working off the main
 * thread with RxJava. requestRemindEvents is the entry point: it checks both calendar permissions,
 * then on a background thread calls addRemindEvents or removeRemindEvents. Both of those first
 * delete events found under the two reminder titles, so the titles act as the keys for lookup and
 * deletion. The result goes back through the callback set by setCallBack, or through an EventBus
 * post after removal, or as a toast.
 */
package com.garrilix.walk.utils.calendarutil

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.garrilix.common.bean.SignCalendarRemindEvent
import com.garrilix.common.helper.ToastHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import unnamed.DateFormatUtil
import unnamed.PayTextUtil

class SignRemindCalendarUtil {


    companion object {
        /**
         * Built once, when the companion is first loaded, from PayTextUtil values. This is used as
         * an event title for lookup and deletion, so a change to the text stops the old events
         * from matching.
         */
        val loginRewardText = "【祥龙计步】🧧可以登录" + PayTextUtil.getReminderText() + "啦~最高5" + PayTextUtil.getPointsSuffix() + "，看你能提多少"
        private val expireRemindText = "您有" + PayTextUtil.getPendingCount() + "未" + PayTextUtil.getReminderText() + "，将在24时失效！赶快点击链接进入App" + PayTextUtil.getReminderText() + " https://walk-app.example/index.html"

        val expireWarningText = "【祥龙计步】⚠️紧急提醒，您有" + PayTextUtil.getPendingCount() + "未" + PayTextUtil.getReminderText() + "，将在24时失效！"
        private val expireLinkText = "您有" + PayTextUtil.getPendingCount() + "未" + PayTextUtil.getReminderText() + "，将在24时失效！赶快点击链接进入App" + PayTextUtil.getReminderText() + " https://walk-app.example/index.html"

        /**
         * Takes a zero-based month, as Calendar.MONTH expects, so callers pass the calendar month
         * minus one. Second and millisecond are set to zero so the reminder lands exactly on the
         * given minute.
         */
        fun getTimeMillis(
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            min: Int
        ): Long {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, min)

            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            return calendar.timeInMillis
        }


        /**
         * True only when neither reminder title is found in the calendar.
         */
        fun isRemindAbsent(mContext: Context): Boolean {
            return !CalendarHelper.hasRemindTitle(mContext.applicationContext, loginRewardText) &&
                !CalendarHelper.hasRemindTitle(mContext.applicationContext, expireWarningText)
        }

    }

    /**
     * A no-op until setCallBack is called. It is invoked with 1 after reminders are written and
     * verified, and with 0 when calendar permissions are missing.
     */
    private var callBack: (Int) -> Unit = {}



    @SuppressLint("CheckResult")
    private fun addRemindEvents(context: Context) {

        // Existing events under both titles are deleted first, so turning reminders on again
        // replaces them instead of adding duplicates.
        Observable.create<Boolean> { e ->
            CalendarHelper.deleteRemindByTitle(context, loginRewardText)
            CalendarHelper.deleteRemindByTitle(context, expireWarningText)

            val currentTimeMillis = System.currentTimeMillis()
            val dateNow = DateFormatUtil.formatDate(currentTimeMillis, "yyyyMMdd")
            var insertDateStr: String? = null

            // Day numbers may run past the month end; the lenient Calendar rolls them over
            val days = Array(7) { i ->
                insertDateStr = (Integer.valueOf(dateNow) + (i)).toString()
                insertDateStr
            }
            // Index 0 is today, which gives seven days with two events each. The morning event is
            // still inserted if 9:30 has already passed today.
            for (i in days.indices) {
                val currentDate = days[i]
                // For example, a date number ending in 30 plus 5 gives the substring "35" for the
                // day, and Calendar moves it into the next month.
                val morningReminderMillis = getTimeMillis(
                    currentDate!!.substring(0, 4).toInt(),
                    currentDate.substring(4, 6).toInt() - 1,
                    currentDate.substring(6, 8).toInt(),
                    9,
                    30
                )
                val nightReminderMillis = getTimeMillis(
                    currentDate.substring(0, 4).toInt(),
                    currentDate.substring(4, 6).toInt() - 1,
                    currentDate.substring(6, 8).toInt(),
                    20,
                    30
                )
                CalendarHelper.insertRemind(
                    context,
                    loginRewardText,
                    expireRemindText,
                    morningReminderMillis,
                    0
                )
                CalendarHelper.insertRemind(
                    context,
                    expireWarningText,
                    expireLinkText,
                    nightReminderMillis,
                    0
                )
            }
            // Success requires both title and description pairs to be found after insertion.
            // Otherwise the user is shown the permission hint.
            val hasRemind = CalendarHelper.hasRemindEvent(context.applicationContext,loginRewardText, expireRemindText)
            e.onNext(hasRemind &&
                CalendarHelper.hasRemindEvent(context.applicationContext,expireWarningText, expireLinkText))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { saveResult ->
                if (saveResult) {

                    callBack.invoke(1)
                } else {

                    showPermissionHint(context)
                }
            }
    }

    private fun showPermissionHint(context: Context) {
        ToastHelper.showToast("请前往设置打开日历权限，否则将无法设置签到" + PayTextUtil.getReminderText() + "提醒。")
    }

    @SuppressLint("CheckResult")
    private fun removeRemindEvents(context: Context?) {
        if(context == null) return
        // Emits true only if the calendar is not blocked and the morning title is no longer found.
        // The evening title is not rechecked.
        Observable.create<Boolean> { e ->

            CalendarHelper.deleteRemindByTitle(context, loginRewardText)
            CalendarHelper.deleteRemindByTitle(context, expireWarningText)
            e.onNext(!CalendarHelper.isCalendarBlocked(context.applicationContext) &&
                !CalendarHelper.hasRemindTitle(context.applicationContext, loginRewardText))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { removed ->
                if (removed) {
                    EventBus.getDefault().post(SignCalendarRemindEvent(false))
                } else {
                    showPermissionHint(context)
                }

            }
    }



    fun setCallBack(callBack: (Int) -> Unit) {
        this.callBack = callBack
    }

    @SuppressLint("CheckResult")
    fun requestRemindEvents(mContext: Activity, turnOn: Boolean) {
        // Any RuntimeException from the permission check ends the call without invoking the
        // callback.
        val grantResults = try {
            val writeResult =
                ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_CALENDAR)
            val readResult =
                ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALENDAR)
            arrayOf(writeResult , readResult)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            return
        }
        // True only when both WRITE_CALENDAR and READ_CALENDAR are granted.
        val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // The calendar-blocked check runs on the io thread. addRemindEvents and removeRemindEvents
        // then start their own Observables from there.
        if (allGranted) {
            Observable.create<Boolean> { e ->
                if (turnOn) {
                    if (!CalendarHelper.isCalendarBlocked(mContext)) {
                        addRemindEvents(mContext)
                        e.onNext(true)
                    } else {
                        e.onNext(false)
                    }
                } else {

                    if (!CalendarHelper.isCalendarBlocked(mContext)) {
                        removeRemindEvents(mContext)
                        e.onNext(true)
                    } else {
                        e.onNext(false)
                    }

                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { calendarUsable ->
                    if (!calendarUsable) {
                        showPermissionHint(mContext)
                    }
                }
        }else{
            // With missing permissions, nothing is written. The caller is told through the
            // callback with 0.
            callBack.invoke(0)
        }
    }
}
