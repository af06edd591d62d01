/*
 * Builds the React Native host for the app and gives react-native-notifications its push handler.
 * The host's package list is what makes TBBridge and the notifications module reachable from
 * JavaScript. getPushNotification returns MyPushNotification in place of the library's default
 * class, so pushes handled through that library go through this app's own notification code.
 */
package com.selvivio.doctorService;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.wix.reactnativenotifications.RNNotificationsPackage;
import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.INotificationsApplication;
import com.wix.reactnativenotifications.core.notification.IPushNotification;

import java.util.Arrays;
import java.util.List;

/**
 * The app: its React Native host with the packages it registers, and the notification object that
 * react-native-notifications asks it for.
 */
public class MainApplication extends Application implements ReactApplication, INotificationsApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so the host loads the bundled JavaScript rather than
            // asking a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // TBBridgePackage in this list is what exposes the TBBridge module; TBBridgeTest finds
            // the module only through this list, so dropping the package fails those tests.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNNotificationsPackage(MainApplication.this),
                    new TBBridgePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public IPushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade facade, AppLaunchHelper defaultAppLaunchHelper) {
        // Each call builds a new MyPushNotification with a fresh JsIOHelper, so no helper state is
        // shared between pushes.
        return new MyPushNotification(context, bundle, facade, defaultAppLaunchHelper, new JsIOHelper());
    }
}
