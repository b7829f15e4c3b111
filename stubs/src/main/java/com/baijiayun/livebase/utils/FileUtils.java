// Stand-in for the maker's livebase library: FileUtils, the file helpers the SDK calls.
package com.baijiayun.livebase.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Inserts text (UTF-8) into the file at byte offset, moving the rest of the file after it. */
    public static void insert(String filePath, long offset, String text) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            if (offset < 0 || offset > file.length()) throw new IOException("offset " + offset + " outside " + filePath);
            byte[] rest = new byte[(int) (file.length() - offset)];
            file.seek(offset);
            file.readFully(rest);
            file.seek(offset);
            file.write(text.getBytes(StandardCharsets.UTF_8));
            file.write(rest);
        }
    }

    /** Deletes a file, or a folder with all it holds; a missing file or a failure is ignored. */
    public static void safeDeleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) for (File child : children) safeDeleteFile(child);
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /** Bytes held by the files under dir (0 when it does not exist). */
    public static long sizeOfDirectory(File dir) {
        if (dir == null || !dir.exists()) return 0;
        if (!dir.isDirectory()) return dir.length();
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) for (File child : children) size += sizeOfDirectory(child);
        return size;
    }
}
