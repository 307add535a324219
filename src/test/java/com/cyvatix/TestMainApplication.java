package com.cyvatix;

import com.facebook.soloader.SoLoader;

/** Robolectric's application in tests: the host's part, as SoLoader has no native library folder on the JVM. */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
