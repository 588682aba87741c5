package com.garrilix.common.event

/** An ad was skipped. */
class AdSkipEvent

/** The user goes on after an ad. */
class ContinueEvent
