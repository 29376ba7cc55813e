package com.syviza.tools.bluetoothtransfer.bc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.karumi.dexter.Dexter;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What a phone gives the app, set up under Robolectric for the start and the tests. */
public class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounted storage, the permissions granted as a user tapping Allow would, and Dexter's instance reset. */
    public static void phone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Registers StatFs figures (in 4096-byte blocks) for the data directory and the system root. */
    public static void storage(int blocks, int available) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, available, available);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), blocks, available, available);
    }

    /** A removable SD card: a second external files dir. Returns the card's files dir. */
    static File sdCard() {
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.addExternalDir("sdcard1");
        return app().getExternalFilesDirs(null)[1];
    }

    /** The activity the manifest marks MAIN/LAUNCHER. */
    static Class<? extends Activity> launcher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android answers getExternalFilesDirs with one dir per mounted volume; Robolectric 4.18's ContextImpl only with
     * the first, so the card that sdCard() adds is seen only in a test configured with this shadow.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Volumes extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File[] dirs = Environment.buildExternalStorageAppFilesDirs(app().getPackageName());
            if (type != null) {
                dirs = Environment.buildPaths(dirs, type);
            }
            for (File dir : dirs) {
                dir.mkdirs();
            }
            return dirs;
        }
    }

    /** A provider that only answers queries, for the rows a test gives the app. */
    abstract static class Rows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
