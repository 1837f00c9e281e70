/*
 * Robolectric tests for copying user save files from the external folder into the internal Saves
 * folder, and for saving a wallpaper JPEG into the shared Pictures folder. The bridge calls report
 * their outcome as strings: an empty string means success, and other strings give the permission
 * or folder problem. Storage permission is granted only through allowStorage or
 * GameRunner.grantRequestedPermissions, so every test starts without it. Results are checked on
 * disk and through the latest alert dialog's title and message.
 */
package com.ralverex.bigfish;

import static com.ralverex.GameRunner.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;

import com.ralverex.FriendsApplication;
import com.ralverex.GameRunner;
import com.ralverex.MainActivity;

import org.cocos2dx.lib.s;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserFilesAndWallpaperTest {
    /**
     * The wallpaper payload; it is compared byte for byte with the file written to disk.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        game = GameRunner.startGame().get();
    }

    private void allowStorage() {
        // Grants the permission to the shadow application. Until this runs, the storage bridge
        // calls answer NO_PERMISSION.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File wallpaperDir() {
        // The folder the wallpaper is expected in: a subfolder named after the package inside the
        // public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), game.getPackageName());
    }

    /**
     * Compares the newest alert dialog with the string resources given by the two ids, so the
     * check holds whatever the resource text is.
     */
    private void assertDialog(int title, int message) {
        final ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(game.getString(title), dialog.getTitle().toString());
        assertEquals(game.getString(message), dialog.getMessage().toString());
    }

    /**
     * old.xml is present only in the internal folder and is gone afterwards, so the copy replaces
     * the internal Saves contents instead of merging them.
     */
    @Test
    public void userSavesAreCopiedIntoTheInternalSaves() throws Exception {
        final File external = new File(FriendsApplication.getExternalDir(game), "Saves");
        final File internal = new File(game.getFilesDir(), "Saves");
        external.mkdirs();
        internal.mkdirs();
        Files.writeString(new File(external, "slot1.xml").toPath(), "<new/>");
        Files.writeString(new File(internal, "old.xml").toPath(), "<old/>");
        allowStorage();

        assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(true, true, true));
        assertArrayEquals(new String[]{"slot1.xml"}, internal.list());
        assertEquals("<new/>", Files.readString(new File(internal, "slot1.xml").toPath()));
    }

    /**
     * The calls are made in order as the state changes. With no permission, both calls answer
     * NO_PERMISSION and the request is recorded. Once the permission is granted, the external path
     * comes back. Then the copy fails first on a missing Saves folder, then on a Saves folder with
     * no xml files, and succeeds once a file is present.
     */
    @Test
    public void userFileCallsAnswerByPermissionAndFolders() throws Exception {
        assertEquals("NO_PERMISSION", BigFishNativeBridge.GetExternalFolderPath());
        assertEquals("NO_PERMISSION", BigFishNativeBridge.CopyUserFilesInternal(true, true, false));
        assertEquals("In process: WRITE_EXTERNAL_STORAGE", BigFishNativeBridge.RequestExternalWritePermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        allowStorage();
        assertEquals("WRITE_EXTERNAL_STORAGE is already granted", BigFishNativeBridge.RequestExternalWritePermission());
        final File external = FriendsApplication.getExternalDir(game);
        assertEquals(external.getAbsolutePath(), BigFishNativeBridge.GetExternalFolderPath());

        final File saves = new File(external, "Saves");
        assertTrue(BigFishNativeBridge.CopyUserFilesInternal(true, true, false)
                .startsWith("External directory with 'Saves' folder is not exist"));
        saves.mkdirs();
        assertEquals("No xml files found in external directory with Saves (" + saves.getAbsolutePath() + ")",
                BigFishNativeBridge.CopyUserFilesInternal(true, true, false));
        Files.writeString(new File(saves, "slot1.xml").toPath(), "<new/>");
        assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(true, true, false));
        assertArrayEquals(new String[]{"slot1.xml"}, new File(game.getFilesDir(), "Saves").list());
    }

    @Test
    public void wallpaperIsSavedAndTheSavedDialogShows() throws Exception {
        allowStorage();
        BigFishNativeBridge.SaveWallpaperJpg(JPEG);
        idle();
        final File[] saved = wallpaperDir().listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(JPEG, Files.readAllBytes(saved[0].toPath()));
        assertDialog(s.c, s.e);
    }

    @Test
    public void wallpaperWaitsForThePermissionAndReportsAFailedWrite() throws Exception {
        // A regular file placed where the wallpaper folder should be makes the save fail after the
        // permission is granted.
        wallpaperDir().getParentFile().mkdirs();
        Files.writeString(wallpaperDir().toPath(), "a file where the folder should be");
        BigFishNativeBridge.SaveWallpaperJpg(JPEG);
        idle();
        // The save waits for the permission, so no dialog appears before the grant.
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        // grantRequestedPermissions answers the pending request, which resumes the save. The save
        // then hits the file in the folder's place and shows the failure dialog.
        assertTrue(GameRunner.grantRequestedPermissions(game));
        assertDialog(s.a, s.f);
        assertFalse(wallpaperDir().isDirectory());
    }
}
