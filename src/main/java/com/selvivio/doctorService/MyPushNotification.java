/*
 * Extends the library's PushNotification to decide how each notification rings. It classifies the
 * notification properties as ringing (consultation or pendingConsultation), Sendbird, or
 * follow-up, the last taken from the isFollowUp field of the consultation_info JSON. While a phone
 * call is active, ringing is switched off. On Android O and later it creates three channels and
 * assigns one; below O it sets priority and sound on the builder. mInsistent is written in
 * getNotificationBuilder and read in buildNotification after super.buildNotification returns, so
 * the insistent flag applies only when the builder was obtained during that call.
 */
package com.selvivio.doctorService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import org.json.JSONObject;

public class MyPushNotification extends PushNotification {

    public MyPushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
        super(context, bundle, appLifecycleFacade, appLaunchHelper, jsIoHelper);
    }

    // Set for ringing messages below Android O; the builder has no setter for the insistent flag.
    private boolean mInsistent = false;

    @Override
    protected Notification buildNotification(PendingIntent intent) {
        // The flag is added after super returns, because mInsistent is set only while the builder
        // is being created.
        final Notification notification = super.buildNotification(intent);
        if (mInsistent)
            notification.flags |= Notification.FLAG_INSISTENT;
        return notification;
    }

    @Override
    protected Notification.Builder getNotificationBuilder(PendingIntent intent) {
        // The follow-up channel always plays the bundled follow_up_ringtone, so its id needs no
        // ringtone suffix.
        String followUpChannelId = "selvivio-followUp-ring";
        System.out.println( "shshsh " + " reactTrack showing :: " + mNotificationProps.toString());
        final Notification.Builder notification = super.getNotificationBuilder(intent);
        // Ringing is decided by substring matches on the properties' text form, which renders
        // entries as "key=value", for example "notificationType=consultation".
        Boolean shouldRing = mNotificationProps.toString().contains("notificationType=consultation") || mNotificationProps.toString().contains("notificationType=pendingConsultation") ;
        // Any entry whose text contains "sendbird=" marks the message as a Sendbird message.
        Boolean isSendbird =  mNotificationProps.toString().contains("sendbird=") ;
        Boolean isFollowUp = false;
        try {
            // A missing consultation_info, invalid JSON or an absent isFollowUp throws and is
            // caught here, so isFollowUp stays false.
            final JSONObject consultationInfo = new JSONObject(mNotificationProps.asBundle().getString("consultation_info"));
            isFollowUp = consultationInfo.getBoolean("isFollowUp");
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        // For Sendbird messages the "message" extra serves as both the title and the expanded
        // text; other messages expand the body.
        if(isSendbird == true)
        {
            final String message = mNotificationProps.asBundle().getString("message");
            notification.setStyle(new Notification.BigTextStyle().bigText(message));
            notification.setContentTitle(message);
        }
        else
            notification.setStyle(new Notification.BigTextStyle().bigText(mNotificationProps.getBody()));

        if(shouldRing == true)
        {
            try{
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // While the phone is in a call, the notification is downgraded to non-ringing: the
                // default channel on O and later, no custom sound below O.
                if(am != null && am.getMode() == AudioManager.MODE_IN_CALL)
                    shouldRing = false;

            }catch (Exception e){e.printStackTrace();}
        }


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String ringToneChannelId = "selvivio-newCall-ring";
            // The path is chosen in this order: the stored "ringtonesUrl" preference, then the
            // bundled raw ringtone, then, if reading the preference throws, the system default
            // ringtone.
            String ringTonePath = "" ;

            try {
                System.out.println( "shshsh " + " reactTrack ringToneChannelId");

                final Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                try {
                    final SharedPreferences pref = mContext.getSharedPreferences("ringtones", Context.MODE_PRIVATE);
                    ringTonePath = pref.getString("ringtonesUrl", "");
                    // fall back to the bundled raw ringtone resource
                    if(ringTonePath == null || ringTonePath.isEmpty())
                        ringTonePath = Uri.parse("android.resource://"+   mContext.getPackageName() +  "/" + R.raw.ringtone ).toString();

                    System.out.println( "shshsh " + " reactTrack ringTonePath" + ringTonePath);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ringTonePath = defaultSound.toString();
                }

                // A channel's sound cannot change after creation, so the id carries the last path
                // segment, e.g. ".../ring.mp3" gives "selvivio-newCall-ring-ring.mp3", and a new
                // ringtone gets a new channel.
                String ringToneName = ringTonePath.substring(ringTonePath.lastIndexOf("/") + 1);

                // If anything before this line throws, ringToneChannelId keeps the bare
                // "selvivio-newCall-ring" value chosen earlier.
                ringToneChannelId = "selvivio-newCall-ring" + "-" + ringToneName ;
                System.out.println( "shshsh " + " reactTrack ringToneChannelId" + ringToneChannelId);
                String defaultChannelId = "selvivio-default";
                String defaultChannelName = "Selvivio Doctr Default Notification";

                // The default channel has high importance and vibration but no sound set here; it
                // receives every notification that does not ring.
                NotificationChannel defaultchannel = new NotificationChannel(defaultChannelId, defaultChannelName, NotificationManager.IMPORTANCE_HIGH);
                defaultchannel.setLightColor(Color.GREEN);
                defaultchannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                defaultchannel.enableVibration(true);

                NotificationChannel ringToneChannel = new NotificationChannel(ringToneChannelId,
                        "newCall-ring" , NotificationManager.IMPORTANCE_HIGH);
                ringToneChannel.setLightColor(Color.GREEN);
                ringToneChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                ringToneChannel.enableVibration(true);

                // Both ringing channels use identical attributes; only the sound URI differs.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

                System.out.println( "shshsh " + " reactTrack ringTonePath" + ringTonePath );
                ringToneChannel.setSound(Uri.parse(ringTonePath),audioAttributes );


                NotificationChannel followUpRingToneChannel = new NotificationChannel(followUpChannelId,
                        "selvivio-followUp-ringtone" , NotificationManager.IMPORTANCE_HIGH);
                followUpRingToneChannel.setLightColor(Color.GREEN);
                followUpRingToneChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                followUpRingToneChannel.enableVibration(true);

                AudioAttributes followUpAttr = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

                String ringTonePathFollowUp = Uri.parse("android.resource://"+   mContext.getPackageName() +  "/" + R.raw.follow_up_ringtone ).toString();
                followUpRingToneChannel.setSound(Uri.parse(ringTonePathFollowUp),followUpAttr );

                // Channels are created on every notification; creating one whose id already exists
                // is allowed and does not change its sound.
                NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(ringToneChannel);
                manager.createNotificationChannel(defaultchannel);
                manager.createNotificationChannel(followUpRingToneChannel);
                System.out.println( "shshsh " + " reactTrack chan2 createNotificationChannel");

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // A ringing notification goes to the follow-up channel when isFollowUp is true, and
            // otherwise to the channel keyed by the current ringtone.
            if(shouldRing == true) {
                String channelID = "" ;
                if (isFollowUp == false)
                    channelID = ringToneChannelId;
                else
                    channelID = followUpChannelId;

                notification.setChannelId(channelID);
            }
            else
                notification.setChannelId("selvivio-default");
            // Auto-cancel is set only on this O-and-later branch.
            notification.setAutoCancel(true);
        }
        else {

            // Below O there are no channels, so priority, sound and flags go directly on the
            // builder.
            if(shouldRing == true) {
                notification.setPriority(Notification.PRIORITY_HIGH);
                // Lights only: a default sound would replace the ringtone set below.
                notification.setDefaults(Notification.DEFAULT_LIGHTS);
                // This makes buildNotification add FLAG_INSISTENT, which repeats the sound until
                // the notification is cancelled or the shade is opened.
                mInsistent = true;
                final SharedPreferences pref = mContext.getSharedPreferences("ringtones", Context.MODE_PRIVATE);
                final String path = pref.getString("ringtonesUrl", "");

                // This is the same preference-or-bundled fallback as the O branch, without the
                // system-default fallback on error.
                if(path == null || path.isEmpty())
                    notification.setSound(Uri.parse("android.resource://"+   mContext.getPackageName() +  "/" + R.raw.ringtone ));
                else
                    notification.setSound(Uri.parse(path));

            }
            else
            {
                // A non-ringing notification gets high priority only, with no custom sound and no
                // insistent flag.
                notification.setPriority(Notification.PRIORITY_HIGH);
            }

        }

        return notification;



    }
}
