/*
 * Robolectric tests of the launcher screen's storage cards. Each test fixes StatFs block counts
 * through Device.storage or ShadowStatFs, starts whichever activity the manifest marks as
 * launcher, and reads the percentage shown by a SeekBar and its label. The used share is (total −
 * available) / total, so the two counts alone decide the expected number.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.phone();
    }

    @Test
    public void launcherShowsInternalStorageUsedFromStatFs() throws Exception {
        // 625 of 1000 blocks are used, which is 62.5%, and the screen is expected to show it as
        // 63.
        Device.storage(1000, 375);
        HomeActivity home = (HomeActivity) Device.start(Device.launcher());

        assertEquals(63, ((SeekBar) home.findViewById(R.id.seek_internal)).getProgress());
        assertEquals("63%", ((TextView) home.findViewById(R.id.txt_size_inernal)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.card_external).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void opensInACommaDecimalLanguage() throws Exception {
        // 600000 of 800000 blocks are used, exactly 75%, and the German locale is still expected
        // to give the label "75%".
        Device.storage(800000, 200000);
        HomeActivity home = (HomeActivity) Device.start(Device.launcher());

        assertEquals(75, ((SeekBar) home.findViewById(R.id.seek_internal)).getProgress());
        assertEquals("75%", ((TextView) home.findViewById(R.id.txt_size_inernal)).getText().toString());
    }

    @Test
    @Config(shadows = Device.Volumes.class)
    public void sdCardShowsTheCardsUsedPercentage() throws Exception {
        Device.storage(1000, 375);
        // 256000 of 300000 card blocks are used, which is 85.3%, expected as 85. The internal card
        // keeps its 63% from the data directory figures.
        ShadowStatFs.registerStats(Device.sdCard(), 300000, 44000, 44000); // 1000 MB used
        HomeActivity home = (HomeActivity) Device.start(Device.launcher());

        assertEquals(View.VISIBLE, home.findViewById(R.id.card_external).getVisibility());
        assertEquals(85, ((SeekBar) home.findViewById(R.id.seek_external)).getProgress());
        assertEquals("85%", ((TextView) home.findViewById(R.id.txt_size_external)).getText().toString());
        assertEquals("63%", ((TextView) home.findViewById(R.id.txt_size_inernal)).getText().toString());
    }
}
