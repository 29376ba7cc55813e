package com.syviza.tools.bluetoothtransfer.bc.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by HomeActivity. After the device boots it starts both notification services again,
 * which schedule the next morning and evening alarms.
 */
public class ReBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MorningNotifyService.class));
        context.startService(new Intent(context, EveningNotifyService.class));
    }
}
