/*
 * Robolectric tests for the support email. The bridge wraps a mail or share intent in a chooser
 * and attaches logs and saves as streams, or, if it cannot write the copies, puts their text into
 * the message body. setUp writes a Saves folder with three slot files, players.xml, notes.txt and
 * profile.xml, then clears started activities so openEmail reads only the chooser. installApp
 * registers activities and intent filters in the shadow package manager, and those registrations
 * decide whether a mail app counts as present. The attachment copies are read back from the
 * external cache folder.
 */
package com.ralverex.bigfishreplacer;

import static com.ralverex.GameRunner.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ralverex.FriendsApplication;
import com.ralverex.GameRunner;
import com.ralverex.MainActivity;
import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupportEmailTest {
    public static class DebugApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            debug = true;
        }
    }

    private MainActivity game;
    private File saves;

    @Before
    public void startGame() throws Exception {
        // FileProvider keeps each authority's roots for the process; every test has new folders.
        final Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The FileProvider roots are cleared before the game starts.
        game = GameRunner.startGame().get();
        saves = new File(FriendsApplication.getDataPath(), "Saves");
        saves.mkdirs();
        for (String name : new String[]{"slot1.xml", "slot2.xml", "slot3.xml", "players.xml", "notes.txt"}) {
            Files.writeString(new File(saves, name).toPath(), "<" + name + "/>");
        }
        final File main = new File(saves, "profile.xml");
        Files.writeString(main.toPath(), "<main/>");
        // Moves profile.xml one minute into the future, making it the newest file in Saves. Its
        // contents are what the tests later find under the name main__.
        main.setLastModified(System.currentTimeMillis() + 60000);
        shadowOf(game).clearNextStartedActivities();
    }

    /** A mail app: takes mailto: and the message, in two activities of one package. */
    private void installApp(String pkg, boolean mail) throws Exception {
        final ShadowPackageManager pm = shadowOf(game.getPackageManager());
        // A mail app gets two activities, each taking SEND and SEND_MULTIPLE of message/rfc822 and
        // also SENDTO mailto. Any other app gets one activity without the mailto filter.
        for (String activity : mail ? new String[]{".Compose", ".QuickReply"} : new String[]{".Share"}) {
            final ComponentName component = new ComponentName(pkg, pkg + activity);
            pm.addActivityIfNotPresent(component);
            final IntentFilter message = new IntentFilter(Intent.ACTION_SEND);
            message.addAction(Intent.ACTION_SEND_MULTIPLE);
            message.addCategory(Intent.CATEGORY_DEFAULT);
            message.addDataType("message/rfc822");
            pm.addIntentFilterForActivity(component, message);
            if (mail) {
                final IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
                mailto.addCategory(Intent.CATEGORY_DEFAULT);
                mailto.addDataScheme("mailto");
                pm.addIntentFilterForActivity(component, mailto);
            }
        }
    }

    /**
     * Reads the chooser started by OpenEmail, checks its action, and returns the wrapped intent.
     * The chooser must be the next queued activity.
     */
    private Intent openEmail(boolean withAttachments) {
        BigFishNativeBridge.EmailSetProps(withAttachments);
        BigFishNativeBridge.OpenEmail("support@example.com", "Help", "Hello");
        idle();
        final Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Handles both attachment shapes: a list of URIs for SEND_MULTIPLE or a single URI. It returns
     * an empty list when there is no stream extra.
     */
    private static List<String> streamNames(Intent intent) {
        final List<String> names = new ArrayList<>();
        final ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (streams != null) {
            streams.forEach(uri -> names.add(uri.getLastPathSegment()));
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            names.add(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        }
        return names;
    }

    @Test
    public void mailAppGetsTheMainSaveLogsAndTwoSaves() throws Exception {
        installApp("com.example.mail", true);
        // The chat app lacks the mailto filter, so the mail intent is aimed only at the mail
        // package.
        installApp("com.example.chat", false);
        assertTrue(BigFishNativeBridge.IsCanSendEmail());
        try (RandomAccessFile log = new RandomAccessFile(new File(FriendsApplication.getDataPath(), "Log.txt"), "rw")) {
            // Log.txt is grown to 2,500,100 bytes. Its copy in the cache is 2,500,000 bytes, so
            // the last 100 bytes are cut.
            log.setLength(2_500_100);
        }

        final Intent mail = openEmail(true);
        assertEquals("com.example.mail", mail.getPackage());
        assertEquals(List.of("main__", "Log.txt", "LogJava.txt", "save3", "save4"), streamNames(mail));
        assertEquals(2_500_000, new File(game.getExternalCacheDir(), "Log.txt").length());
        assertEquals("<main/>", Files.readString(new File(game.getExternalCacheDir(), "main__").toPath()));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Config(application = DebugApp.class)
    @Test
    public void debugBuildAttachesEverySaveUnderItsOwnName() throws Exception {
        installApp("com.example.mail", true);
        final List<String> names = streamNames(openEmail(true));
        // Under the debug flag, saves keep their own names and only .xml files are attached, so
        // notes.txt stays out.
        assertTrue(names.containsAll(List.of("profile.xml", "LogJava.txt", "slot1.xml", "slot2.xml", "slot3.xml", "players.xml")));
        assertFalse(names.contains("notes.txt"));
    }

    @Test
    public void withoutMailAppTheStreamsGoToAShareChooser() {
        // With no mail app installed, the streams go into a SEND_MULTIPLE share intent instead.
        assertFalse(BigFishNativeBridge.IsCanSendEmail());
        final Intent share = openEmail(true);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(List.of("main__", "LogJava.txt", "save3", "save4"), streamNames(share));
    }

    @Test
    public void plainMailCarriesNoAttachments() throws Exception {
        installApp("com.example.mail", true);
        final Intent mail = openEmail(false);
        assertTrue(streamNames(mail).isEmpty());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unwritableCacheAsksPermissionThenMailsTheLogsInline() throws Exception {
        installApp("com.example.mail", true);
        final File cache = game.getExternalCacheDir();
        // File.delete fails on a non-empty folder, so the cache is emptied first. A plain file
        // then takes its place so the attachment copies cannot be written.
        for (File file : cache.listFiles()) {
            file.delete();
        }
        cache.delete();
        cache.createNewFile();

        BigFishNativeBridge.EmailSetProps(true);
        BigFishNativeBridge.OpenEmail("support@example.com", "Help", "Hello");
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Before the grant, the only activity started is the permission request; the null check
        // shows that no mail chooser was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
        assertNull(shadowOf(game).getNextStartedActivity());

        assertTrue(GameRunner.grantRequestedPermissions(game));
        // After the grant, the mail carries the main save and LogJava.txt inline in the body, each
        // under a [[[[name]]]] header, and has no streams.
        final Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        final String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Hello\n[[Please describe a problem here]]"));
        assertTrue(text.contains("[[[[main__.xml]]]]\n\n<main/>"));
        assertTrue(text.contains("[[[[LogJava.txt]]]]"));
        assertTrue(streamNames(mail).isEmpty());
    }
}
