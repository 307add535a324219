/*
 * Robolectric tests for the SDK's web view that drive it the way its page does. Messages go in
 * through the JavaScript interface the view registers, and the main looper is idled after each one
 * so queued work finishes. The tests check that the view attaches to the started activity and
 * leaves on destroy or renderer loss. They also check that it reacts to each message type, sends
 * commands only after boot, sizes and places the widget, routes links, and screens camera and
 * microphone requests by origin.
 */
package app.renlera.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebViewProvider
import android.widget.FrameLayout
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RenleraWebViewTest {
	private lateinit var view: RenleraWebView
	private val controller = Robolectric.buildActivity(Activity::class.java)
	private val activity get() = controller.get()

	@Before
	fun setUp() {
		view = RenleraWebView(RuntimeEnvironment.getApplication())
		controller.setup()
		idle()
	}

	/**
	 * Runs everything queued on the main looper, so work the view posts there is done before the
	 * asserts.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	private fun post(message: String) {
		val bridge = shadowOf(view).getJavascriptInterface("webviewSdk")
		// Reached by reflection under the interface name the view registers, as the page's script
		// would call it; isAccessible lets the call through whatever the bridge class's
		// visibility.
		bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message)
		idle()
	}

	/**
	 * True when any line logged under the tag contains the text; ShadowLog keeps the Log calls
	 * made during the test.
	 */
	private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

	@Test
	fun attachesToTheStartedActivityAndLoadsTheWidgetPage() {
		assertSame(activity.findViewById<FrameLayout>(android.R.id.content), view.parent)
		// The platform value matches what PlatformInfo returns when the React bridge class loads,
		// as it does on this test classpath.
		assertEquals("https://t.renlera.app/webview.html?platform=react-native", shadowOf(view).lastLoadedUrl)

		controller.pause().stop().destroy()
		assertNull(view.parent)
	}

	@Test
	fun letsGoOfTheViewOnceItsRendererIsGone() {
		post("""{"type":"booted"}""")
		// RenderProcessGoneDetail is abstract, so the crash is simulated with an anonymous
		// subclass; booted was posted first, so sdkLoaded was true before the reset.
		shadowOf(view).webViewClient.onRenderProcessGone(view, object : RenderProcessGoneDetail() {
			override fun didCrash() = true
			override fun rendererPriorityAtExit() = 0
		})
		assertFalse(view.sdkLoaded)
		assertTrue(shadowOf(view).wasDestroyCalled())
		assertNull(view.parent)

		// A new activity starting afterwards must not pick the destroyed view back up.
		Robolectric.buildActivity(Activity::class.java).setup()
		assertNull(view.parent)
	}

	@Test
	fun handlesThePagesMessages() {
		var loaded = false
		var payload: Any? = null
		view.onSdkLoaded = { loaded = true }
		// The hook is looked up by the message's hook name, and the cast below relies on the
		// payload arriving as a JSONObject.
		view.hooksRegistry["onOpen"] = { value: Any -> payload = value }
		assertEquals(View.GONE, view.visibility)

		post("""{"type":"booted"}""")
		assertEquals(View.VISIBLE, view.visibility)
		assertTrue(view.sdkLoaded && loaded)

		post("""{"type":"hook","hook":"onOpen","payload":{"id":7}}""")
		assertEquals(7, (payload as JSONObject).getInt("id"))

		post("""{"type":"webview.debug"}""")
		assertTrue(view.debugMode)
		post("""{"type":"webview.debug"}""")
		assertFalse(view.debugMode)

		post("""{"type":"widget.destroy"}""")
		assertEquals(View.GONE, view.visibility)

		// Input that fails to parse must be logged under Command rather than thrown out of the
		// bridge.
		post("not json")
		assertTrue(logged("Command", "error while handling message: not json"))
	}

	@Test
	fun sendsCommandsOnlyOnceBooted() {
		val command = listOf("open", mapOf("tab" to 2))
		// Before booted the command is dropped, not queued: nothing is evaluated and a not-ready
		// line is logged.
		view.sendCommand(command)
		idle()
		assertNull(shadowOf(view).lastEvaluatedJavascript)
		assertTrue(logged("Command", "SDK is not ready"))

		post("""{"type":"booted"}""")
		view.sendCommand(command)
		idle()
		// Once booted the command becomes one script call: the first list item as a quoted name,
		// then the map as a JSON object.
		assertEquals("\$renlera(\"open\",{\"tab\":2})", shadowOf(view).lastEvaluatedJavascript)
	}

	@Test
	fun placesTheWidgetAndTakesOnlyTouchesInsideIt() {
		val touches = mutableListOf<Any>()
		val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewProvider.ViewDelegate::class.java)) { _, method, args ->
			if (method.name == "onTouchEvent") touches.add(args[0]) else null
		}
		// Every call on this fake provider returns the recording delegate, so touches the view
		// passes on to the framework land in the list.
		val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewProvider::class.java)) { _, _, _ -> delegate }
		fun touch(x: Int, y: Int): Boolean {
			val time = SystemClock.uptimeMillis()
			return view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
		}

		// Sizes the widget to 100 by 50 at the top left, inset by padding of 10 on the left and 20
		// on top.
		post("""{"type":"iframe.resize","width":"100px","height":"50px","verticalPlacement":"top","horizontalPlacement":"left","padding":{"left":10,"top":20}}""")
		assertEquals(View.VISIBLE, view.visibility)
		// The provider is swapped only after the resize, so the resize ran against the real one.
		ReflectionHelpers.setField(view, "mProvider", provider)
		// The expected results match a box spanning x 10 to 110 and y 20 to 70: x 60, y 45 lies
		// inside, while x 115 or y 75 falls outside and is refused, leaving one recorded touch.
		assertTrue(touch(60, 45))
		assertFalse(touch(115, 45))
		assertFalse(touch(60, 75))
		assertEquals(1, touches.size)

		post("""{"type":"iframe.resize","width":"0px","height":"0px","verticalPlacement":"top","horizontalPlacement":"left"}""")
		assertEquals(View.GONE, view.visibility)
	}

	@Test
	fun keepsWidgetPagesAndOpensOtherLinksOutside() {
		val client = shadowOf(view).webViewClient

		// The widget page itself stays in the view; any other address, even on the same host, goes
		// to an ACTION_VIEW intent and is reported as handled.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://t.renlera.app/webview.html?platform=react-native"))
		for (link in listOf("https://t.renlera.app/help", "https://example.com/offer")) {
			assertTrue(client.shouldOverrideUrlLoading(view, link))
			val opened = shadowOf(activity).nextStartedActivity
			assertEquals(Intent.ACTION_VIEW, opened.action)
			assertEquals(Uri.parse(link), opened.data)
		}

		// With activity checking on, no app resolves the unknown scheme, yet the call must still
		// report the link handled rather than throw.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
		assertTrue(client.shouldOverrideUrlLoading(view, "unknown-scheme://offer"))
	}

	/**
	 * A stub request for video and audio capture that records whether the client grants or denies
	 * it.
	 */
	private class Request(origin: String) : PermissionRequest() {
		private val uri = Uri.parse(origin)
		var granted: Array<String>? = null
		var denied = false

		override fun getOrigin() = uri
		override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
		override fun grant(resources: Array<String>) {
			granted = resources
		}
		override fun deny() {
			denied = true
		}
	}

	@Test
	fun grantsCameraAndMicrophoneOnlyToRenleraPages() {
		val client = shadowOf(view).webChromeClient

		// A foreign origin is denied outright, without any Android permission being requested.
		val foreign = Request("https://example.com")
		client.onPermissionRequest(foreign)
		assertTrue(foreign.denied)
		assertNull(foreign.granted)
		assertNull(shadowOf(activity).lastRequestedPermission)

		val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
		val beforeAnswer = Request("https://t.renlera.app")
		// Before the user answers, the request is denied while the runtime permission prompt is
		// raised.
		client.onPermissionRequest(beforeAnswer)
		assertTrue(beforeAnswer.denied)
		assertNull(beforeAnswer.granted)
		assertArrayEquals(permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)

		// Once the app holds every permission, a new request gets all the resources it named.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
		val widget = Request("https://t.renlera.app")
		client.onPermissionRequest(widget)
		assertArrayEquals(widget.resources, widget.granted)
	}

	@Test
	fun logsTheReviewFlowsFailureWithoutPlayStore() {
		// The rating launch fails in this environment, and the failure must be logged under
		// Rating, not thrown.
		post("""{"type":"widget.appstore-rating"}""")
		assertTrue(logged("Rating", "error while launching app store rating"))
	}
}
