/*
 * Builds and posts the reminder notifications that RemindUserService and RemindNextEpisodeService
 * send. It creates the channel where the platform needs one, points the tap at MainActivity with
 * an optional movie id, and posts under the caller's id.
 */
package com.soltelix.mainapp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.soltelix.R
import com.soltelix.mainapp.main.MainActivity

/**
 * The same id is used to create the channel and to build the notification, so the two must match.
 */
private const val CHANNEL_ID = "reminders"

/**
 * Posts a reminder that opens MainActivity. With a movie id the activity opens that movie
 * (MainActivity.processIntent reads "notification_movie_id").
 */
fun postReminder(context: Context, notificationId: Int, text: String, movieId: Int? = null) {
    // Channels exist only from Android O; creating one that already exists does not add a second
    // one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
    val intent = Intent(context, MainActivity::class.java).apply {
        // NEW_TASK is needed to start an activity from a worker's context; CLEAR_TOP with
        // SINGLE_TOP lets a running MainActivity receive the intent instead of being stacked
        // again.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        movieId?.let { putExtra("notification_movie_id", it) }
    }
    // The request code is the notification id, so 1001 and 1002 each keep their own PendingIntent;
    // FLAG_UPDATE_CURRENT puts the latest movie id into it.
    val pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(text)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()
    // Posting again with the same id replaces the earlier reminder of that kind, so at most one of
    // each is shown.
    NotificationManagerCompat.from(context).notify(notificationId, notification)
}
