/*
 * Receives Firebase Cloud Messaging messages and turns each one into a displayed notification and,
 * for some message types, a deep link. The message extras are copied into a Bundle, and the title
 * and body keys are filled in from "nt", "nm" or "message". The Bundle is then passed to the
 * notification library's PushNotification. After that, the raw data map is checked for
 * notificationType: "consultation" and "voipCall" open a selvivioService URL in a new task and
 * wake the screen. onNewToken writes the shared static TBBridge.fcmToken, which
 * TBBridge.getFCMToken reads.
 */
package com.selvivio.doctorService;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wix.reactnativenotifications.core.notification.IPushNotification;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // Firebase hands the app its token here; TBBridge.getFCMToken returns it from then on.
        TBBridge.fcmToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            // The later key rewrites change this same Bundle, which is what PushNotification.get
            // receives, so every rewrite must run before that call.
            final Bundle data = remoteMessage.toIntent().getExtras();
            try {
                // "nt" is copied over "title" only when it is non-empty, so an empty "nt" leaves
                // any existing title untouched.
                if (data.getString("nt") != null) {  // for title and message

                    if (data.getString("nt").length() > 0)
                        data.putString("title", data.getString("nt"));

                }

                // "nm" is copied into "body" by the same non-empty rule.
                if (data.getString("nm") != null) {
                    if (data.getString("nm").length() > 0)
                        data.putString("body", data.getString("nm"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // This runs after the "nt" copy, so a non-empty "nt" wins and "message" is only a
                // fallback for a still-missing title.
                if (!data.containsKey("title")) {
                    if (data.containsKey("message"))
                        data.putString("title", data.getString("message"));
                }
            } catch (Exception e) {
            }

            Log.d("ReactNativeNotifs", "New message from GCM: " + data);

            try {
                // An InvalidNotificationException aborts only the display step; the
                // notificationType handling below still runs.
                IPushNotification helper = PushNotification.get(getApplicationContext(), data);
                helper.onReceived();
            } catch (IPushNotification.InvalidNotificationException e) {
                Log.v("ReactNativeNotifs", "GCM message handling aborted", e);
            }

            // notificationType is compared case-insensitively, so "Consultation" and "VOIPCALL"
            // also match; any other value starts nothing and leaves shouldWake false.
            if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("notificationType")) {

                Boolean shouldWake = false;
                if(remoteMessage.getData().get("notificationType").equalsIgnoreCase("consultation")) {

                    String url = "selvivioService://consultation.alert/id=" + remoteMessage.getData().get("consultation.consultationId") + "&consultation_info=" + remoteMessage.getData().get("consultation_info");
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                    linkIntent.setData(Uri.parse(url));
                    // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP
                    // removes the activities above an existing instance of the target in its task.
                    linkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(linkIntent);
                    shouldWake = true;

                }
                else if(remoteMessage.getData().get("notificationType").equalsIgnoreCase("voipCall")) {
                    // The whole data map, notificationType included, is serialized to JSON and
                    // appended after "data=".
                    JSONObject json = new JSONObject(remoteMessage.getData());
                    String url =   "selvivioService://voipCall/data=" + json.toString();
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                    linkIntent.setData(Uri.parse(url));
                    linkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(linkIntent);
                    shouldWake = true;
                }

                if(shouldWake == true)
                {
                    try{
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOn = pm.isScreenOn();
                        // The screen is woken only when it is off; when it is already on, no lock
                        // is taken.
                        if (!isScreenOn)
                        {
                            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired,
                            // and ON_AFTER_RELEASE keeps it lit for a short while after release.
                            PowerManager.WakeLock wl = pm.newWakeLock(
                                    PowerManager.FULL_WAKE_LOCK |
                                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                            PowerManager.ON_AFTER_RELEASE,
                                    "doctorService:RingWakelock");
                            wl.acquire(180000); //180 times by 1000 = 3 minutes
                            // Neither lock is released explicitly, so the timeout ends both; this
                            // partial lock keeps the CPU running for the same window.
                            PowerManager.WakeLock wl_cpu = pm.newWakeLock(
                                    PowerManager.PARTIAL_WAKE_LOCK,
                                    "doctorService:RingingWakelock");
                            wl_cpu.acquire(180000);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a null extras Bundle, is logged here and skips the
            // remaining steps.
            e.printStackTrace();

        }
    }

}
