/*
 * Hosts the JavaScript component registered as "doctorService"; this name must match the
 * JavaScript registration.
 */
package com.selvivio.doctorService;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen; it also receives the selvivioService:// links.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "doctorService";
    }
}
