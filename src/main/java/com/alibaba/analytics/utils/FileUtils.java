/*
 * Static helpers for small file tasks: making a directory exist, reading a whole file into a
 * string, overwriting a file with a string, and deleting a regular file. Failures are swallowed
 * and turned into return values ("" or false), so a caller cannot tell an unreadable file from an
 * empty one.
 */
package com.alibaba.analytics.utils;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Does nothing for a null or empty path. mkdirs also creates missing parent directories, and
     * its result is ignored.
     */
    public static void isDirExist(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public static String readFile(String path) {
        InputStreamReader inputStreamReader = null;
        try {
            // Bytes are decoded with the platform default charset.
            inputStreamReader = new InputStreamReader(new FileInputStream(path));

            // The file is read in 100-char chunks. Appending only readSize chars keeps the stale
            // tail of the buffer out of the result after a short final read.
            char[] data = new char[100];
            int readSize = 0;
            StringBuilder builder = new StringBuilder();
            while ((readSize = inputStreamReader.read(data)) != -1) {
                builder.append(data, 0, readSize);
            }
            return builder.toString();
        } catch (Exception e) {
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                Logger.e("", e);
            }
        }
        // Reached only when opening or reading threw, and that error is not logged.
        return "";
    }

    public static boolean saveFile(String path, String content) {
        FileWriter fileWriter = null;
        BufferedWriter out = null;
        try {
            // FileWriter truncates an existing file and fails if the parent directory is missing.
            fileWriter = new FileWriter(new File(path));
            out = new BufferedWriter(fileWriter);
            out.write(content);
            out.flush();
        } catch (Exception e) {
            Logger.e("", e);
            return false;
        } finally {
            try {
                // Closing out also closes fileWriter. The separate close below covers the case
                // where the BufferedWriter was never created.
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.e("", e);
            }
            try {
                if(fileWriter != null){
                    fileWriter.close();
                }
            } catch (Exception e) {
                Logger.e("", e);
            }
        }

        // Still returns true if closing failed, because the content was already flushed.
        return true;
    }

    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            // Missing paths and directories give false, and so does any exception from the checks
            // or from delete.
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
