/*
 * Builds and posts the app's status-bar notifications through NotificationCompat and the system
 * NotificationManager: a service-due alert, a trip summary, an ongoing tracking notice and a
 * foreground notification. The two tappable ones open MainActivity with an action string that
 * tells it which content to show. TaskStackBuilder wraps that intent so the activity gets a
 * synthesized back stack. Each notification is keyed by an id: posting again with the same id
 * replaces the one shown, and cancelling by that id removes it. Service-due and summary use fixed
 * ids, while tracking uses the caller's id.
 */
package adam.oiled.domainLayer.facade.managers;

import adam.oiled.R;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.uiLayer.activity.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class NotificationHelper {

    private final Logger tracer = LoggerFactory.getLogger(NotificationHelper.class
            .getSimpleName());
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showServiceDueNotification() {
        tracer.info("Show service due notification");
        Intent contentIntent = new Intent(context, MainActivity.class);
        contentIntent.setAction("key_summary");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(contentIntent);

        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras
        // instead of creating another one.
        PendingIntent pending = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder nfc = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name_oiled))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentText(context.getString(R.string.maintenance_due_soon))
                .setContentIntent(pending);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id: posting again replaces an earlier service-due notification instead of stacking
        // a second one.
        notificationManager.notify(465545646, nfc.build());
    }

    public void showSummaryNotification(Session session) {
        Intent contentIntent = new Intent(context, MainActivity.class);
        contentIntent.setAction("key_last_trip");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(contentIntent);

        PendingIntent pending = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String contentText = session.getTrack()
                .getFormattedDistance() + " in " + session.getFormattedDuration();
        long notificationTime = System.currentTimeMillis();

        NotificationCompat.Builder nfc = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.launcher)
                .setContentTitle(context.getString(R.string.oiled_summary))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setContentText(contentText)
                .setWhen(notificationTime);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelSummaryNotification removes this notification by the same id, so the two numbers
        // must stay equal.
        notificationManager.notify(1234342, nfc.build());
        tracer.info("Show summary notification " + contentText);
    }

    public void showLocationNotification(Session session, int id) {
        String contentText = context.getString(R.string.waiting_for_gps);
        long notificationTime = System.currentTimeMillis();

        // Until the session has a valid fix, the text says GPS is awaited and the time is now;
        // after that it shows the track distance and the latest fix's timestamp.
        if (session.hasValidLocation()) {
            contentText = "Distance " + session.getTrack()
                    .getFormattedDistance();
            notificationTime = session.getLatestTimeStamp();
        }

        // Ongoing, so the user cannot swipe it away, and it has no content intent, so tapping it
        // opens nothing. It stays until removeLocationNotification is called with the same id.
        NotificationCompat.Builder nfc =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.launcher)
                        .setContentTitle(context.getString(R.string.tracking))
                        .setOngoing(true)
                        .setWhen(notificationTime)
                        .setContentText(contentText);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, nfc.build());
        tracer.info("Show location notification " + contentText);
    }

    public void removeLocationNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public void cancelSummaryNotification() {
        // Cancelling works only by id, so the location-named method serves for the summary id as
        // well.
        removeLocationNotification(1234342);
    }

    public Notification getForegroundNotification() {
        String contentText = context.getString(R.string.connected_to_your_car);
        long notificationTime = System.currentTimeMillis();

        NotificationCompat.Builder nfc = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.launcher)
                .setContentTitle(context.getString(R.string.app_name_oiled))
                .setOngoing(true)
                .setWhen(notificationTime)
                .setContentText(contentText);
        // Built but not posted; the caller decides how it is shown.
        return nfc.build();
    }
}
