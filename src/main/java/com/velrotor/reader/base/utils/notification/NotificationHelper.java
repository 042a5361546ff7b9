/*
 * Posts download notifications through NotificationManagerCompat on one low-importance channel. On
 * Android 8 and later, initNotificationChannels has to run before posting, because a notification
 * on a channel that does not exist is not shown. The id comes from the customer and catalog, so
 * repeated progress calls update one entry and removeNotification cancels that same entry.
 */
package com.velrotor.reader.base.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.ui.LibraryActivity;

import java.util.List;

/**
 * The download notification of each issue, one per customer and catalog, on the "downloads" channel.
 */
public class NotificationHelper {
    /**
     * The channel and every builder must use this same id.
     */
    public static final String DOWNLOAD_CHANNEL_ID = "downloads";

    public static void initNotificationChannels() {
        // Channels exist only from API 26; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Context context = Application.getAppContext();
            final NotificationChannel channel = new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                    context.getString(R.string.notification_channel_downloads), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** Progress while pages arrive (total 0 = finished: a dismissable "downloaded" note). */
    public static void showDownloadNotification(final String customer, final int catalog, final String title,
                                                final int done, final int total) {
        final Context context = Application.getAppContext();
        final boolean finished = total == 0;
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent that opens the library.
        final PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, LibraryActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Progress updates alert only once per id. A finished note is dismissable and cancels
        // itself when tapped, while an unfinished one stays ongoing and cannot be swiped away.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
                .setSmallIcon(finished ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(context.getString(finished ? R.string.notification_download_complete
                        : R.string.notification_downloading))
                .setContentIntent(open)
                .setOnlyAlertOnce(true)
                .setAutoCancel(finished)
                .setOngoing(!finished);
        if (!finished) {
            // A determinate bar: done 12 of total 40 shows 30 percent.
            builder.setProgress(total, done, false);
        }
        NotificationManagerCompat.from(context).notify(notificationId(customer, catalog), builder.build());
    }

    public static void removeNotification(final String customer, final int catalog) {
        NotificationManagerCompat.from(Application.getAppContext()).cancel(notificationId(customer, catalog));
    }

    public static void removeNotification(final List<Catalog> catalogs) {
        for (final Catalog catalog : catalogs) {
            // Cancels one notification per catalog, using the same id scheme as
            // showDownloadNotification.
            removeNotification(catalog.getCustomer(), catalog.getCatalog());
        }
    }

    private static int notificationId(final String customer, final int catalog) {
        // The customer must not be null. Example: catalog 5 with customer "abc" (hash 96354) gives
        // 155 + 96354 = 96509. Int arithmetic wraps on overflow.
        return catalog * 31 + customer.hashCode();
    }
}
