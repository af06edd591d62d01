/*
 * Checks that MyReceiver is declared in the merged manifest and that an explicit broadcast to it
 * starts neither an activity nor a service.
 */
package com.selvivio.doctorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registered receiver takes a broadcast and does nothing with it. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    @Test
    public void registeredReceiverIgnoresBroadcasts() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName(app, MyReceiver.class);
        // getReceiverInfo finds the receiver only if the manifest declares it; otherwise it throws
        // NameNotFoundException and the test fails here.
        assertEquals(MyReceiver.class.getName(), app.getPackageManager().getReceiverInfo(receiver, 0).name);

        app.sendBroadcast(new Intent().setComponent(receiver));
        // Broadcasts are delivered on the main looper, so it must be idled before the checks, or
        // the receiver would not yet have run.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
