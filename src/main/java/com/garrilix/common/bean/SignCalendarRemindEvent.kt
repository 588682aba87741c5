package com.garrilix.common.bean

/** Posted on EventBus when the sign-in reminders in the calendar are turned on or off. */
class SignCalendarRemindEvent(val isRemindOn: Boolean)
