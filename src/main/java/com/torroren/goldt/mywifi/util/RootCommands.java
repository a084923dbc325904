/*
 * Deletes a file or directory tree by running rm -rf through su. It blocks until the shell process
 * exits and prints any failure instead of throwing it.
 */
package com.torroren.goldt.mywifi.util;

import java.io.File;

public class RootCommands {

    /**
     * 通过su删除文件或整个目录
     */
    public static void deleteRootFileOrDir(File file) {
        try {
            Runtime.getRuntime().exec(new String[]{"su", "-c", "rm -rf '" + file.getAbsolutePath().replace("'", "'\\''") + "'"}).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
