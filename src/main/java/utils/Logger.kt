package utils

import android.util.Log

/** Writes the SDK's messages to the Android log, at the level that each one names. */
object Logger {
	fun error(tag: String, message: String, throwable: Throwable? = null) {
		log("error", tag, message, throwable, null)
	}

	fun log(level: String, tag: String, message: String, throwable: Throwable?, extra: Any?) {
		val priority = when (level) {
			"error" -> Log.ERROR
			"warn" -> Log.WARN
			"info" -> Log.INFO
			"debug" -> Log.DEBUG
			else -> Log.VERBOSE
		}
		val text = if (extra == null) message else "$message $extra"
		Log.println(priority, tag, if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
	}
}
