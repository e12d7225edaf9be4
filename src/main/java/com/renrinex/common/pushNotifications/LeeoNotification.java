/*
 * Builds and cancels the app's system notifications. getBuilder sets the shared look: max
 * priority, auto-cancel, group summary and the default notification sound. It then picks tap
 * targets from the push type. Alarms and threshold alerts get a default intent plus Dismiss and
 * Listen or View actions, each opening the splash screen with the item UUID, the notification id
 * and a launch mode as extras. Every other push opens the splash screen with no extras. The
 * notification id passed in is the one later given to dismissNotification to remove it.
 */
package com.renrinex.common.pushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renrinex.R;
import com.renrinex.common.models.pojo.GCMPushMessage;
import com.renrinex.splashScreen.SplashScreenActivity;

import java.util.Date;

public class LeeoNotification {

    public static final String KEY_LAUNCH_MODE = "KEY_LAUNCH_MODE";
    public static final int LAUNCH_MODE_DEFAULT = 0;
    public static final int LAUNCH_MODE_DISMISS = 1;

    public static final String NOTIFICATION_ID  = "NOTIFICATION_ID";

    public static final int ALARM_PUSH_TYPE = 1;
    public static final int ALERT_PUSH_TYPE = 2;

    private static final String NOTIFICATION_GROUP = "LEEO_GROUP";

    private static final String NOTIFICATION_TITLE = "Leeo";
    private static final String DISMISS = "Dismiss";
    private static final String LISTEN = "Listen";
    private static final String VIEW = "View";

    private static final Class DEFAULT_LAUNCH_CLASS = SplashScreenActivity.class;

    /**
     * message.content must be non-null, because the switch reads its pushType; the GCM listener
     * calls this only after checking that.
     */
    public static NotificationCompat.Builder getBuilder(Context context, GCMPushMessage message, int notificationId) {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int dismissIconId = getDismissIconRecourseId();

        int listenIconId = getListenIconRecourseId();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.leeo_logo_no_text)
                .setContentTitle(NOTIFICATION_TITLE)
                .setContentText(message.summary)
                .setGroup(NOTIFICATION_GROUP)
                .setGroupSummary(true)
                .setSound(alarmSound)
                .setWhen(0);

        // For an alarm, the content tap and Listen reuse one default PendingIntent, so both open
        // the same screen in launch mode 0; Dismiss uses launch mode 1.
        switch (message.content.pushType) {
            case ALARM_PUSH_TYPE:
                final String alarmUUID = message.content.alarmUUID;
                PendingIntent pendingDefaultIntent = createDefaultIntent(context, alarmUUID, notificationId);
                PendingIntent pendingDismissIntent = createDismissIntent(context, alarmUUID, notificationId);
                mBuilder.setContentIntent(pendingDefaultIntent)
                        .addAction(dismissIconId, DISMISS, pendingDismissIntent)
                        .addAction(listenIconId, LISTEN, pendingDefaultIntent);
                break;
            case ALERT_PUSH_TYPE:
                // Only the above_threshold and below_threshold alert types get a UUID and actions;
                // other alert types, and a null alertType, fall to the plain launch intent.
                if ("above_threshold".equals(message.content.alertType) || "below_threshold".equals(message.content.alertType)) {
                    final String alertUUID = message.content.alertUUID;
                    pendingDefaultIntent = createDefaultIntent(context, alertUUID, notificationId);
                    pendingDismissIntent = createDismissIntent(context, alertUUID, notificationId);
                    mBuilder.setContentIntent(pendingDefaultIntent)
                            .addAction(dismissIconId, DISMISS, pendingDismissIntent)
                            .addAction(listenIconId, VIEW, pendingDefaultIntent);
                } else {
                    mBuilder.setContentIntent(createDeviceStatusIntent(context));
                }
                break;
            default:
                mBuilder.setContentIntent(createDeviceStatusIntent(context));
                break;
        }

        return mBuilder;
    }

    private static int getDismissIconRecourseId() {

        // Lollipop and newer use the app's own drawables; older versions fall back to platform
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_cancel_black;
        } else {
            return android.R.drawable.ic_delete;
        }
    }

    private static int getListenIconRecourseId() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_play_circle_black;
        } else {
            return android.R.drawable.ic_media_play;
        }
    }

    private static PendingIntent createDeviceStatusIntent(Context context) {
        Intent intent = new Intent(context, DEFAULT_LAUNCH_CLASS);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing splash screen in the
        // task instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Date date = new Date();
        return PendingIntent.getActivity(
                context,
                (int) date.getTime(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

    }

    private static PendingIntent createDefaultIntent(Context context, String uniqueID, int notificationId) {
        Intent intent = createIntent(context, uniqueID, notificationId);
        intent.putExtra(KEY_LAUNCH_MODE, LAUNCH_MODE_DEFAULT);

        // Extras do not make PendingIntents distinct, so the request code does: the current time
        // in milliseconds cut to its low 32 bits, e.g. 4294967301 becomes 5, and the matching
        // dismiss intent's ~5 is -6. FLAG_CANCEL_CURRENT cancels an earlier PendingIntent only
        // when both request code and intent match.
        Date date = new Date();
        return PendingIntent.getActivity(
                context,
                (int)date.getTime(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Launch mode 1 tells the splash screen to dismiss the item; the time's complement as its
     * request code keeps it apart from the default intent created in the same millisecond.
     */
    private static PendingIntent createDismissIntent(Context context, String uniqueID, int notificationId) {
        Intent intent = createIntent(context, uniqueID, notificationId);
        intent.putExtra(KEY_LAUNCH_MODE, LAUNCH_MODE_DISMISS);

        Date date = new Date();
        return PendingIntent.getActivity(
                context,
                ~(int) date.getTime(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Holds the extras shared by both intents; the item key is the literal "ALERT_ITEM_UUID" for
     * alarms as well as alerts.
     */
    private static Intent createIntent(Context context, String uniqueId, int notificationId) {
        Intent intent = new Intent(context, DEFAULT_LAUNCH_CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("ALERT_ITEM_UUID", uniqueId);
        intent.putExtra(LeeoNotification.NOTIFICATION_ID, notificationId);

        return intent;
    }

    /**
     * Cancels one notification by the id that getBuilder's intents carry under NOTIFICATION_ID.
     */
    public static void dismissNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void dismissAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
