/*
 * Turns incoming Firebase data messages into system notifications whose tap opens a screen chosen
 * by the payload's noti_type. onMessageReceived reads the stored token and the payload, picks a
 * target activity and its extras, and wraps them in a PendingIntent kept in the pendingIntent
 * field. It then calls showNotification, which plays the default notification sound, builds the
 * notification and posts it. Because showNotification reads the intent it is handed from that
 * field, the field must be set before each call.
 */
package com.brivaria.ocm_app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivaria.ocm_app.CustomerViewActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.OrderDetailsActivity;
import com.brivaria.ocm_app.OrderReturnDetailsActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Written by onMessageReceived or setDefaultIntent, then passed to showNotification; it stays
     * null until the first message is handled.
     */
    PendingIntent pendingIntent = null;
    PrefsHelper prefHelper;

    /**
     * Replaced by the payload's noti_type on every message before it is read, so it may become
     * null.
     */
    String notiType = "default";

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        prefHelper = new PrefsHelper(this);
        String token = prefHelper.getString2(AppUtils.tokenKey);
        notiType = remoteMessage.getData().get("noti_type");

        // An empty stored token sends every message down this plain path, whatever its type. Here
        // a notification is posted only when both title and body are present.
        if (notiType == null || token.isEmpty()) {

            if (remoteMessage.getData().get("title") != null && remoteMessage.getData().get("body") != null) {
                setDefaultIntent();
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), pendingIntent);
            }
            return;
        }

        // Each type uses its own request code, 1 to 4, and the splash screen uses 0. With
        // FLAG_UPDATE_CURRENT, a later message of the same type replaces the extras of that type's
        // PendingIntent. For example, two order messages leave both earlier and later
        // notifications opening the newer order_id. Because order and order_history use codes 1
        // and 4, they stay separate even though both open OrderDetailsActivity.
        switch (notiType) {
            case "order":
                // CLEAR_TOP removes activities stacked above OrderDetailsActivity if it is already
                // in the task.
                Intent intentO = new Intent(this, OrderDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentO.putExtra("ID", remoteMessage.getData().get("order_id"));
                pendingIntent = PendingIntent.getActivity(this, 1, intentO, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case "customer":
                Intent intent = new Intent(this, CustomerViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CUSTOMER_ID", remoteMessage.getData().get("customer_id"));
                intent.putExtra("CUSTOMER_NAME", "");
                pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case "product_return":
                Intent intentR = new Intent(this, OrderReturnDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentR.putExtra("RETURN_ORDER_ID", remoteMessage.getData().get("return_id"));
                pendingIntent = PendingIntent.getActivity(this, 3, intentR, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case "order_history":
                Intent intentOh = new Intent(this, OrderDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentOh.putExtra("ID", remoteMessage.getData().get("order_id"));
                pendingIntent = PendingIntent.getActivity(this, 4, intentOh, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            // Unknown types fall back to opening the splash screen.
            default:
                setDefaultIntent();
        }

        // On the typed path, title and body are not checked, so either may be null here.
        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), pendingIntent);
    }

    private void setDefaultIntent() {
        Intent intent = new Intent(this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(String notiTitle, String message, PendingIntent intent) {
        // The channel id is fixed, so on Android O and later every notification goes through this
        // single channel.
        String channelid = "ocm_brivaria_app";

        try {
            // The sound is played by hand in addition to the notification. Any failure is
            // swallowed so that the notification is still posted.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_logo);
        // The channel is set through setChannelId rather than the constructor. Priority, vibration
        // and lights on the builder take effect only below Android O, where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_logo)
                .setLargeIcon(icon)
                .setChannelId(channelid)
                .setContentTitle(notiTitle)
                .setContentText(message)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSubText("New Notification in OC M app..")
                .setAutoCancel(true)
                .setColor(Color.parseColor("#03638A"))
                .setVibrate(new long[]{1000, 1000})
                .setLights(Color.parseColor("#03638A"), 1000, 1000);
        Notification notification = builder.build();
        // The vibration pattern {1000, 1000} means wait 1000 ms, then vibrate for 1000 ms.
        notification.vibrate = new long[]{1000, 1000};

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created again on every call, named after the current title and
            // described by the current body. Re-creating an existing channel id can update its
            // name and description, but not its importance.
            NotificationChannel channel = new NotificationChannel(
                    channelid,
                    notiTitle,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(message);
            channel.setShowBadge(true);

            channel.enableVibration(true);
            channel.enableLights(true);
            manager.createNotificationChannel(channel);
        }

        // Truncating the time in milliseconds to an int gives each notification a fresh id, so a
        // new one does not replace an earlier one.
        int id = (int) System.currentTimeMillis();
        manager.notify(id, notification);
    }
}
