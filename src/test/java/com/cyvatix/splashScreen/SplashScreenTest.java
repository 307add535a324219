/*
 * Runs the launch dialog through show, hide and a repeated hide, then checks that a finishing
 * activity gets no dialog.
 */
package com.cyvatix.splashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.cyvatix.R;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void showsTheLaunchScreenUntilHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The module instance is separate from the static show call, yet its hide reaches the same
        // dialog through the shared static field.
        SplashScreen splashScreen = new SplashScreen(new ReactApplicationContext(activity));

        SplashScreen.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The dialog content's first child is the launch layout's root, which is expected to carry
        // the brand color as its background.
        assertEquals(activity.getColor(R.color.brand), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // hide only posts the dismissal, so the looper is idled before checking that the dialog is
        // gone.
        splashScreen.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A second hide finds the field already cleared and does nothing.
        splashScreen.hide();
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded dialogs are cleared first, so a null latest dialog proves show made none
        // for the finished activity.
        ShadowDialog.reset();
        activity.finish();
        SplashScreen.show(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
