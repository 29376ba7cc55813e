/*
 * Checks the daily reminders: opening HomeActivity starts the morning and evening notify services,
 * which set wake-up alarms whose receivers post a notification and set the alarm again a day
 * later. The REMOVE_ADS flag, the boot receiver's enabled state and the boot broadcast are tested
 * too. openHomeAndRunServices drains the services the app asked to start and creates each one,
 * since Robolectric only records such requests. alarm finds a scheduled alarm by request code,
 * 1234 for morning and 5678 for evening, and the assert helpers check the alarm, its intent extras
 * and the posted notification.
 */
package com.syviza.tools.bluetoothtransfer.bc.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.Device;
import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Application app;
    /**
     * Shadow of the app's AlarmManager, read for scheduled alarms and used to fire them.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = Device.app();
        Device.phone();
        Device.storage(1000, 375);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void homeScreenSchedulesMorningAndEveningAlarms() {
        List<String> started = openHomeAndRunServices();

        // Morning must be started before evening, and together they leave exactly two alarms.
        assertEquals(2, started.size());
        assertEquals(MorningNotifyService.class.getName(), started.get(0));
        assertEquals(EveningNotifyService.class.getName(), started.get(1));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Each alarm's intent must carry its trigger time under the FireBaseHelper key, equal to
        // triggerAtTime.
        assertAlarm(alarm(1234), MorningReceiver.class, FireBaseHelper.KEY_MORNING_TRIGGER_TIME, next(9, 30));
        assertAlarm(alarm(5678), EveningReceiver.class, FireBaseHelper.KEY_EVENING_TRIGGER_TIME, next(20, 0));
    }

    @Test
    public void eachAlarmPostsItsNotificationAndRearmsOneDayOn() throws Exception {
        openHomeAndRunServices();
        // Trigger times are saved before firing, since firing replaces each alarm with one a day
        // later.
        long morning = alarm(1234).triggerAtTime;
        long evening = alarm(5678).triggerAtTime;

        alarms.fireAlarm(alarm(1234));
        idle();
        assertNotification(eu_consent_Helper.firebase_morning_message);
        // Clears the morning notification so assertNotification's count of exactly one holds for
        // the evening one.
        notifications.cancelAll();

        alarms.fireAlarm(alarm(5678));
        idle();
        assertNotification(eu_consent_Helper.firebase_evening_message);

        long day = TimeUnit.DAYS.toMillis(1);
        // Still two alarms after both fire, so each receiver replaced its alarm rather than adding
        // one, each exactly 86,400,000 ms after the first.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertAlarm(alarm(1234), MorningReceiver.class, FireBaseHelper.KEY_MORNING_TRIGGER_TIME, morning + day);
        assertAlarm(alarm(5678), EveningReceiver.class, FireBaseHelper.KEY_EVENING_TRIGGER_TIME, evening + day);
    }

    @Test
    public void withAdsRemovedNoRemindersStartAndAnAlarmPostsNothingButRearms() {
        // With this stored flag, home must start no service and leave the boot receiver's setting
        // untouched.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        ComponentName reboot = new ComponentName(app, ReBootReceiver.class);

        assertTrue(openHomeAndRunServices().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(reboot));

        // An alarm set before the ads were removed.
        Robolectric.buildService(MorningNotifyService.class).create();
        // create() alone, without home, must have scheduled the morning alarm despite the flag, or
        // this lookup throws.
        long morning = alarm(1234).triggerAtTime;
        alarms.fireAlarm(alarm(1234));
        idle();

        // The receiver posts nothing with the flag set, yet still rearms a day later.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertAlarm(alarm(1234), MorningReceiver.class, FireBaseHelper.KEY_MORNING_TRIGGER_TIME,
                morning + TimeUnit.DAYS.toMillis(1));
    }

    @Test
    public void bootReceiverIsOffUntilHomeThenBootAndNeverKillStartBothServices() throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName reboot = new ComponentName(app, ReBootReceiver.class);
        // The manifest declares ReBootReceiver disabled, so it is found only with
        // MATCH_DISABLED_COMPONENTS, and nothing has overridden that at runtime yet.
        assertFalse(pm.getReceiverInfo(reboot, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(reboot));

        openHomeAndRunServices();
        // Opening home switches the receiver on at runtime.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(reboot));

        // openHomeAndRunServices emptied the started-service queue, so what follows counts only
        // starts caused by the boot broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertStartedBothServices();

        // Destroying the evening service must start both services again, just as a boot does.
        Robolectric.buildService(EveningNotifyService.class).create().destroy();
        idle();
        assertStartedBothServices();
    }

    /** Opens the home screen, then creates each service it started the way the system would. */
    private List<String> openHomeAndRunServices() {
        // setup runs create, start and resume; the idle runs work they posted before the queue is
        // read.
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        List<String> started = new ArrayList<>();
        Intent service;
        // Takes started services oldest first until none remain; startCommand with flags 0 and
        // start id 1 stands for a first start.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
            if (service.getComponent().getClassName().equals(MorningNotifyService.class.getName())) {
                Robolectric.buildService(MorningNotifyService.class, service).create().startCommand(0, 1);
            } else if (service.getComponent().getClassName().equals(EveningNotifyService.class.getName())) {
                Robolectric.buildService(EveningNotifyService.class, service).create().startCommand(0, 1);
            }
        }
        return started;
    }

    /**
     * Expects exactly morning then evening in the queue and nothing after them.
     */
    private void assertStartedBothServices() {
        assertEquals(MorningNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EveningNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Today at hour:minute, or tomorrow if that time has passed, as the services compute it. */
    private static long next(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: checked at 10:00, 9:30 has passed, so the result is 9:30 tomorrow; checked at
        // 8:00, it is 9:30 today.
        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTimeInMillis();
    }

    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the PendingIntent's request code and throws if no scheduled alarm uses
            // it.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm with request code " + requestCode);
    }

    private static void assertAlarm(ScheduledAlarm alarm, Class<?> receiver, String key, long time) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(receiver.getName(), intent.getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.allowWhileIdle);
        assertEquals(time, alarm.triggerAtTime);
        // getLongExtra defaults to 0, so a missing extra fails unless the expected time is 0.
        assertEquals(time, intent.getLongExtra(key, 0));
    }

    /** One notification with the app's name and this text; tapping it opens HomeActivity. */
    private void assertNotification(String text) throws Exception {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent must start HomeActivity, read from the app's started-activity
        // queue once the looper has run.
        notification.contentIntent.send();
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
