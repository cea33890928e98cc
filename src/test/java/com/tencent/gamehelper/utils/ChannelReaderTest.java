/*
 * Builds small zip files that stand in for APKs and checks that ChannelReader reads key=value
 * lines from the archive comment, either by a given key or as the channel. A zip without a comment
 * gives null for both reads.
 */
package com.tencent.gamehelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChannelReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes one small entry so the file is a valid zip. The comment is set only when one is
     * given, so passing null yields an archive with no comment at all.
     */
    private File apk(String comment) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            if (comment != null) {
                // The comment must be set before the stream closes, because ZipOutputStream writes
                // it into the end record when it finishes.
                zip.setComment(comment);
            }
        }
        return file;
    }

    @Test
    public void gameIdAndChannelComeFromTheApkComment() throws Exception {
        File channelBuild = apk("channel=7\ncGameId=10020\n");
        assertEquals("10020", ChannelReader.readValue(channelBuild, "cGameId"));
        // The channel comes from the same comment, here from the channel=7 line.
        assertEquals("7", ChannelReader.readChannel(channelBuild));

        // A plain build carries nothing: AppInitializer then falls back to its default game.
        File plainBuild = apk(null);
        assertNull(ChannelReader.readValue(plainBuild, "cGameId"));
        assertNull(ChannelReader.readChannel(plainBuild));
    }
}
