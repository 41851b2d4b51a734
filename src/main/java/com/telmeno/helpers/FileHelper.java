package com.telmeno.helpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class FileHelper {

    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    public static String readTextFileAsString(String path) throws IOException {
        File file = new File(path);
        return readTextFileForSize(file, (int) file.length(), "\n");
    }

    /**
     * Reads size bytes from the start of the file, or from its end when size is negative; line
     * breaks become the given separator.
     */
    public static String readTextFileForSize(File file, int size, String lineSeparator) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            int length = (int) Math.min(Math.abs((long) size), in.length());
            in.seek(size < 0 ? in.length() - length : 0);
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8).replace("\n", lineSeparator);
        }
    }
}
