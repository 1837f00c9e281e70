package com.ralverex.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.ralverex.bigfish.BigFishEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Creates missing parent folders and overwrites any earlier file of the same name, so tests
     * can reuse the cache dir.
     */
    private File write(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        final File file = new File(folder, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void queriesFilterMapSortAndPick() {
        final CollectionQuery<String> words = ListQuery.of(Arrays.asList("pear", "fig", "apple", "kiwi", "plum"));
        // pear, kiwi and plum have four letters, so three 4s come back in list order.
        assertEquals(List.of(4, 4, 4), words.where(w -> w.length() == 4).select(String::length).toList());
        // Natural string order puts apple ahead of fig, kiwi, pear and plum.
        assertEquals("apple", words.orderBy(String::compareTo).firstOrNull());
        assertEquals("plum", words.last());
        assertTrue(words.any(w -> w.startsWith("k")));
        assertFalse(words.any(w -> w.isEmpty()));
        // Lengths 4, 3 and 5 occur, so three words are kept.
        assertEquals(3, words.distinctBy(String::length).toList().size());
        // An empty source gives null, not an exception.
        assertNull(ListQuery.ofArray(new String[0]).firstOrNull());
    }

    @Test
    public void copyDirectoryCopiesMatchingFilesAndNamesItsErrors() throws Exception {
        final File from = new File(dir, "from");
        final File to = new File(dir, "to");
        write(from, "a.XML", "a");
        write(from, "b.txt", "b");
        // The extension test ignores case: .xml picks a.XML and skips b.txt.
        assertTrue(FileUtils.copyDirectory(from, to, ".xml", true));
        assertArrayEquals(new String[]{"a.XML"}, to.list());

        // With the last argument false a failure returns false; with true it throws, with the
        // messages below.
        assertFalse(FileUtils.copyDirectory(new File(dir, "none"), to, ".xml", false));
        assertEquals("directoryFrom is not exist", assertThrows(RuntimeException.class,
                () -> FileUtils.copyDirectory(new File(dir, "none"), to, ".xml", true)).getMessage());
        assertEquals("No files found in directoryFrom", assertThrows(RuntimeException.class,
                () -> FileUtils.copyDirectory(from, to, ".png", true)).getMessage());
        assertEquals("directoryFrom is not directory", assertThrows(RuntimeException.class,
                () -> FileUtils.copyDirectory(new File(from, "b.txt"), to, null, true)).getMessage());

        assertTrue(FileUtils.deleteFiles(from, ".xml", true));
        assertArrayEquals(new String[]{"b.txt"}, from.list());
        assertEquals("directory is not exist", assertThrows(RuntimeException.class,
                () -> FileUtils.deleteFiles(new File(dir, "none"), null, true)).getMessage());
    }

    @Test
    public void fileChecksAndPartialCopy() throws Exception {
        final File src = write(dir, "log.txt", "0123456789");
        final File dst = new File(dir, "tail.txt");
        // The third argument is the start offset: bytes 6 to 9 of the ten are copied.
        FileUtils.copyFile(src, dst, 6);
        assertEquals("6789", Files.readString(dst.toPath()));
        assertArrayEquals("0123456789".getBytes(), FileUtils.readBytes(src));
        // A missing file reads as null rather than throwing.
        assertNull(FileUtils.readBytes(new File(dir, "none")));
        assertEquals(Long.valueOf(10), FileUtils.getFileSize(src));
        assertTrue(FileUtils.isFileNonEmpty(src));
        assertFalse(FileUtils.isFileNonEmpty(write(dir, "empty.txt", "")));
        assertFalse(FileUtils.fileExists(new File(dir, "none")));
        // A path that does not exist yet still counts as writable; a plain file does not.
        assertTrue(FileUtils.isWritableDirectory(new File(dir, "new/folder")));
        assertFalse(FileUtils.isWritableDirectory(src));
    }

    @Test
    public void textFileReaderEndsEveryLineAndReportsErrors() throws Exception {
        final String sep = System.getProperty("line.separator");
        // The CRLF ending becomes the platform separator, and the last line gets one too.
        assertEquals("a" + sep + "b" + sep, TextFileReader.readFileToString(write(dir, "t.txt", "a\r\nb"), false).toString());
        assertNull(TextFileReader.readFileToString(new File(dir, "none"), false));
        // With the flag set, a read error comes back as text naming the exception instead of null.
        assertTrue(TextFileReader.readFileToString(new File(dir, "none"), true).toString().contains("FileNotFoundException"));
    }

    @Test
    public void reflectionFindsClassesAndConstantNames() {
        // Both answers depend on which classes are on the test classpath.
        assertTrue(ReflectUtils.classExists("com.ralverex.analytics.FlurryAnalyticsManager"));
        assertFalse(ReflectUtils.classExists("com.ralverex.analytics.FirebaseAnalyticsManager"));
        assertTrue(ReflectUtils.instantiate("com.ralverex.helpers.GooglePlatformHelper") instanceof GooglePlatformHelper);
        assertNull(ReflectUtils.instantiate("com.ralverex.helpers.Missing"));
        // The name of the static field holding 7; a value no field holds gives an empty string.
        assertEquals("ITEM_ALREADY_OWNED", ReflectUtils.getConstantName(BillingClient.BillingResponseCode.class, 7));
        assertEquals("", ReflectUtils.getConstantName(BillingClient.BillingResponseCode.class, 42));
        assertNull(BigFishEvent.fromId(17));
    }

    @Test
    public void deviceIdIsKeptAcrossRestarts() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Field cached = DeviceIdHelper.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        // Clearing the static cache imitates a restart, so a matching id shows it outlives the
        // in-memory copy.
        cached.set(null, null);
        final String id = DeviceIdHelper.getDeviceId(context);
        cached.set(null, null);
        assertEquals(id, DeviceIdHelper.getDeviceId(context));
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, id.length());
    }
}
