/*
 * Starts the app under Robolectric and checks which native modules its React packages supply.
 * Robolectric picks TestMainApplication by its Test prefix, so the cast holds and SoLoader runs in
 * test mode. Packages come from the instance manager in getPackages order, so the app's two module
 * names are collected in that order.
 */
package com.cyvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startsAndRegistersTheAppsModules() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        List<ReactPackage> packages = app.getReactNativeHost().getReactInstanceManager().getPackages();
        assertTrue(packages.stream().anyMatch(reactPackage -> reactPackage instanceof MainReactPackage));
        List<String> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            // TurboReactPackage instances are passed over; because the expected list holds only
            // the app's modules, MainReactPackage's modules are expected to be among those
            // skipped.
            if (reactPackage instanceof TurboReactPackage) {
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.add(module.getName());
            }
            assertTrue(reactPackage.createViewManagers(context).isEmpty());
        }
        assertEquals(List.of("ProfileManager", "SplashScreen"), modules);
    }
}
