/*
 * Returns the text after the last "/"; a path with no slash comes back whole.
 */
package com.torderia.utils;

public class FileUtil {
    private static final String TAG = "FileUtil";
    public static String getFileName(String path)
    {
        return path.substring(path.lastIndexOf("/") + 1);
    }
}
