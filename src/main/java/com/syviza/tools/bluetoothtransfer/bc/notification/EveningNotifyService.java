/*
 * Schedules the first evening notification alarm when the service is created. It picks the next
 * occurrence of FireBaseHelper's evening hour and minute and sets an exact RTC wake-up alarm that
 * broadcasts to EveningReceiver. That receiver then posts the notification and schedules the
 * following day itself. The service returns START_STICKY, starts itself again when its task is
 * removed and broadcasts a NeverKill action when destroyed.
 */
package com.syviza.tools.bluetoothtransfer.bc.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class EveningNotifyService extends Service {

    public EveningNotifyService() {
        //Default constructor
    }

    @Override
    public void onCreate() {
        Log.e("Evening Service :: ","Evening Service Start...");
        // onCreate runs once per service instance, so startService calls on a running service
        // reach only onStartCommand and do not reschedule.
        GenerateAlarm();
    }

    private void GenerateAlarm() {

        // Builds today at the configured time with seconds and milliseconds zeroed, e.g.
        // 20:00:00.000. If now is already past that, it moves to the same time tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,FireBaseHelper.evening_alarm_hour);
        calendar.set(Calendar.MINUTE,FireBaseHelper.evening_alarm_minute);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        //If that hour is passed, then move it to the next day
        if(Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        long triggerTime = calendar.getTimeInMillis();

        //Within the receiver class, we can create a new alarm
        Intent intent = new Intent(this, EveningReceiver.class);
        intent.putExtra(FireBaseHelper.KEY_EVENING_TRIGGER_TIME,triggerTime);

        //Provide different requestCode for different requests
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,5678,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Now create the alarm once again to replace
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any pending alarm for the same PendingIntent before the new time
        // is set.
        alarmManager.cancel(pendingIntent);

        // Android 6.0 and later get setExactAndAllowWhileIdle so the alarm can fire in Doze. 4.4
        // to 5.1 use setExact, since plain set may be batched there. Older versions use set, which
        // is exact on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
        }

        Log.e("Evening Alarm:","Evening alarm start...");

    }

    @Override
    public void onDestroy() {
        Log.e("Evening Service :: ","Evening Service destroyed...");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("NeverKill");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //start service from here
        super.onTaskRemoved(rootIntent);
        Log.e("Task Removed :: ","Evening Task Removed...");
        Intent restartServiceTask = new Intent(this,EveningNotifyService.class);
        startService(restartServiceTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
