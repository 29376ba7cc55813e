/*
 * Builds the app's yes/no dialogs on one shared layout and reports whether a network connection is
 * up. The consent and exit questions both pass their texts and button actions to ShowDialog.
 * ShowDialog inflates eu_consent_dialog_rate, applies the Roboto font named in eu_consent_Helper
 * to all four views and wires both buttons. A consent answer is stored through FastSave under two
 * boolean keys, while a yes to the exit question closes the activity's task.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check, the EEA ads-consent question and the exit question, each in the
 * eu_consent_dialog_rate dialog.
 */
public class eu_consent_Class {

    /**
     * Returns false in two cases: when there is no active network at all, because
     * getActiveNetworkInfo returns null, and when a network exists but is not yet connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Asks an EEA user whether ads may be personalised and stores the answer. The activity may be
     * null: the dialog is shown on the context, which is the calling screen.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // Yes is wired to ConsentAnswer(false), meaning personalised ads are allowed, and No to
        // ConsentAnswer(true). Either button records that consent was set.
        ShowDialog(context, "Ads Consent",
                "We show ads to keep this app free. Can we use your data to show you ads that are more relevant to you?",
                "Yes", "No", new ConsentAnswer(false), new ConsentAnswer(true));
    }

    public static void ExitDialog(Context context, final Activity activity) {
        // Only Yes has an action. No passes null, so it just closes the dialog and the screen
        // stays open.
        ShowDialog(context, "Exit", "Are you sure you want to exit?", "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and those below it in the same task, not
                // just the current screen.
                activity.finishAffinity();
            }
        }, null);
    }

    /**
     * One listener class serves both consent buttons; the flag it stores is fixed when it is
     * built.
     */
    static class ConsentAnswer implements View.OnClickListener {
        boolean non_personalize;

        ConsentAnswer(boolean non_personalize) {
            this.non_personalize = non_personalize;
        }

        @Override
        public void onClick(View v) {
            // Saved on either button, so this key only says a choice was made; the next line holds
            // which one.
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
            FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
        }
    }

    /** Each button runs its action, if any, then closes the dialog. */
    private static void ShowDialog(Context context, String header, String message, String yes, String no,
                                   final View.OnClickListener yes_action, final View.OnClickListener no_action) {
        final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.eu_consent_dialog_rate);
        // Not cancelable: back and outside touches do nothing, so one of the two buttons is the
        // only way to close it.
        dialog.setCancelable(false);
        Button btn_yes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = dialog.findViewById(R.id.dialog_conform_txt_message);

        // The font is loaded from the app's assets again each time a dialog is built.
        Typeface font = Typeface.createFromAsset(context.getAssets(), eu_consent_Helper.roboto_font_path);
        btn_yes.setTypeface(font);
        btn_no.setTypeface(font);
        txt_header.setTypeface(font);
        txt_message.setTypeface(font);

        txt_header.setText(header);
        txt_message.setText(message);
        btn_yes.setText(yes);
        btn_no.setText(no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the optional action runs; with a null action the
                // tap only dismisses.
                dialog.dismiss();
                if (yes_action != null) {
                    yes_action.onClick(v);
                }
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (no_action != null) {
                    no_action.onClick(v);
                }
            }
        });
        dialog.show();
    }
}
