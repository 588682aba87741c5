package com.garrilix.common.event

/**
 * A video watched for a chat group screen finished: pageHashCode names the screen, type 23001 the
 * chat group, resultCode what it unlocks (1071 an ordinary or newer envelope, by action; 1072 to
 * 1074 an ad envelope).
 */
class ChatGroupFinishEvent(val pageHashCode: Int, val type: Int, val resultCode: Int, val action: String? = null)
