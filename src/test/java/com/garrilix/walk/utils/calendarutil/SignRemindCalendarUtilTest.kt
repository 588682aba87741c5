/*
 * Drives SignRemindCalendarUtil and CalendarHelper against DeviceCalendarProvider, an in-memory
 * calendar registered anew for each test, and reads the calendar back through the activity's
 * ContentResolver to check what turning reminders on or off leaves behind. Results arrive in two
 * ways. The first is the callback given to setCallBack. The second is a SignCalendarRemindEvent on
 * the default EventBus, which onRemind collects into events once a test registers this instance.
 * Work that posts back to the main looper is awaited with waitFor, while the no-permission case is
 * checked at once, so its callback must come synchronously.
 */
package com.garrilix.walk.utils.calendarutil

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import calendar.DeviceCalendarProvider
import com.garrilix.common.bean.SignCalendarRemindEvent
import com.garrilix.walk.utils.calendarutil.SignRemindCalendarUtil.Companion.expireWarningText
import com.garrilix.walk.utils.calendarutil.SignRemindCalendarUtil.Companion.loginRewardText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.waitFor
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SignRemindCalendarUtilTest {
    /**
     * Built and resumed afresh for each test, since JUnit makes a new instance per test method;
     * the util is handed this same activity, so both query the same ContentResolver.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<SignCalendarRemindEvent>()

    @Subscribe
    fun onRemind(event: SignCalendarRemindEvent) {
        events += event
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun setUpCalendar(granted: Boolean = true) {
        // Registered per call, so a test that skips this helper has no calendar provider at all.
        Robolectric.setupContentProvider(DeviceCalendarProvider::class.java, "com.android.calendar")
        // Without the grant the shadow application reports both calendar permissions as denied,
        // which withoutPermissionsTheCallbackGetsZeroAndNothingIsWritten relies on.
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    }

    /**
     * Counts every row of a table; the !! holds because DeviceCalendarProvider always returns a
     * cursor, and use closes it.
     */
    private fun count(uri: Uri) = activity.contentResolver.query(uri, null, null, null, null)!!.use { it.count }

    /**
     * Start times come back in insertion order, since the provider keeps rows as added and ignores
     * sorting, so the assertions below also check the order in which days are written.
     */
    private fun startTimes(title: String): List<Long> =
        activity.contentResolver.query(Events.CONTENT_URI, arrayOf(Events.DTSTART), "${Events.TITLE} = ?", arrayOf(title), null)!!
            .use { c -> List(c.count) { c.moveToPosition(it); c.getLong(0) } }

    /**
     * Local time n days from today at hour:minute with zero seconds and milliseconds; adding to
     * DAY_OF_MONTH rolls into the next month, e.g. dayAt(1, 9, 30) on the 31st gives 09:30 on the
     * 1st.
     */
    private fun dayAt(daysFromToday: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, daysFromToday)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun turningOnWritesTwoRemindersADayForAWeek() {
        setUpCalendar()
        // An older reward entry at time 0 already exists; the assertions below expect it gone, so
        // turning on replaces what is there rather than adding to it.
        CalendarHelper.insertRemind(activity, loginRewardText, "earlier", 0L, 0)
        var result = -1
        // -1 marks that the callback has not run yet; 1 is the success value asserted below.
        SignRemindCalendarUtil().apply { setCallBack { result = it } }.requestRemindEvents(activity, true)
        waitFor { result != -1 }
        assertEquals(1, result)
        assertEquals((0..6).map { dayAt(it, 9, 30) }, startTimes(loginRewardText))
        assertEquals((0..6).map { dayAt(it, 20, 30) }, startTimes(expireWarningText))
        // 14 is 7 days times 2 titles, with one reminder row per event.
        assertEquals(14, count(Events.CONTENT_URI))
        assertEquals(14, count(Reminders.CONTENT_URI))
    }

    @Test
    fun turningOffDeletesTheRemindersAndPostsTheEvent() {
        setUpCalendar()
        EventBus.getDefault().register(this)
        CalendarHelper.insertRemind(activity, loginRewardText, "a", 0L, 0)
        CalendarHelper.insertRemind(activity, expireWarningText, "b", 0L, 0)
        SignRemindCalendarUtil().requestRemindEvents(activity, false)
        waitFor { events.isNotEmpty() }
        // single() also fails if the event was posted more than once.
        assertFalse(events.single().isRemindOn)
        assertEquals(0, count(Events.CONTENT_URI))
        // The off path is expected to show no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutPermissionsTheCallbackGetsZeroAndNothingIsWritten() {
        setUpCalendar(granted = false)
        var result = -1
        SignRemindCalendarUtil().apply { setCallBack { result = it } }.requestRemindEvents(activity, true)
        // Checked without waitFor: with permissions denied the callback must already have run when
        // requestRemindEvents returns.
        assertEquals(0, result)
        assertEquals(0, count(Events.CONTENT_URI))
    }

    @Test
    fun blockedCalendarToastsTheHint() {
        // Permissions granted, but no calendar provider answers.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        SignRemindCalendarUtil().requestRemindEvents(activity, true)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // Only the start of the hint is checked, so text after it may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请前往设置打开日历权限"))
    }

    @Test
    fun remindIsAbsentOnlyWhenNeitherTitleIsThere() {
        setUpCalendar()
        assertTrue(SignRemindCalendarUtil.isRemindAbsent(activity))
        CalendarHelper.insertRemind(activity, expireWarningText, "b", 0L, 0)
        // Either title alone is enough for the remind to count as present.
        assertFalse(SignRemindCalendarUtil.isRemindAbsent(activity))
    }

    @Test
    fun timeIsLocalOnTheMinuteAndDaysPastMonthEndRollOver() {
        // yyyyMMdd 20240130 plus 2 gives day 32 of January.
        val millis = SignRemindCalendarUtil.getTimeMillis(2024, 0, 32, 20, 30)
        // clear() zeroes the seconds and milliseconds and the month is zero-based, so month 0, day
        // 32 at 20:30 rolls past January's 31 days to February 1 at 20:30:00.000, local time.
        val expected = Calendar.getInstance().apply { clear(); set(2024, Calendar.FEBRUARY, 1, 20, 30) }
        assertEquals(expected.timeInMillis, millis)
    }
}
