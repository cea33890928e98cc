/*
 * Robolectric tests that serve FLV bytes from a local StandInServer to FlvPlayer and check what
 * comes out: the buffers given to a shadowed AVC decoder, the PCM given to the shadowed
 * AudioTrack, and the codes passed to the play listener. play() creates the server and player and
 * records every event in a thread-safe list, so each test must call it before touching either
 * field. waitFor polls while draining the main looper, and tearDown stops whatever play() created.
 */
package com.tencent.rtmp.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlvPlayerTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private FlvPlayer player;

    /** An FLV tag: 11-byte header, data, previous tag size. */
    private static void tag(ByteArrayOutputStream out, int type, int timestamp, int... data) {
        out.write(type);
        out.write(0);
        out.write(0);
        // Data size is a 3-byte big-endian field, but only its low byte is written, so tag data
        // must stay under 256 bytes.
        out.write(data.length);
        out.write(0);
        out.write(0);
        // The timestamp is also 3 bytes with only the low byte set, so it can be at most 255 ms;
        // the next 4 zero bytes are the extended timestamp and the stream id.
        out.write(timestamp);
        out.write(new byte[4], 0, 4);
        for (int b : data) {
            out.write(b);
        }
        // Previous-tag-size trailer: 11 header bytes plus the data, so 14 for a 3-byte tag. The
        // (byte) cast wraps when data is longer than 244 bytes.
        out.write(new byte[]{0, 0, 0, (byte) (11 + data.length)}, 0, 4);
    }

    private FlvPlayer play() throws Exception {
        server = StandInServer.start(null);
        player = new FlvPlayer(RuntimeEnvironment.getApplication(), true);
        player.setPlayType(1);
        player.setVideoView(new TXCloudVideoView(RuntimeEnvironment.getApplication()));
        player.setPlayListener((event, param) -> events.add(event));
        return player;
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 1500 rounds of 10 ms, about 15 s, and does not throw on timeout, so the
        // assertions that follow report the failure. Idling the main looper lets callbacks posted
        // to it run while the test thread waits.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Served FLV tags reach the decoder as Annex-B frames (SPS/PPS before the key frame) and the audio track as PCM. */
    @Test
    public void playsTheTagsOfAServedFlv() throws Exception {
        ByteArrayOutputStream flv = new ByteArrayOutputStream();
        // FLV header: signature, version 1, flags 5 (audio 4 plus video 1), a 4-byte header size
        // of 9, then the 4-byte zero size that comes before the first tag: 13 bytes.
        flv.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0}, 0, 13);
        // AVC sequence header: 4-byte NAL lengths, one SPS (67 42), one PPS (68 4e)
        tag(flv, 9, 0, 0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1e, 0x03, 0x01, 0, 2, 0x67, 0x42, 1, 0, 2, 0x68, 0x4e);
        // Key-frame AVC NALU packet (0x17, packet type 1, composition time 0) holding one 3-byte
        // NAL, 65 11 22. The first decoded buffer must be SPS, PPS and this NAL, each behind a 00
        // 00 00 01 start code.
        tag(flv, 9, 0, 0x17, 1, 0, 0, 0, 0, 0, 0, 3, 0x65, 0x11, 0x22);
        // PCM little-endian, 44.1 kHz, 16-bit, stereo
        tag(flv, 8, 0, 0x3f, 1, 2, 3, 4);
        tag(flv, 18, 0, 2, 0, 1, 'x');
        // Inter frame (0x27) at 40 ms. Its buffer must hold only 00 00 00 01 41 33, with no
        // parameter sets in front.
        tag(flv, 9, 40, 0x27, 1, 0, 0, 0, 0, 0, 0, 2, 0x41, 0x33);
        final List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // The fake decoder copies each input buffer to its output and records it, so the recorded
        // bytes are exactly what the player fed in.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
            out.put(frame);
        }));
        final List<byte[]> audio = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audio.add(data));

        play();
        // the bytes are all below 0x80, so the stand-in's text answer carries them unchanged
        server.answer("/live.flv", new String(flv.toByteArray(), StandardCharsets.ISO_8859_1));
        // Robolectric's TextureView never gets a surface; hand the player one as the view would.
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        player.start(server.url() + "/live.flv");
        waitFor(() -> decoded.size() >= 2 && !audio.isEmpty() && events.contains(2004));

        assertEquals("/live.flv", server.requests().get(0).path);
        assertEquals(2001, (int) events.get(0));
        assertTrue(events.contains(2004));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, 0x4e, 0, 0, 0, 1, 0x65, 0x11, 0x22}, decoded.get(0));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 0x33}, decoded.get(1));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, audio.get(0));
    }

    /** A stream address the server does not have ends the play with -2301. */
    @Test
    public void missingStreamStopsThePlay() throws Exception {
        play();
        server.answer("/none.flv", 404, "");
        player.start(server.url() + "/none.flv");
        waitFor(() -> events.contains(-2301));

        assertTrue(events.contains(-2301));
        assertFalse(player.isPlaying());
        // After the failed play the player is stopped, and the test expects an .m3u8 address to be
        // refused with -1.
        assertEquals(-1, player.start(server.url() + "/live.m3u8"));
    }
}
