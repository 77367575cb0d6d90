/*
 * Puts itself in the foreground on each start command. On Android O and later it first creates a
 * low-importance "exerciseChannel"; it then posts an ongoing notification titled with the app name
 * and showing the intent's walkingName. Binding returns null, and START_NOT_STICKY stops the
 * system from restarting it after a kill.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the workout running in the foreground with a notification naming the current exercise
 * (the extra "walkingName").
 */
public class ForegroundService extends Service {

    static final String CHANNEL_ID = "exerciseChannel";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Channels exist only from API 26; on older versions NotificationCompat ignores the
            // channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Workout", NotificationManager.IMPORTANCE_LOW);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(yoga.weightloss.workout.R.string.app_name))
                .setContentText(intent.getStringExtra("walkingName"))
                .setSmallIcon(yoga.weightloss.workout.R.drawable.ic_play_arrow)
                .setOngoing(true)
                .build();
        // Using id 1 on every start replaces the same notification instead of adding another.
        startForeground(1, notification);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
