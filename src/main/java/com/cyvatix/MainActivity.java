/*
 * Hosts the React Native app in one activity: it puts the launch screen up before React starts,
 * and names the JS component to run.
 */
package com.cyvatix;

import android.os.Bundle;

import com.cyvatix.splashScreen.SplashScreen;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getMainComponentName() {
        return "cyvatix";
    }
}
