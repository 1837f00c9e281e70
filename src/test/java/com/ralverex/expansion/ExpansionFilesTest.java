/*
 * Robolectric tests of the main OBB expansion file. ExpansionApp turns expansion files on with an
 * expected size of 1024 bytes. Each test builds the file or a broken folder at the path from
 * ExpansionFiles.getExpansionFile. It then checks OBB analytics events, the start, bind and unbind
 * of ExpansionDownloaderService, or the storage permission SplashActivity asks for. The OBB folder
 * outlives each test, so the file is removed before and after every test.
 */
package com.ralverex.expansion;

import static com.ralverex.GameRunner.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ralverex.FriendsApplication;
import com.ralverex.GameRunner;
import com.ralverex.ShadowFlurryAgent;
import com.ralverex.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExpansionFilesTest.ExpansionApp.class, shadows = ShadowFlurryAgent.class)
public class ExpansionFilesTest {
    public static class ExpansionApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            expansionFile = true;
            // 1024 matches the size writeObb uses in the delivered case.
            mainExpansionFileSize = 1024;
        }

        /**
         * Lets a test set the expected size to whatever is on disk, so the size check passes and a
         * different check decides the outcome.
         */
        void expectSize(long size) {
            mainExpansionFileSize = size;
        }
    }

    private Application app;
    private File obbDir;
    private File obb;

    @Before
    public void findTheObb() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        obbDir = app.getObbDir();
        obb = ExpansionFiles.getExpansionFile(app);
        // The name follows the Android main.<version code>.<package>.obb pattern.
        assertEquals(new File(obbDir, "main.12.com.ralverex.obb"), obb);
        removeObb();
    }

    /** The OBB folder outlives each test. */
    @After
    public void removeObb() {
        obb.delete();
        // A test may leave a plain file where the OBB folder belongs; deleting it keeps later
        // tests from finding that file in the folder's place.
        if (obbDir.isFile()) {
            obbDir.delete();
        }
    }

    private void writeObb(long size) throws Exception {
        // setLength creates the file at exactly the given size, and that size decides whether the
        // OBB counts as delivered.
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(size);
        }
    }

    private List<String> obbEvents() {
        return logs("Analytics").stream().filter(line -> line.contains("OBB")).toList();
    }

    @Test
    public void missingObbStartsTheDownloaderAndBindsIt() throws Exception {
        final ShadowApplication shadowApp = shadowOf(app);
        final Intent bind = new Intent(app, ExpansionDownloaderService.class);
        // Registers the service's binder for this intent so the game's bindService call connects
        // under Robolectric.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(ExpansionDownloaderService.class).create().get().onBind(bind));

        final ActivityController<?> game = GameRunner.startGame();
        assertEquals(List.of("logEvent EVENT_OBB_FILE_DELIVERED_NOT {param1=}"), obbEvents());
        assertEquals(new ComponentName(app, ExpansionDownloaderService.class), shadowApp.getNextStartedService().getComponent());
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
        assertTrue(logs("DownloaderService").get(logs("DownloaderService").size() - 1).startsWith("client updated"));

        // Stopping the game unbinds its one connection.
        game.pause().stop();
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());

        // A second start adds no OBB event, so the count stays at one.
        GameRunner.startGame();
        assertEquals(1, obbEvents().size());
    }

    @Test
    public void deliveredObbStartsNothing() throws Exception {
        writeObb(1024);
        GameRunner.startGame();
        assertEquals(List.of("logEvent EVENT_OBB_FILE_DELIVERED {param1=}"), obbEvents());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void splashAsksWriteForAMissingObbInAnUnwritableFolder() throws Exception {
        // A plain file where the OBB folder should be leaves nowhere to write the missing file, so
        // the splash asks for WRITE_EXTERNAL_STORAGE.
        Files.delete(obbDir.toPath());
        Files.writeString(obbDir.toPath(), "not a folder");
        final SplashActivity splash =
                Robolectric.buildActivity(SplashActivity.class, GameRunner.launcherIntent()).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void splashAsksReadForAnObbItCannotRead() {
        // The OBB path becomes a directory, and the expected size is set to its length. The size
        // matches, but the path is not a file, so the splash asks for READ_EXTERNAL_STORAGE.
        obb.mkdirs();
        ((ExpansionApp) app).expectSize(obb.length());
        final SplashActivity splash =
                Robolectric.buildActivity(SplashActivity.class, GameRunner.launcherIntent()).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }
}
