/*
 * Handles the evening alarm broadcast. It posts a notification with the app name and a configured
 * message unless the FastSave flag REMOVE_ADS is set. It then schedules the next alarm one
 * calendar day after the trigger time carried in the intent. Message, TriggerTimeKey and
 * RequestCode supply the settings, and the rescheduled intent targets getClass(), so a subclass
 * overriding them reuses the whole flow for its own alarm. onReceive fills the fields before
 * SetAlarm and sendNotification read them.
 */
package com.syviza.tools.bluetoothtransfer.bc.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EveningReceiver extends BroadcastReceiver {

    Context mContext;
    Bitmap bmp_icon;
    String channel_id, notify_title = "", notify_message = "";
    /**
     * Set in onReceive to the next trigger time before SetAlarm reads it.
     */
    long triggerTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Evening Receiver:","Evening Receiver called!");

        mContext = context;

        notify_title = mContext.getResources().getString(R.string.app_name);
        notify_message = Message().trim();

        // Decoding the icon and posting share one try block, so a failure in either is logged and
        // the alarm is still rescheduled below.
        try {
            bmp_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            FastSave.init(mContext);
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                sendNotification(notify_message, bmp_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Notification:", "Exception in Notification!");
        }

        // When the extra is missing the current time is used, so the next alarm lands one day from
        // now.
        triggerTime = intent.getLongExtra(TriggerTimeKey(), System.currentTimeMillis());

        Log.e("Evening Trigger Time 1:",getDate(triggerTime,"dd-MM-yyyy HH:mm"));

        // The next alarm is one calendar day after the previous trigger, e.g. 20:00 today becomes
        // 20:00 tomorrow, also across a daylight saving change. A late delivery therefore does not
        // push later alarms back.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(triggerTime);
        next.add(Calendar.DATE, 1);
        triggerTime = next.getTimeInMillis();

        Log.e("Evening Trigger Time 2:",getDate(triggerTime,"dd-MM-yyyy HH:mm"));

        // SetAlarm reads the triggerTime field, so it must run after the one-day step above.
        SetAlarm();

    }

    /**
     * Schedules an exact wake-up broadcast back to this receiver class at the triggerTime field.
     */
    private void SetAlarm() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, FireBaseHelper.evening_alarm_hour);
        calendar.set(java.util.Calendar.MINUTE, FireBaseHelper.evening_alarm_minute);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);

        //If that hour is passed, then move it to the next day
        if(Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        //Within the receiver class, we can create a new alarm
        Intent intent = new Intent(mContext, getClass());
        intent.putExtra(TriggerTimeKey(),triggerTime);

        //Provide different requestCode for different requests
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,RequestCode(),intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Now create the alarm once again to replace
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Uses the same API split as the services: allow-while-idle from 6.0, exact from 4.4, and
        // plain set before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //M version = API 23 i.e Android 6.0
            alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }
        else {
            alarmManager.set(android.app.AlarmManager.RTC_WAKEUP,triggerTime,pendingIntent);
        }

        Log.e("Evening Alarm:","Evening alarm start from receiver...");

    }

    // The evening alarm's settings; MorningReceiver gives the morning ones.
    String Message() {
        return eu_consent_Helper.firebase_evening_message;
    }

    String TriggerTimeKey() {
        return FireBaseHelper.KEY_EVENING_TRIGGER_TIME;
    }

    int RequestCode() {
        return 5678;
    }

    /**
     * Formats an epoch-millisecond time with the given pattern in the device's default time zone;
     * here it feeds the log lines.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * From Android 8.0 a notification needs a channel, so the channel is created before posting.
     * The tap intent opens HomeActivity with CLEAR_TOP and is one-shot, so it serves a single tap.
     */
    private void sendNotification(String message, Bitmap bmp_icon) {
        channel_id = "FCM Channel";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel pushNotificationChannel = new NotificationChannel(channel_id, "Product", NotificationManager.IMPORTANCE_DEFAULT);

            pushNotificationChannel.setDescription("Notifications regarding our app");
            pushNotificationChannel.enableLights(true);
            pushNotificationChannel.setLightColor(Color.RED);

            mNotificationManager.createNotificationChannel(pushNotificationChannel);

            notificationBuilder.setChannelId(channel_id);

        }

        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int NOTIFICATION_ID = 0;

        notificationBuilder.setLargeIcon(bmp_icon);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setContentTitle(notify_title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is random in 0 to 999, so later notifications usually sit beside
        // earlier ones. When two share an id, the newer one replaces the older.
        notificationManager.notify(getRandomInteger(1000, NOTIFICATION_ID), notificationBuilder.build());
    }

    /**
     * Returns a value from minimum up to but not including maximum. The maximum comes first, e.g.
     * (1000, 0) gives 0 to 999.
     */
    public int getRandomInteger(int maximum, int minimum) {
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }

    //notification icon code
    private int getNotificationIcon() {
        // From 5.0 the status-bar icon uses a dedicated drawable; earlier versions use the
        // launcher icon.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.mipmap.ic_launcher;
    }

}
