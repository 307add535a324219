/*
 * Hosts a transparent, full-screen WebView that loads the SDK web page and moves itself into the
 * content frame of whichever app activity starts or resumes, found through application-wide
 * lifecycle callbacks. The page calls postMessage on the "webviewSdk" JavaScript interface. Each
 * message is moved to the UI thread and dispatched by type in handleMessage, which shows or hides
 * the view, records the widget rectangle, runs registered hooks or opens the review flow. Native
 * code calls back into the page through sendCommand, which only delivers after the page has sent
 * "booted". The bounds rectangle set by updatePlacement is shared by onTouchEvent, which accepts
 * touches only inside it, and by onDraw, which outlines it in debug mode.
 */
package app.renlera.sdk

import utils.Logger
import utils.PlatformInfo
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Collections
import java.util.WeakHashMap
import org.json.JSONArray
import org.json.JSONObject

class RenleraWebView(context: Context) : WebView(context), Application.ActivityLifecycleCallbacks {
	/**
	 * Weak keys let finished activities be collected even if a destroy callback never arrives.
	 * Callers treat activities.firstOrNull() as the current activity, but WeakHashMap iteration
	 * has no defined order, so with several live activities the pick does not follow recency.
	 */
	private val activities: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())

	/**
	 * Turning this on also makes the view visible and clickable, while turning it off does not
	 * hide it. The debugging flag is static and applies to every WebView in the process, and
	 * invalidate redraws so onDraw adds or drops the bounds outline.
	 */
	var debugMode = false
		set(value) {
			field = value

			if (field) {
				// Make the webview visible while debugging
				show(fromBoot = false)
			}

			WebView.setWebContentsDebuggingEnabled(field)

			invalidate()
		}
	var onSdkLoaded: (() -> Unit)? = null
	/**
	 * Keys are the hook names the page sends in the "hook" field. Values must be single-argument
	 * functions, because handleMessage casts them to (Any) -> Any and calls them with the message
	 * payload.
	 */
	var hooksRegistry = hashMapOf<String, Any>()

	init {
		(context.applicationContext as Application).registerActivityLifecycleCallbacks(this)

		scrollBarSize = 0
		isVerticalScrollBarEnabled = false
		isHorizontalScrollBarEnabled = false

		// We disable the native handling of insets to be able to intercept them with an event listener
		fitsSystemWindows = false

		// Initialize web settings
		settings.userAgentString = "Renlera android 2.0.38"
		settings.javaScriptEnabled = true
		settings.domStorageEnabled = true

		settings.allowFileAccess = true
		settings.allowContentAccess = true
		settings.loadsImagesAutomatically = true

		settings.mediaPlaybackRequiresUserGesture = false
		settings.setSupportZoom(false)
		settings.useWideViewPort = true
		settings.loadWithOverviewMode = true
		settings.builtInZoomControls = false
		settings.displayZoomControls = false
		settings.setNeedInitialFocus(false)

		setLayerType(LAYER_TYPE_HARDWARE, null)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			settings.safeBrowsingEnabled = false
		}

		settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

		// Make sure cookies can be set for your domain
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

		val platform = PlatformInfo.getPlatformName(context)

		// Gives the view a zero-size frame until a parent lays it out.
		layout(0, 0, 0, 0)

		// Set layout parameters for the WebView itself
		layoutParams = FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT
		)

		// The app's own content shows through wherever the page draws nothing.
		setBackgroundColor(Color.TRANSPARENT)

		// Keep the renderer at important priority
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
		}

		// Set WebView client to handle loading
		webViewClient = object : WebViewClient() {
			// Returning true keeps the app process alive after the renderer crash. Clearing
			// overlay first makes hide really set GONE instead of showing the view again. After
			// destroy this instance cannot be reused.
			override fun onRenderProcessGone(
				view: WebView,
				detail: RenderProcessGoneDetail
			): Boolean {
				overlay = false
				hide()
				destroy()
				Logger.error("Webview", "webview renderer gone")
				return true // We handle the error
			}

			override fun shouldOverrideUrlLoading(
				view: WebView,
				request: WebResourceRequest
			): Boolean {
				return handleUri(request.url)
			}

			@Deprecated("Deprecated in Java")
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				return handleUri(Uri.parse(url))
			}

			// Returning false lets the WebView load the URL itself, which happens only for
			// SDK-host URLs whose path contains "webview.html". Any other link, including other
			// paths on SDK hosts, is cancelled and handed to ACTION_VIEW.
			fun handleUri(uri: Uri): Boolean {
				if (isRenleraHost(uri.host)) {
					if (uri.path?.contains("webview.html") == true) {
						return false
					}
				}

				try {
					// With no tracked activity nothing is opened, yet the navigation is still
					// cancelled by the true below.
					activities.firstOrNull()?.startActivity(
						Intent(
							Intent.ACTION_VIEW,
							uri
						))
				} catch (exception: ActivityNotFoundException) {
					Logger.error("Webview", "no app opens " + uri, exception)
				}

				return true
			}
		}

		// Set WebView chrome client for additional functionality
		webChromeClient = object : WebChromeClient() {
			// Returning true marks the message as handled, which suppresses the default console
			// logging. Page console output therefore appears only in debug mode.
			override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
				return !debugMode
			}

			// Requests from origins outside the SDK hosts are denied. If any of the three Android
			// permissions is missing, all three are requested at once with request code 1 and this
			// web request is denied. With no tracked activity the check is skipped and the request
			// is granted.
			override fun onPermissionRequest(request: PermissionRequest) {
				if (!isRenleraHost(request.origin?.host)) {
					request.deny()
					return
				}

				val permissions = arrayOf(
					Manifest.permission.CAMERA,        // Request camera permission
					Manifest.permission.RECORD_AUDIO,   // Request microphone permission
					Manifest.permission.MODIFY_AUDIO_SETTINGS
				)
				activities.firstOrNull()?.let { activity ->
					for (permission in permissions) {
						if (ActivityCompat.checkSelfPermission(
								activity,
								permission
							) !=
							PackageManager.PERMISSION_GRANTED
						) {
							ActivityCompat.requestPermissions(
								activity,
								permissions,
								1
							)
							// The page may ask again once the user has answered
							request.deny()
							return
						}
					}
				}

				// Grants every resource the page asked for.
				request.grant(request.resources)
			}
		}

		// The view stays GONE until the page sends "booted".
		hide()

		if (debugMode) {
			applyDebugMode()
		}

		// JavaScript calls arrive on a WebView background thread. post moves handling onto the UI
		// thread, where the view state is changed.
		addJavascriptInterface(object {
			@JavascriptInterface
			fun postMessage(message: String) {
				post {
					handleMessage(message)
				}
			}
		}, "webviewSdk")

		// Posting defers the load until construction has finished. The platform query is added
		// only when PlatformInfo returns a name.
		post {
			val url = if (platform == null) {
				"https://t.renlera.app/webview.html"
			} else {
				"https://t.renlera.app/webview.html?platform=${platform}"
			}

			loadUrl(url)
		}
	}

	private fun isRenleraHost(host: String?): Boolean {
		if (host == null) {
			return false
		}
		// Accepts localhost, the bare host and any subdomain. For example, "a.b.renlera.app"
		// passes, but "renlera.app.other" fails because it does not end with ".renlera.app".
		return host == "localhost" || host == "t.renlera.app" || host.endsWith(".renlera.app")
	}

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

	override fun onActivityPaused(activity: Activity) {}

	/**
	 * Started and resumed both attach the view. attachToActivity re-parents only when the parent
	 * differs, so repeated calls are harmless and the latest such activity holds the view.
	 */
	override fun onActivityResumed(activity: Activity) {
		activities.add(activity)
		attachToActivity(activity)
	}

	override fun onActivityStarted(activity: Activity) {
		activities.add(activity)
		attachToActivity(activity)
	}

	override fun onActivityDestroyed(activity: Activity) {
		// Only a tracked activity has the view removed from its content frame.
		if (activities.remove(activity)) {
			activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)?.removeView(this) ?: Logger.error("Overlay", "Unable to find root view")
		}
	}

	override fun onActivityStopped(activity: Activity) {}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

	/**
	 * The insets listener replaces layoutParams with margins that keep the page between the top
	 * bars and the bottom bar or keyboard.
	 */
	fun attachToActivity(activity: Activity) {
		val rootView = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
		if (rootView == null) {
			Logger.error("Overlay", "Unable to find root view")

			return
		}

		ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
				val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

				// For example, a 48 px navigation bar and a 900 px keyboard give a bottom margin
				// of 900.
				val bottom = inset.bottom.coerceAtLeast(imeHeight)
				val layoutParams = FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT
				)
				layoutParams.setMargins(0, inset.top, 0, bottom)
				this.layoutParams = layoutParams
			} else {
				val layoutParams = FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT
				)

				@Suppress("DEPRECATION")
				layoutParams.setMargins(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
				this.layoutParams = layoutParams
			}
			ViewCompat.onApplyWindowInsets(view, insets)
		}

		// The view must leave its old parent first, because addView throws if the child already
		// has a parent.
		if (parent != rootView) {
			(parent as? ViewGroup)?.removeView(this)
			rootView.addView(this)
		}
	}

	/**
	 * The call is posted, so any thread may use it. The list is serialized with JSONArray and the
	 * brackets are stripped so its elements become the call's arguments. For example,
	 * listOf("track", 1) runs $renlera("track",1). Commands sent before "booted" are logged and
	 * dropped, not queued.
	 */
	fun sendCommand(cmd: List<Any>) {
		post {
			if (sdkLoaded) {
				try {
					val jsonArray = JSONArray(cmd).toString()
					val literal = jsonArray.substring(1, jsonArray.length - 1)

					evaluateJavascript("\$renlera($literal)", null)
				} catch (exception: Exception) {
					Logger.error("Command", "error while sending command: " + cmd, exception)
				}
			} else {
				Logger.error("Command", "error while sending command: " + cmd + ", SDK is not ready")
			}
		}
	}

	/**
	 * Only the "booted" message sets this to true, and destroy resets it.
	 */
	var sdkLoaded = false

	/**
	 * Holds the widget rectangle in this view's pixel coordinates, or null while hidden. Touches
	 * outside it are not consumed.
	 */
	private var bounds: Rect? = null

	fun handleMessage(message: String?) {
		try {
			// A null message returns quietly. Malformed JSON throws and is logged by the catch
			// below.
			val messageObject = JSONObject(message ?: return)
			val type = messageObject.optString("type") ?: return

			if (debugMode) {
				Logger.log("debug", "Debug", "message type received: $type", null, null)
			}

			when (type) {
				"booted" -> {
					// With fromBoot true, clickability is left as it was. sdkLoaded is set before
					// the callback so commands sent from onSdkLoaded pass the check.
					show(fromBoot = true)

					sdkLoaded = true

					onSdkLoaded?.invoke()
				}

				"command" -> {
					// optString returns "" for a missing key, so the emptiness checks skip absent
					// fields.
					val response = messageObject.optString("response")

					if (!response.isNullOrEmpty()) {
						Log.i("Renlera", response)
					}

					val error = messageObject.optString("error")

					if (!error.isNullOrEmpty()) {
						Log.e("Renlera", error)
					}
				}

				"iframe.resize" -> {
					updatePlacement(messageObject)
				}

				"widget.destroy" -> {
					hide()
				}

				"webview.debug" -> {
					debugMode = !debugMode
				}

				"widget.appstore-rating" -> {
					launchAppStoreRating()
				}

				"hook" -> {
					// Messages without a hook name or without a registered callback are ignored. A
					// missing "payload" makes get throw, and the catch logs it.
					val hookCallback = messageObject.opt("hook") as? String ?: return
					val callback = hooksRegistry[hookCallback] ?: return

					@Suppress("UNCHECKED_CAST")
					(callback as (Any) -> Any)(messageObject.get("payload"))
				}
			}
		} catch (exception: Exception) {
			Logger.error("Command", "error while handling message: " + message, exception)
		}
	}

	/**
	 * The review info is fetched asynchronously. The flow launches only when that request succeeds
	 * and an activity is tracked.
	 */
	fun launchAppStoreRating() {
		val manager: ReviewManager = ReviewManagerFactory.create(context)
		val request = manager.requestReviewFlow()
		request.addOnCompleteListener { task ->
			if (task.isSuccessful) {
				val reviewInfo = task.result
				val activity = activities.firstOrNull() ?: return@addOnCompleteListener

				manager.launchReviewFlow(activity, reviewInfo)
			} else {
				Logger.error("Rating", "error while launching app store rating", task.exception)
			}
		}
	}

	/**
	 * bringToFront moves the view to the top of its parent's children so it draws above app
	 * content. Callers other than the boot path also make it clickable.
	 */
	fun show(fromBoot: Boolean) {
		visibility = View.VISIBLE
		if (!fromBoot) {
			isClickable = true
		}
		bringToFront()
	}

	fun applyDebugMode() {
		if (debugMode) {
			show(fromBoot = false)
		}
		WebView.setWebContentsDebuggingEnabled(debugMode)
		invalidate()
	}

	private var overlay = false

	/**
	 * Width and height arrive as CSS pixel strings such as "320px" and are scaled by density. For
	 * example, at density 2.5, "320px" x "100px" becomes 800 x 250. Unparsable values count as 0,
	 * and if both are 0 the view hides.
	 */
	fun updatePlacement(messageObject: JSONObject) {
		val verticalPlacement = messageObject.optString("verticalPlacement")
		val horizontalPlacement = messageObject.optString("horizontalPlacement")
		val padding = messageObject.optJSONObject("padding")
		val height = messageObject.optString("height")
		val width = messageObject.optString("width")

		if (verticalPlacement == null || horizontalPlacement == null || height == null || width == null) {
			hide()
			return
		}

		val metrics = resources.displayMetrics
		val density = metrics.density
		val parsedWidth = ((width.replace("px", "").toIntOrNull() ?: 0) * density).toInt()
		val parsedHeight = ((height.replace("px", "").toIntOrNull() ?: 0) * density).toInt()
		bounds = Rect(0, 0, parsedWidth, parsedHeight)

		if (parsedHeight == 0 && parsedWidth == 0) {
			hide()

			return
		}

		show(fromBoot = false)

		// Unknown placement values leave top and left at 0. For example, bottom/right placement of
		// 800 x 250 in a 1080 x 2000 view gives top 1750 and left 280.
		when (verticalPlacement) {
			"top" -> bounds!!.top = 0
			"center" -> bounds!!.top = this.height / 2 - parsedHeight / 2
			"bottom" -> bounds!!.top = this.height - parsedHeight
		}

		when (horizontalPlacement) {
			"left" -> bounds!!.left = 0
			"center" -> bounds!!.left = this.width / 2 - parsedWidth / 2
			"right" -> bounds!!.left = this.width - parsedWidth
		}

		// At this point right and bottom still hold the width and height, so right and bottom
		// padding shrink the size. For example, 10 of each at density 2.5 gives 775 x 225.
		if (padding != null) {
			bounds!!.left += (padding.optDouble("left", 0.0) * density).toInt()
			bounds!!.top += (padding.optDouble("top", 0.0) * density).toInt()
			bounds!!.right -= (padding.optDouble("right", 0.0) * density).toInt()
			bounds!!.bottom -= (padding.optDouble("bottom", 0.0) * density).toInt()
		}

		// Adding left and top turns the stored size into edge coordinates. Continuing the example,
		// right becomes 280 + 775 = 1055 and bottom becomes 1750 + 225 = 1975.
		bounds!!.right += bounds!!.left
		bounds!!.bottom += bounds!!.top
	}

	/**
	 * In overlay mode hiding keeps the view shown. Otherwise clearing bounds makes onTouchEvent
	 * decline every touch.
	 */
	fun hide() {
		if (overlay) {
			show(fromBoot = false)
		} else {
			bounds = null
			visibility = View.GONE
			isClickable = false
		}
	}

	/**
	 * Searches depth first and returns the first leaf view, in child index order, whose window
	 * rectangle contains the point. ViewGroups themselves are never returned.
	 */
	fun findViewAt(parent: ViewGroup, x: Int, y: Int): View? {
		for (i in 0 until parent.childCount) {
			val child = parent.getChildAt(i)
			if (child is ViewGroup) {
				val view = findViewAt(child, x, y)
				if (view != null) {
					return view
				}
			} else {
				val childPosition = intArrayOf(0, 0)
				child.getLocationInWindow(childPosition)
				val rect = Rect(
					childPosition[0],
					childPosition[1],
					childPosition[0] + child.width,
					childPosition[1] + child.height
				)
				if (rect.contains(x, y)) {
					return child
				}
			}
		}

		return null
	}

	/**
	 * Unregistering stops lifecycle callbacks from reaching a destroyed view. The view leaves its
	 * parent before WebView teardown.
	 */
	override fun destroy() {
		sdkLoaded = false
		(context.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
		(parent as? ViewGroup)?.removeView(this)
		super.destroy()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		if (!debugMode) {
			return
		}

		// Draw a rect to see the bounds the touch handling uses
		val paint = Paint()
		paint.style = Paint.Style.STROKE
		paint.color = Color.RED
		// The stroke is 3 dp wide on any screen density.
		paint.strokeWidth = 3f * resources.displayMetrics.density

		bounds?.let {
			canvas.drawRect(it, paint)
		}
	}

	private var overlayTouched = false

	override fun onTouchEvent(event: MotionEvent): Boolean {
		if (overlay) {
			// Only every other touch event is handled in overlay mode
			if (overlayTouched) {
				overlayTouched = false
				return true
			}
			overlayTouched = true

			// Look up the view under the touch in the root view
			val activity = activities.firstOrNull()
			if (activity != null) {
				val rootView = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
				if (rootView == null) {
					Logger.error("Overlay", "Unable to find root view")
					return true
				}

				val view = findViewAt(rootView, event.rawX.toInt(), event.rawY.toInt())

				println(view)
			}

			return true
		}

		// event.x and event.y are view-local, matching how bounds is stored. Returning false
		// leaves the touch unconsumed, so it can reach the app views beneath.
		if (bounds?.contains(event.x.toInt(), event.y.toInt()) == true) {
			return super.onTouchEvent(event)
		}

		return false
	}

	companion object {
		const val DEFAULT_INDEX = 0
	}
}
