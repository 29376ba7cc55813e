/*
 * Checks the app list reached from the phone hub: it shows installed apps that are not system
 * apps, and a tap hands the app's APK to Bluetooth. install registers packages with Robolectric's
 * package manager, each backed by a real 4096-byte file in a temporary folder. The test opens the
 * list, reads its rows by name and package, taps the Notes row and inspects the started intent.
 * PhoneShareTest supplies the Bluetooth component, the layout step and the expected shared URI.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.apkshare.AppListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone hub > apps: the installed apps that are not system apps; a tap sends the app's APK to Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class AppShareTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Device.phone();
        // Sets up the Bluetooth component that the sent intent is later compared against.
        PhoneShareTest.bluetooth(PhoneShareTest.BLUETOOTH);
    }

    @Test
    public void installedAppsAreListedAndATapSendsTheApkToBluetooth() throws Exception {
        File notes = install("com.example.notes", "Notes", 0);
        // FLAG_SYSTEM marks Settings as a system app, the case the list must leave out.
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        PhoneBackupOptionActivity hub = Device.start(PhoneBackupOptionActivity.class);
        hub.findViewById(R.id.card_apk).performClick();
        AppListActivity screen = PhoneShareTest.open(hub, AppListActivity.class);

        Map<String, View> rows = rows(screen.findViewById(R.id.recycler_view_all_contact));
        // The key set doubles as the failure message, so a miss shows which rows were there.
        assertTrue(rows.keySet().toString(), rows.containsKey("Notes com.example.notes"));
        assertFalse(rows.keySet().toString(), rows.containsKey("Settings com.android.settings"));

        rows.get("Notes com.example.notes").findViewById(R.id.lay_main_row).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(PhoneShareTest.BLUETOOTH, sent.getComponent());
        // The stream must equal what PhoneShareTest.shared gives for the same APK file.
        assertEquals(PhoneShareTest.shared(notes), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The flag is tested by masking, since other flags may be set too.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Installs a package whose APK is a real file; returns the file. */
    File install(String packageName, String label, int flags) throws Exception {
        File apk = tmp.newFile(packageName + ".apk");
        // The APK holds 4096 zero bytes, so it exists and has a non-zero size.
        Files.write(apk.toPath(), new byte[4096]);
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        // Both source dirs point at the same file, so either one the app reads leads to that APK.
        app.sourceDir = apk.getAbsolutePath();
        app.publicSourceDir = apk.getAbsolutePath();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(Device.app().getPackageManager()).installPackage(info);
        return apk;
    }

    /** The rows by "name package", laid out at a fixed size. */
    static Map<String, View> rows(RecyclerView list) {
        // A RecyclerView that has not been laid out has no child rows, so layout comes first.
        PhoneShareTest.layout(list);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Two rows with the same name and package would share one key, and the later row would
            // replace the earlier.
            rows.put(((TextView) row.findViewById(R.id.text1)).getText() + " " + ((TextView) row.findViewById(R.id.text2)).getText(), row);
        }
        return rows;
    }
}
