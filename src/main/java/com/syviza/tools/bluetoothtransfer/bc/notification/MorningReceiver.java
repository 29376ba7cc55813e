package com.syviza.tools.bluetoothtransfer.bc.notification;

import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Helper;

/**
 * Runs on each morning alarm: EveningReceiver's work with the morning message, trigger-time extra
 * and request code (MorningNotifyService's 1234).
 */
public class MorningReceiver extends EveningReceiver {

    @Override
    String Message() {
        return eu_consent_Helper.firebase_morning_message;
    }

    @Override
    String TriggerTimeKey() {
        return FireBaseHelper.KEY_MORNING_TRIGGER_TIME;
    }

    @Override
    int RequestCode() {
        return 1234;
    }
}
