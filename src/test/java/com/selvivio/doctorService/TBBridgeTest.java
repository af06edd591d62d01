/*
 * Tests TBBridge through the module instance that the app's real package list creates, as React
 * Native would hand it to JavaScript. createModules calls the host's protected getPackages by
 * reflection and keeps the module named TBBridge. fetchToken drives the asynchronous token fetch
 * by idling the main looper until a callback answer arrives. All tests share the static
 * TBBridge.fcmToken, so it is reset before each one.
 */
package com.selvivio.doctorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import playservices.ShadowFirebaseInstanceId;

/** TBBridge as JavaScript calls it, taken from the modules that the app's packages create. */
@RunWith(RobolectricTestRunner.class)
public class TBBridgeTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private TBBridge bridge;

    @Before
    @SuppressWarnings("unchecked")
    public void createModules() throws Exception {
        // fcmToken is static and outlives a test; an empty value sends getFCMToken down the fetch
        // path instead of answering at once.
        TBBridge.fcmToken = "";
        // getPackages is protected on ReactNativeHost, so reflection is used to read the list
        // MainApplication builds.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            if (reactPackage instanceof TurboReactPackage) {
                continue; // React Native's registry creates these lazily, never through createNativeModules
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // If no package creates a module named TBBridge, bridge stays null and every test
                // fails with a NullPointerException.
                if (module.getName().equals("TBBridge")) {
                    bridge = (TBBridge) module;
                }
            }
        }
    }

    private List<Object> fetchToken() throws InterruptedException {
        bridge.getFCMToken(args -> answers.add(args[0]));
        // The loop polls up to 300 times with 100 ms sleeps, about 30 seconds in all. Idling the
        // main looper between waits runs any callback posted there.
        for (int i = 0; i < 300 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answers.isEmpty()) {
                Thread.sleep(100);
            }
        }
        return answers;
    }

    @Test
    public void tokenFromOnNewTokenIsReturnedAtOnce() {
        // onNewToken stores the token in the static field, so getFCMToken answers synchronously
        // without a fetch.
        new MyFirebaseMessagingService().onNewToken("token-from-firebase");
        bridge.getFCMToken(args -> answers.add(args[0]));
        assertEquals(List.of("token-from-firebase"), answers);
    }

    @Test
    @Config(shadows = ShadowFirebaseInstanceId.class)
    public void fetchedTokenIsReturnedAndNotStored() throws Exception {
        List<Object> token = fetchToken();
        assertEquals(1, token.size());
        assertNotEquals("", token.get(0));
        // The fetched token goes to the callback but is never written back into fcmToken.
        assertEquals("", TBBridge.fcmToken);
    }

    @Test
    public void failedFetchGivesEmptyStringOnce() throws Exception {
        // Without the shadow the fetch fails, and the callback receives an empty string.
        assertEquals(List.of(""), fetchToken());
        // A further idle must not bring a second answer, so the failure path calls back exactly
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void clearNotificationsRemovesPostedNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        manager.notify(2, new Notification());
        bridge.clearNotifications();
        // size() counts the notifications still posted, so zero means both ids were cancelled.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void switchAudioOutputTurnsSpeakerphoneOnAndOff() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        bridge.switchAudioOutput(true);
        assertTrue(audio.isSpeakerphoneOn());
        bridge.switchAudioOutput(false);
        assertFalse(audio.isSpeakerphoneOn());
    }
}
