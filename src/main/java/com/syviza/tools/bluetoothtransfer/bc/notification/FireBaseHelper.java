/*
 * Application subclass that sets up FastSave at start-up and holds, as public static mutable
 * fields, the morning (9:30) and evening (20:00) alarm times and the intent extra keys that carry
 * each alarm's trigger time.
 */
package com.syviza.tools.bluetoothtransfer.bc.notification;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class FireBaseHelper extends Application {

    public static int morning_alarm_hour = 9;
    public static int morning_alarm_minute = 30;
    public static String KEY_MORNING_TRIGGER_TIME = "morning_trigger_time";

    public static int evening_alarm_hour = 20;
    public static int evening_alarm_minute = 0;
    public static String KEY_EVENING_TRIGGER_TIME = "evening_trigger_time";

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen reads FastSave, which works only once it is initialised.
        FastSave.init(this);
    }
}
