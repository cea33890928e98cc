/*
 * Extends the image loader's BaseDiskCache so that each save, of a stream or of a bitmap, is
 * followed by a trim of the cache directory. The trim sums the sizes of the files in the
 * directory. When the sum exceeds maxSize bytes, it deletes files from the oldest modification
 * time onward until the sum fits.
 */
package com.tencent.gamehelper.config;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The image loader's disk cache, kept under a total size: after each save the least recently
 * written files are deleted until the directory fits.
 */
public class TotalSizeLimitedDiscCache extends BaseDiskCache {
    private final long maxSize;

    public TotalSizeLimitedDiscCache(File cacheDir, int maxSize) {
        this(cacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxSize);
    }

    public TotalSizeLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxSize) {
        // No reserve directory is given to BaseDiskCache.
        super(cacheDir, null, fileNameGenerator);
        this.maxSize = maxSize;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        // The trim runs whether or not the save succeeded. The newly written file is the newest,
        // so it is deleted only if the directory is still over the limit after every older file is
        // gone.
        boolean saved = super.save(imageUri, imageStream, listener);
        trim();
        return saved;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        boolean saved = super.save(imageUri, bitmap);
        trim();
        return saved;
    }

    /**
     * Synchronized so that two saves finishing together do not both work through the same listing.
     */
    private synchronized void trim() {
        File[] files = getDirectory().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        // Worked example with maxSize 100: files of 60 (oldest), 30 and 40 total 130; the 60 file
        // is deleted, the total drops to 70, and the loop stops.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            long length = file.length();
            // A file that cannot be deleted keeps its size in the total, and the loop moves on to
            // the next newer file.
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
