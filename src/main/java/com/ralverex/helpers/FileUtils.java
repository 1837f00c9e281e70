/*
 * Static file helpers that report failure through return values rather than checked exceptions:
 * null, false or an empty array, depending on the method. copyDirectory and deleteFiles can throw
 * a RuntimeException with a message instead when asked. Both pick entries through listFiles, which
 * matches a suffix against lowercased names. copyDirectory copies each match with copyFile.
 */
package com.ralverex.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean copyDirectory(File directoryFrom, File directoryTo, String pattern, boolean throwException) {
        // Reports each failure either by throwing with the text or by returning false, depending
        // on throwException.
        CollectionQuery.Mapper<Boolean, String> error = text -> {
            if (throwException) {
                throw new RuntimeException(text);

            } else {
                return false;
            }
        };

        if (directoryFrom == null) {
            return error.apply("directoryFrom == null");
        }

        if (directoryTo == null) {
            return error.apply("directoryTo == null");
        }

        if (!directoryFrom.exists()) {
            return error.apply("directoryFrom is not exist");
        }

        // The target is created before the directory checks, so a missing target becomes a new
        // directory rather than an error.
        if (!directoryTo.exists()) {
            if (!directoryTo.mkdirs()) {
                return error.apply("cannot mkdirs directoryTo");
            }
        }

        if (!directoryFrom.isDirectory()) {
            return error.apply("directoryFrom is not directory");
        }

        if (!directoryTo.isDirectory()) {
            return error.apply("directoryTo is not directory");
        }

        File[] paths = listFiles(directoryFrom, pattern);

        // An empty match counts as a failure. For example, pattern ".png" in a folder holding only
        // .jpg files returns false or throws.
        if (paths.length == 0) {
            return error.apply("No files found in directoryFrom");
        }

        // Files are copied flat by name into the target, replacing files of the same name. The
        // first failure stops the loop and leaves earlier copies in place.
        for (File file : paths) {
            String fileName = file.getName();
            File newFile = new File(directoryTo, fileName);

            try {
                copyFile(file, newFile, null);

            } catch (Exception e) {
                return error.apply(e.getMessage());
            }
        }

        return true;
    }

    /**
     * Returns false for null, for a failed delete and for any exception.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }

        try {
            return file.delete();

        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteFiles(File directory, String pattern, boolean throwException) {
        CollectionQuery.Mapper<Boolean, String> error = text -> {
            if (throwException) {
                throw new RuntimeException(text);

            } else {
                return false;
            }
        };

        if (directory == null) {
            return error.apply("directory == null");
        }

        if (!directory.exists()) {
            return error.apply("directory is not exist");
        }

        try {
            File[] paths = listFiles(directory, pattern);

            // clear files
            for (File file : paths) {
                // Subdirectories are skipped, not removed. The first file that cannot be deleted
                // stops the loop, and the files deleted before it stay deleted.
                if (!file.isDirectory()) {
                    if (!file.delete()) {
                        return error.apply("fail on delete file: " + file.getName());
                    }
                }
            }

            return true;

        } catch (Exception e) {
            return error.apply(e.getMessage());
        }
    }

    /**
     * Reads the whole file into one array. It returns null on any failure, including files over
     * Integer.MAX_VALUE bytes and a stream that ends before the recorded length.
     */
    public static byte[] readBytes(File file) {
        try {
            long longLen = file.length();
            if (longLen > Integer.MAX_VALUE) {
                throw new IOException("File is too large!");
            }
            int len = (int) longLen;
            byte[] bytes = new byte[len];
            int cnt = 0;
            InputStream is = new FileInputStream(file);
            try {
                // read may return fewer bytes than requested, so the loop continues from cnt until
                // the array is full or the stream ends.
                while (cnt < len) {
                    int read = is.read(bytes, cnt, len - cnt);
                    if (read >= 0) {
                        cnt += read;
                    } else {
                        break;
                    }
                }
            } finally {
                is.close();
            }
            if (cnt < len) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null signals an exception; File.length itself gives 0 for a missing file.
     */
    public static Long getFileSize(File file) {
        try {
            return file.length();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the suffix with the lowercased file name, so the extension must be lowercase to
     * match: ".png" matches "A.PNG", but ".PNG" matches nothing. A null extension accepts every
     * entry, directories included.
     */
    public static File[] listFiles(File directory, String extension) {
        if (directory == null) {
            return new File[]{};
        }

        File[] files = directory.listFiles((file, s) -> {
            if (extension == null) {
                return true;
            }

            return s.toLowerCase().endsWith(extension);
        });

        // File.listFiles returns null for a non-directory or an I/O error; both cases become an
        // empty array.
        if (files == null) {
            return new File[]{};
        }

        return files;
    }

    /**
     * Tries to read a single character; returns false when none can be read or the file cannot be
     * opened.
     */
    public static boolean isFileNonEmpty(File file) {
        try (FileReader fileReader = new FileReader(file)) {
            char[] a = new char[10];
            return fileReader.read(a, 0, 1) > 0;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Probes writability by creating, writing and deleting a temporary file, creating the
     * directory first if needed.
     */
    public static boolean isWritableDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        File tmpFile = null;

        try {
            if (!directory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs();
            }
            tmpFile = File.createTempFile("aaaa", ".txt", directory);

            try (FileWriter fileWriter = new FileWriter(tmpFile)) {
                fileWriter.write("hello\nagain\n");
            }

            boolean deleted = deleteFile(tmpFile);
            // Cleared so the finally block does not delete the file again. After an exception it
            // still holds the file, and the finally block removes it.
            tmpFile = null;
            return deleted;

        } catch (Exception e) {
            return false;

        } finally {
            deleteFile(tmpFile);
        }
    }

    public static Boolean fileExists(File file) {
        try {
            return file.exists();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Optionally skips leading bytes of the source, then streams the rest in 1 KB blocks,
     * overwriting dst.
     */
    public static void copyFile(File src, File dst, Integer skipBytes) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                if (skipBytes != null) {
                    in.skip(skipBytes);
                }

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
