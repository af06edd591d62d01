/*
 * Robolectric tests that feed data pushes into MyFirebaseMessagingService through
 * PushNotificationTest.deliver. They check the activity intent the service starts and the wake
 * lock it takes. screenOn sets the PowerManager state before delivery, because whether a wake lock
 * is taken depends on it. openedLink checks where the started intent would land.
 */
package com.selvivio.doctorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Consultation and VoIP pushes open the app's own screen through a link, and wake it when it is off. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /**
     * Resolving through the package manager, rather than reading the intent's class, checks which
     * activity the system would actually open for the link.
     */
    private Intent openedLink() {
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    private void screenOn(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
    }

    @Test
    public void consultationOpensAlertLinkAndWakesAnOffScreen() {
        screenOn(false);
        PushNotificationTest.deliver(service, "notificationType", "consultation", "title", "Call",
                "consultation.consultationId", "42", "consultation_info", "{}");

        // consultation.consultationId becomes id and consultation_info is copied as given, so 42
        // and {} give this exact link.
        assertEquals("selvivioService://consultation.alert/id=42&consultation_info={}", openedLink().getDataString());
        // The latest wake lock must carry the ringing tag and still be held after delivery
        // returns, which shows the off screen is woken.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("doctorService:RingingWakelock", shadowOf(wakeLock).getTag());
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void voipCallOpensLinkWithItsDataAndLeavesALitScreenAlone() throws Exception {
        screenOn(true);
        PushNotificationTest.deliver(service, "notificationType", "voipCall", "title", "Call", "room", "r-7");

        String prefix = "selvivioService://voipCall/data=";
        String link = openedLink().getDataString();
        assertTrue(link, link.startsWith(prefix));
        // The voipCall data is JSON after the prefix; parsing it instead of comparing the whole
        // link leaves the key order free.
        JSONObject data = new JSONObject(link.substring(prefix.length()));
        assertEquals("r-7", data.getString("room"));
        // With the screen already on, no wake lock is created at all.
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void otherTypesOpenNothing() {
        screenOn(false);
        PushNotificationTest.deliver(service, "notificationType", "chat", "title", "Hello");

        // A chat push starts no activity and takes no wake lock, even with the screen off.
        assertNull(shadowOf(service).getNextStartedActivity());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
