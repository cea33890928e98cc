/*
 * Unpacks a zip archive into a directory entry by entry: unzip streams each entry through
 * ZipInputStream, and copy writes its bytes to a file under the destination. The whole archive is
 * refused as soon as an entry's resolved path leaves that directory.
 */
package com.tencent.gamehelper.webview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded offline web package.
 */
public class ZipExtractor {

    /**
     * Extracts every entry of the zip file under destDir. Entries that would land outside destDir
     * are refused. Returns false on any failure.
     */
    public static boolean unzip(String zipPath, String destDir) {
        ZipInputStream in = null;
        try {
            File dest = new File(destDir);
            // The trailing separator makes the prefix test exact: for destDir /a/b, an entry
            // ../bc/x resolves to /a/bc/x, which starts with /a/b but not with /a/b/, so it is
            // refused.
            String destPath = dest.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    // Files written for earlier entries stay on disk, and the finally block still
                    // closes the stream.
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry may come before an entry for its directory, or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, buffer);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so each call
        // copies one entry only; the same buffer serves every entry.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
