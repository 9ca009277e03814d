/*
 * Firebase messaging service that turns data messages into a single notification. For a message
 * with data it logs each key, and when "storeid" is present it switches LMTApplication.TabTag to
 * "ALARM" and stores the id on the application object. It then sets the launcher badge from
 * "count" and posts the "alert" text as a notification that opens LMTLoginActivity1 in a fresh
 * task. The notification intent carries no extras, so the store id travels only through the
 * application object.
 */
package com.cybezo.rtsp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LMTGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object represents the message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String,String> data = remoteMessage.getData();
        // Messages with no data payload produce no badge and no notification.
        if(data!=null&&data.size()!=0){
            for(String k:data.keySet()){
                Log.d("HsuFcm","Recieve data keys:"+k);
                Log.d("HsuFcm","Recieve data "+k+":"+data.get(k));
            }
            String msg = data.get("message");
            String msgcount = data.get("count");
            String headline = data.get("alert");
            if(data.containsKey("storeid")){
                String storeId = data.get("storeid");
                // These values live in static and application fields, so they last only as long as
                // the process.
                LMTApplication.TabTag = "ALARM";
                ((LMTApplication)getApplication()).setStoreId(storeId);
            }
            // The "alert" value becomes the notification text; "count" drives the badge.
            sendNotification(headline,msgcount);
        }
    }



    /**
     * Create and show a simple notification containing the received alert text.
     *
     * @param msg alert text to show.
     */
    private void sendNotification(String msg, String msgcount) {
        // Integer.valueOf parses a decimal string, so a missing or non-numeric "count" throws
        // NumberFormatException here, before any notification is posted.
        ShortcutBadger.with(getApplicationContext()).count(Integer.valueOf(msgcount));
        Intent intent = new Intent(this, LMTLoginActivity1.class);
        // Together with NEW_TASK, CLEAR_TASK removes any existing task so the login screen starts
        // a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //build the back stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        stackBuilder.addParentStack(LMTLoginActivity1.class);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated rather than duplicated.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId  = "HSchanel";
        // The channel is created on every message; creating an existing channel id again does not
        // change its importance.
        if(Build.VERSION.SDK_INT >= 26){
        NotificationChannel channel = new NotificationChannel(channelId, "HSstore", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(-1)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        // A fixed id of 0 replaces any earlier notification, so only the latest alert is shown.
        notificationManager.notify(0,notification);
    }
}
