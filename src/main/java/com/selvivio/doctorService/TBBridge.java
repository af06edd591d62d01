/*
 * React Native native module, registered under the name "TBBridge", that gives JavaScript three
 * operations: fetching the Firebase messaging token, cancelling the app's notifications, and
 * switching the speakerphone. The static fcmToken is shared with
 * MyFirebaseMessagingService.onNewToken, which fills it.
 */
package com.selvivio.doctorService;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class TBBridge extends ReactContextBaseJavaModule {
  /**
   * An empty string means no token has been pushed yet; once it is non-empty, getFCMToken answers
   * from it without a network call.
   */
  public static String fcmToken = "";

  public TBBridge(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "TBBridge";
  }

  @ReactMethod
  public void getFCMToken(final Callback callBack) {

    if (!fcmToken.isEmpty()) {
      callBack.invoke(fcmToken);
      return;
    }

    // The callback fires once, asynchronously, with the token or "" on failure; a fetched token is
    // not written back into fcmToken.
    FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
              @Override
              public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                  callBack.invoke("");
                  return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                callBack.invoke(token);
              }
            });

  }

  @ReactMethod
  public void clearNotifications() {

    try {
      NotificationManager notificationManager =
              (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

      // cancelAll removes every notification this app has posted, both ringing and default.
      notificationManager.cancelAll();

    } catch (Exception e) {
      e.printStackTrace();
    }

  }


    @ReactMethod
    public void switchAudioOutput(Boolean enableSpeaker) {
        AudioManager audioManager = (AudioManager) getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The Boolean is unboxed here, so a null from JavaScript throws instead of choosing an
        // output.
        if (enableSpeaker) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
    }

}
