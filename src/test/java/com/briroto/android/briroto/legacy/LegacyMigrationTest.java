package com.briroto.android.briroto.legacy;

import static org.junit.Assert.assertEquals;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** An upgrade from the v1 app: its settings file moves into the preferences on the first start, once. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LegacyMigrationTest {

    @Test
    public void firstStartAfterUpgradeMovesV1SettingsOnce() throws Exception {
        File config = RuntimeEnvironment.getApplication().getFileStreamPath("config.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "Units:1,RunsTotal:5\n".getBytes(StandardCharsets.UTF_8));
        try (MainScreen screen = MainScreen.launch()) {
            assertEquals(1, G.get().getIntPref("Units", 0));
            // the run count carries on from the v1 count, this run included
            assertEquals(6, G.get().getIntPref("TotalRuns", 0));
        }
        // a later start leaves the preferences alone even though the v1 file is still there
        G.get().putPref("TotalRuns", 7);
        G.get().commitPrefs();
        G.get().start();
        assertEquals(7, G.get().getIntPref("TotalRuns", 0));
        G.get().stop();
    }
}
