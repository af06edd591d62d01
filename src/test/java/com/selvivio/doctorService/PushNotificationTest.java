/*
 * Robolectric tests that deliver data-only RemoteMessages to MyFirebaseMessagingService and
 * inspect the single notification it posts: its extras, its channel and that channel's sound.
 * receive clears earlier notifications so each call sees exactly one. The tests pin which payload
 * keys give the title and text and which notificationType values ring. They also pin how a ringing
 * channel's id and sound follow from a bundled raw resource or a stored ringtone URL.
 */
package com.selvivio.doctorService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A push delivered to the app's messaging service, and the notification it posts. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * A bundled raw resource's sound URI is this prefix plus the resource id, e.g. PACKAGE_SOUND +
     * 2131755010.
     */
    private static final String PACKAGE_SOUND = "android.resource://com.selvivio.doctorService/";

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /**
     * keysAndValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key. The method is static so DeepLinkTest can reuse it.
     */
    static void deliver(MyFirebaseMessagingService service, String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Notification receive(String... keysAndValues) {
        // Clearing first lets several receive calls in one test each expect exactly one posted
        // notification.
        manager.cancelAll();
        deliver(service, keysAndValues);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String extra(Notification notification, String key) {
        // String.valueOf turns a missing extra into the string "null", so an absent title fails
        // the equality check instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static String title(Notification notification) {
        return extra(notification, Notification.EXTRA_TITLE);
    }

    private String sound(Notification notification) {
        // The sound is read from the notification's channel, since from Android Oreo on the
        // channel decides what plays.
        return manager.getNotificationChannel(notification.getChannelId()).getSound().toString();
    }

    @Test
    public void pushIsShownWithTitleAndBodyFromNtAndNm() {
        Notification notification = receive("nt", "Dr. Rossi", "nm", "Your report is ready");

        assertEquals("Dr. Rossi", title(notification));
        assertEquals("Your report is ready", extra(notification, Notification.EXTRA_TEXT));
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        // This ties the small icon to the launcher mipmap by way of the application's icon.
        assertEquals(R.mipmap.ic_launcher, app.getApplicationInfo().icon);
        assertEquals("selvivio-default", notification.getChannelId());
    }

    @Test
    public void titleFallsBackToMessageAndIgnoresEmptyNt() {
        assertEquals("New message", title(receive("message", "New message")));
        // An empty nt is skipped, and title wins over message when both are present.
        assertEquals("Kept", title(receive("title", "Kept", "nt", "", "message", "Other")));
    }

    @Test
    public void ringingTypesUseTheBundledRingtoneChannel() {
        for (String type : new String[] {"consultation", "pendingConsultation"}) {
            Notification notification = receive("notificationType", type, "title", "Call");
            // The channel id ends with the sound's raw resource id, so each distinct sound gets
            // its own channel.
            assertEquals("selvivio-newCall-ring-2131755010", notification.getChannelId());
            assertEquals(PACKAGE_SOUND + 2131755010, sound(notification));
        }
        // This confirms the literal id names the ringtone resource, so a shift in generated ids
        // shows up here rather than as a wrong sound.
        assertEquals("ringtone", app.getResources().getResourceEntryName(2131755010));
    }

    @Test
    public void belowOreoRingingRepeatsTheBundledRingtone() {
        // Setting SDK_INT to 25 makes the service take its pre-channel path, where sound and
        // repetition sit on the notification itself.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        Notification notification = receive("notificationType", "consultation", "title", "Call");

        // FLAG_INSISTENT repeats the sound until the user acts. DEFAULT_SOUND must be clear, or
        // the system default would replace the explicit ringtone.
        assertEquals(Notification.FLAG_INSISTENT, notification.flags & Notification.FLAG_INSISTENT);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertEquals(PACKAGE_SOUND + 2131755010, notification.sound.toString());
    }

    @Test
    public void storedRingtoneNamesTheChannelAndItsSound() {
        String url = "content://media/internal/audio/media/ring.mp3";
        // commit() writes synchronously, so the stored URL is in place before the push arrives.
        app.getSharedPreferences("ringtones", Context.MODE_PRIVATE).edit().putString("ringtonesUrl", url).commit();

        Notification notification = receive("notificationType", "pendingConsultation", "title", "Call");

        // The channel id uses the stored URL's last path segment, ring.mp3 here, in place of a
        // resource id.
        assertEquals("selvivio-newCall-ring-ring.mp3", notification.getChannelId());
        assertEquals(url, sound(notification));
    }

    @Test
    public void followUpRingsOnItsOwnChannel() {
        Notification notification = receive("notificationType", "consultation", "title", "Call",
                "consultation_info", "{\"isFollowUp\":true}");

        assertEquals("selvivio-followUp-ring", notification.getChannelId());
        // isFollowUp inside the consultation_info JSON switches to the follow_up_ringtone
        // resource, id 2131755011.
        assertEquals(PACKAGE_SOUND + 2131755011, sound(notification));
        assertEquals("follow_up_ringtone", app.getResources().getResourceEntryName(2131755011));
    }

    @Test
    public void noRingingDuringAPhoneCall() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);

        // With the audio mode in a call, a consultation falls back to the default, non-ringing
        // channel.
        assertEquals("selvivio-default", receive("notificationType", "consultation", "title", "Call").getChannelId());
    }

    @Test
    public void sendbirdMessageIsTitleAndExpandedText() {
        // When a sendbird key is present, message wins over nt as the title and also fills the
        // expanded big text.
        Notification notification = receive("sendbird", "{}", "nt", "Chat", "message", "Are you free?");

        assertEquals("Are you free?", title(notification));
        assertEquals("Are you free?", extra(notification, Notification.EXTRA_BIG_TEXT));
        assertEquals("selvivio-default", notification.getChannelId());
    }
}
