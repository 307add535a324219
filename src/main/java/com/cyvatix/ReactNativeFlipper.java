/*
 * Offers an initializeFlipper hook whose empty body does nothing for any arguments.
 */
package com.cyvatix;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
