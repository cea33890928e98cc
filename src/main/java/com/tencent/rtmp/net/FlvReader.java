package com.tencent.rtmp.net;

import android.os.Bundle;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.audio.TXAudioPlayer;
import com.tencent.rtmp.player.BaseRtmpPlayer;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * Reads the tags of one FLV stream as its bytes arrive (parse, on the loading thread): the
 * 9-byte header, then tags of an 11-byte header, the data and the 4-byte previous tag size. On
 * its own thread (FlvReadThread) it hands the tags on at their timestamps, counted from the first
 * one: H.264 video as Annex-B frames to the player, linear PCM audio to a TXAudioPlayer. Other
 * audio codecs are dropped (their decoder is the native engine's). All readers share one lock,
 * the class.
 */
public final class FlvReader {
    private static final String TAG = "FlvReader";
    private static final int TAG_AUDIO = 8;
    private static final int TAG_VIDEO = 9;
    private static final int[] SOUND_RATES = {5512, 11025, 22050, 44100};
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private final String url;
    private final BaseRtmpPlayer player;
    private final LinkedList<Tag> tags = new LinkedList<Tag>();
    private byte[] input = new byte[4096];
    private int inputLength;
    private boolean headerRead;
    private boolean paused;
    private volatile boolean stopped;
    private long firstTimestamp = -1;
    private long clockStart;
    private long pausedAt;

    // Used on the reader's thread only.
    private byte[] avcConfig = new byte[0];
    private int nalLengthSize = 4;
    private int gopIndex;
    private int frameIndex;
    private boolean playBegun;
    private boolean audioDropLogged;
    private TXAudioPlayer audioPlayer;

    static final class Tag {
        final int type;
        final long timestamp;
        final byte[] data;

        Tag(int type, long timestamp, byte[] data) {
            this.type = type;
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    public FlvReader(String url, BaseRtmpPlayer player) {
        this.url = url;
        this.player = player;
    }

    public void start() {
        new FlvReadThread(this).start();
    }

    /**
     * Takes the next bytes of the stream and returns how many are still waiting for the rest of
     * their tag. A corrupt tag size makes that grow until the loader gives up and reconnects.
     */
    public int parse(byte[] data, int length) {
        synchronized (FlvReader.class) {
            if (inputLength + length > input.length) {
                byte[] grown = new byte[Math.max(input.length * 2, inputLength + length)];
                System.arraycopy(input, 0, grown, 0, inputLength);
                input = grown;
            }
            System.arraycopy(data, 0, input, inputLength, length);
            inputLength += length;
            int pos = 0;
            if (!headerRead) {
                if (inputLength < 9) {
                    return inputLength;
                }
                if (input[0] != 'F' || input[1] != 'L' || input[2] != 'V') {
                    TXLog.e(TAG, "not an flv stream: " + url);
                    inputLength = 0;
                    return 0;
                }
                // The header size, then the first previous tag size (always 0).
                int headerSize = readInt(input, 5, 4);
                if (inputLength < headerSize + 4) {
                    return inputLength;
                }
                headerRead = true;
                pos = headerSize + 4;
            }
            while (inputLength - pos >= 11) {
                int dataSize = readInt(input, pos + 1, 3);
                if (inputLength - pos < 11 + dataSize + 4) {
                    break;
                }
                // 24 bits of milliseconds, then the extended top byte.
                long timestamp = readInt(input, pos + 4, 3) | ((long) (input[pos + 7] & 0xff) << 24);
                byte[] tagData = new byte[dataSize];
                System.arraycopy(input, pos + 11, tagData, 0, dataSize);
                tags.add(new Tag(input[pos] & 0x1f, timestamp, tagData));
                pos += 11 + dataSize + 4;
            }
            inputLength -= pos;
            System.arraycopy(input, pos, input, 0, inputLength);
            FlvReader.class.notifyAll();
            return inputLength;
        }
    }

    /** The stream starts again from its header (a seek or a reconnect from the start). */
    public void reset() {
        synchronized (FlvReader.class) {
            tags.clear();
            inputLength = 0;
            headerRead = false;
            firstTimestamp = -1;
        }
    }

    public void pause() {
        synchronized (FlvReader.class) {
            if (!paused) {
                paused = true;
                pausedAt = System.currentTimeMillis();
            }
        }
    }

    /** The clock moves on by the time spent paused, so playback goes on where it stopped. */
    public void resume() {
        synchronized (FlvReader.class) {
            if (paused) {
                paused = false;
                clockStart += System.currentTimeMillis() - pausedAt;
            }
        }
        wakeLater();
    }

    public void stop() {
        stopped = true;
        wakeLater();
    }

    /** The wake takes the readers' lock, so it runs off the caller's (UI) thread. */
    private void wakeLater() {
        new Thread(new FlvReadTask(this), "FlvReadWake").start();
    }

    /** Wakes the threads of all readers; each one looks again at its own queue and state. */
    static void wakeAllReaders() {
        synchronized (FlvReader.class) {
            FlvReader.class.notifyAll();
        }
    }

    /** The reader's thread: hands on each tag when it falls due, until the reader stops. */
    static void runReadLoop(FlvReader reader) {
        try {
            while (true) {
                Tag tag = reader.nextDueTag();
                if (tag == null) {
                    return;
                }
                reader.handOn(tag);
            }
        } catch (InterruptedException e) {
            TXLog.w(TAG, "reader interrupted: " + reader.url);
        } finally {
            if (reader.audioPlayer != null) {
                reader.audioPlayer.stop();
            }
        }
    }

    /** Waits for the next tag to fall due; null once the reader has stopped. */
    private Tag nextDueTag() throws InterruptedException {
        synchronized (FlvReader.class) {
            while (!stopped) {
                Tag tag = paused ? null : tags.peek();
                if (tag == null) {
                    FlvReader.class.wait(100);
                    continue;
                }
                long now = System.currentTimeMillis();
                if (firstTimestamp < 0) {
                    firstTimestamp = tag.timestamp;
                    clockStart = now;
                }
                long wait = clockStart + (tag.timestamp - firstTimestamp) - now;
                if (wait <= 0 || (tag.type != TAG_AUDIO && tag.type != TAG_VIDEO)) {
                    return tags.poll();
                }
                FlvReader.class.wait(Math.min(wait, 100));
            }
            return null;
        }
    }

    private void handOn(Tag tag) {
        if (tag.type == TAG_VIDEO) {
            handOnVideo(tag);
        } else if (tag.type == TAG_AUDIO) {
            handOnAudio(tag);
        }
    }

    private void handOnVideo(Tag tag) {
        byte[] data = tag.data;
        // Codec 7 is AVC (H.264).
        if (data.length < 5 || (data[0] & 0x0f) != 7) {
            return;
        }
        if (data[1] == 0) {
            readAvcConfig(data);
        } else if (data[1] == 1) {
            boolean keyFrame = ((data[0] >> 4) & 0x0f) == 1;
            ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + avcConfig.length + 16);
            if (keyFrame) {
                gopIndex++;
                frameIndex = 0;
                frame.write(avcConfig, 0, avcConfig.length);
            }
            // NAL units, each behind a big-endian length of nalLengthSize bytes.
            int pos = 5;
            while (pos + nalLengthSize <= data.length) {
                int nalSize = readInt(data, pos, nalLengthSize);
                pos += nalLengthSize;
                if (nalSize <= 0 || pos + nalSize > data.length) {
                    break;
                }
                frame.write(START_CODE, 0, START_CODE.length);
                frame.write(data, pos, nalSize);
                pos += nalSize;
            }
            beginPlay();
            player.onVideoData(frame.toByteArray(), keyFrame ? 0 : 1, gopIndex, frameIndex++, 0, tag.timestamp);
        }
    }

    /** AVCDecoderConfigurationRecord: its SPS and PPS become the Annex-B prefix of key frames. */
    private void readAvcConfig(byte[] data) {
        if (data.length < 11) {
            return;
        }
        nalLengthSize = (data[9] & 0x03) + 1;
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        int pos = 10;
        // The SPS count sits in the low 5 bits; the PPS count is a whole byte.
        for (int list = 0; list < 2 && pos < data.length; list++) {
            int count = list == 0 ? data[pos] & 0x1f : data[pos] & 0xff;
            pos++;
            for (int i = 0; i < count && pos + 2 <= data.length; i++) {
                int size = readInt(data, pos, 2);
                pos += 2;
                if (pos + size > data.length) {
                    return;
                }
                config.write(START_CODE, 0, START_CODE.length);
                config.write(data, pos, size);
                pos += size;
            }
        }
        avcConfig = config.toByteArray();
    }

    private void handOnAudio(Tag tag) {
        byte[] data = tag.data;
        if (data.length < 2) {
            return;
        }
        int format = (data[0] >> 4) & 0x0f;
        // 0 is linear PCM in the platform's order, 3 linear PCM little-endian.
        if (format != 0 && format != 3) {
            if (!audioDropLogged) {
                audioDropLogged = true;
                TXLog.w(TAG, "no decoder for audio format " + format + ", audio dropped: " + url);
            }
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new TXAudioPlayer(url);
            audioPlayer.start(SOUND_RATES[(data[0] >> 2) & 0x03], (data[0] & 0x01) + 1, (data[0] & 0x02) != 0 ? 16 : 8);
        }
        byte[] pcm = new byte[data.length - 1];
        System.arraycopy(data, 1, pcm, 0, pcm.length);
        beginPlay();
        audioPlayer.playPCM(pcm, tag.timestamp);
    }

    private void beginPlay() {
        if (!playBegun) {
            playBegun = true;
            Bundle param = new Bundle();
            param.putString("EVT_DESCRIPTION", "play begins");
            TXRtmpApi.onPushEvent(url, false, 2004, param);
        }
    }

    private static int readInt(byte[] data, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }
}
