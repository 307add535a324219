/*
 * Registers a native module that JS reaches as NativeModules.ProfileManager; it exposes no React
 * methods, only the name that getName returns.
 */
package com.cyvatix.profilemanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class ProfileManager extends ReactContextBaseJavaModule {
    public ProfileManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ProfileManager";
    }
}
