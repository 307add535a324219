package utils

import android.content.Context

/** Names the cross-platform framework that the SDK runs inside, or null in a plain native app. */
object PlatformInfo {
	fun getPlatformName(context: Context): String? {
		return try {
			Class.forName("com.facebook.react.bridge.ReactContext", false, context.classLoader)
			"react-native"
		} catch (exception: ClassNotFoundException) {
			null
		}
	}
}
