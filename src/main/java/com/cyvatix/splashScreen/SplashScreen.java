/*
 * Shows a non-cancelable launch dialog from native code and lets JS dismiss it. The dialog sits in
 * a static field, so show, called by the activity, and hide, called on the module instance the
 * bridge holds, act on the same dialog.
 */
package com.cyvatix.splashScreen;

import android.app.Activity;
import android.app.Dialog;

import com.cyvatix.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import javax.annotation.Nonnull;

public class SplashScreen extends ReactContextBaseJavaModule {
    private static Dialog splashDialog;

    public SplashScreen(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "SplashScreen";
    }

    // Shows the launch screen over the activity until the JS app calls hide().
    public static void show(Activity activity) {
        // No dialog is made for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        splashDialog = new Dialog(activity, R.style.SplashScreen_SplashTheme);
        splashDialog.setContentView(R.layout.launch_screen);
        splashDialog.setCancelable(false);
        splashDialog.show();
    }

    @ReactMethod
    public void hide() {
        // Bridge methods run off the main thread, so the dismissal is posted there; clearing the
        // field makes a second hide a no-op.
        UiThreadUtil.runOnUiThread(() -> {
            if (splashDialog != null) {
                splashDialog.dismiss();
                splashDialog = null;
            }
        });
    }
}
