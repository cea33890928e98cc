// Stand-in for the TVK bullet-comment protocol's PacketEncoder (video SDK): wraps an encoded
// request in the packet envelope the server speaks, the same one NetworkTask unwraps from a
// response: 0x13, the packet length, a header (0xFF01 marker, error code 0, command type 10012),
// the payload, then 0x28 0x03. Plain: the header fields the client does not know are zero and
// nothing is encrypted.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import java.nio.ByteBuffer;

public class PacketEncoder {
    // Everything between the length and the payload, as NetworkTask reads it back.
    private static final int HEADER_SIZE = 2 + 2 + 2 + 2 + 8 + 4 + 4 + 8 + 32 + 1 + 10 + 1 + 2 + 2 + 4 + 16;

    /** The packet, or null when there is nothing to send. */
    public static byte[] encode(byte[] data, int taskType) {
        if (data == null) {
            return null;
        }
        int length = 1 + 4 + HEADER_SIZE + data.length + 2;
        ByteBuffer packet = ByteBuffer.allocate(length);
        packet.put((byte) 19);
        packet.putInt(length);
        packet.putShort((short) 0);
        packet.putShort((short) 0xFF01);
        packet.putShort((short) 0);
        packet.putShort((short) 0);
        packet.putLong(0L);
        packet.putInt(taskType);
        packet.putInt(10012);
        packet.putLong(0L);
        packet.put(new byte[32]);
        packet.put((byte) 0);
        packet.put(new byte[10]);
        packet.put((byte) 0);
        packet.putShort((short) 0);
        packet.putShort((short) 0);
        packet.putInt(0);
        packet.put(new byte[16]);
        packet.put(data);
        packet.put((byte) 40);
        packet.put((byte) 3);
        return packet.array();
    }
}
