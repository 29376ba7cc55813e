/*
 * Schedules the first morning notification alarm when the service is created. The alarm falls at
 * the next occurrence of FireBaseHelper's morning hour and minute and is an exact RTC wake-up
 * broadcast to MorningReceiver carrying that time. It cancels any earlier alarm for the same
 * PendingIntent first. The service returns START_STICKY, starts itself again when its task is
 * removed and broadcasts a NeverKill action on destroy.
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

public class MorningNotifyService extends Service {

    public MorningNotifyService() {
        //Default constructor
    }

    @Override
    public void onCreate() {
        Log.e("Morning Service :: ","Morning Service Start...");
        // Runs once per service instance, as onCreate does; further startService calls only reach
        // onStartCommand.
        GenerateAlarm();
    }

    private void GenerateAlarm() {

        // With the default 9:30 this is today at 09:30:00.000, moved to tomorrow when now is
        // later, e.g. a start at 10:00 gives 09:30 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,FireBaseHelper.morning_alarm_hour);
        calendar.set(Calendar.MINUTE,FireBaseHelper.morning_alarm_minute);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        //If that hour is passed, then move it to the next day
        if(Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        long triggerTime = calendar.getTimeInMillis();

        //Within the receiver class, we can create a new alarm
        Intent intent = new Intent(this, MorningReceiver.class);
        intent.putExtra(FireBaseHelper.KEY_MORNING_TRIGGER_TIME,triggerTime);

        //Provide different requestCode for different requests
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,1234,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Now create the alarm once again to replace
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // From 6.0, setExactAndAllowWhileIdle lets the alarm fire during Doze. 4.4 to 5.1 need
        // setExact for an exact time, and set is already exact on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }

        Log.e("Morning Alarm:","Morning alarm start...");

    }

    @Override
    public void onDestroy() {
        Log.e("Morning Service :: ","Morning Service destroyed...");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("NeverKill");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //start service from here
        super.onTaskRemoved(rootIntent);
        Log.e("Task Removed :: ","Morning Task Removed...");
        // Starts this service again after its task is removed.
        Intent restartServiceTask = new Intent(this,MorningNotifyService.class);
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
