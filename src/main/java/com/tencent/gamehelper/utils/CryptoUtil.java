/*
 * Encrypts and decrypts byte arrays with TEA in CBC mode. encrypt prepends a random 8-byte IV,
 * pads the data and chains each block with the previous ciphertext block. decrypt reverses the
 * chain and strips the padding by reading the last byte. Both need a key of at least 16 bytes,
 * which toKey reads as four big-endian ints.
 */
package com.tencent.gamehelper.utils;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * TEA (Tiny Encryption Algorithm, 64-bit blocks, 128-bit key, 32 cycles) for the long connection's
 * packet bodies. Mode: CBC with a random first block as IV; PKCS#7 padding to 8 bytes.
 */
public class CryptoUtil {
    private static final int DELTA = 0x9E3779B9;
    private static final SecureRandom random = new SecureRandom();

    public static byte[] encrypt(byte[] data, byte[] key) {
        int[] k = toKey(key);
        // Length 13 gives pad 3 and 24 output bytes. A length that is a multiple of 8 gets a full
        // extra block of 8, so the last byte always gives the pad length.
        int pad = 8 - data.length % 8;
        byte[] out = new byte[8 + data.length + pad];
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, out, 0, 8);
        System.arraycopy(data, 0, out, 8, data.length);
        Arrays.fill(out, 8 + data.length, out.length, (byte) pad);
        ByteBuffer buf = ByteBuffer.wrap(out);
        // The IV block stays in clear as the first 8 bytes and starts the chain.
        long prev = buf.getLong(0);
        for (int i = 8; i < out.length; i += 8) {
            long block = encipher(buf.getLong(i) ^ prev, k);
            buf.putLong(i, block);
            prev = block;
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        int[] k = toKey(key);
        ByteBuffer in = ByteBuffer.wrap(data);
        // The output drops the IV block, and decrypt expects the input length to be a multiple of
        // 8.
        ByteBuffer out = ByteBuffer.allocate(data.length - 8);
        long prev = in.getLong(0);
        for (int i = 8; i < data.length; i += 8) {
            long block = in.getLong(i);
            out.putLong(i - 8, decipher(block, k) ^ prev);
            prev = block;
        }
        byte[] plain = out.array();
        // The value of the last plaintext byte is the number of padding bytes that are cut off.
        return Arrays.copyOf(plain, plain.length - plain[plain.length - 1]);
    }

    private static int[] toKey(byte[] key) {
        ByteBuffer b = ByteBuffer.wrap(key);
        return new int[]{b.getInt(0), b.getInt(4), b.getInt(8), b.getInt(12)};
    }

    private static long encipher(long block, int[] k) {
        int v0 = (int) (block >>> 32), v1 = (int) block, sum = 0;
        for (int i = 0; i < 32; i++) {
            sum += DELTA;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
        }
        // The mask stops a negative v1 from sign-extending over v0 in the high half.
        return ((long) v0 << 32) | (v1 & 0xFFFFFFFFL);
    }

    private static long decipher(long block, int[] k) {
        // In int arithmetic, DELTA times 32 wraps to the same sum that encipher ends with, so the
        // rounds undo in reverse.
        int v0 = (int) (block >>> 32), v1 = (int) block, sum = DELTA * 32;
        for (int i = 0; i < 32; i++) {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            sum -= DELTA;
        }
        return ((long) v0 << 32) | (v1 & 0xFFFFFFFFL);
    }
}
