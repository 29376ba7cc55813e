/*
 * Shows the app's version name, read from the package manager with a "Version " prefix, and closes
 * when the back button is tapped.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the home screen's info icon: shows the app's name and version.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView txt_version = findViewById(R.id.txt_version);
        // If the package lookup throws NameNotFoundException, the trace is printed and the label
        // keeps the layout's text.
        try {
            txt_version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // finish() returns to the screen below this one on the back stack.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
