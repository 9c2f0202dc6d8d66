// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CTR from a given stream offset. The counter block is an 8-byte nonce (the FNV-1a 64 hash of
 * the cache key, 0 for none) followed by the 8-byte block index offset / 16, so any byte range of
 * a stream can be encrypted or decrypted on its own, however the stream was split into files.
 */
public final class AesFlushingCipher {
    private final Cipher cipher;

    public AesFlushingCipher(int mode, byte[] secretKey, String cacheKey, long offset) {
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] iv = ByteBuffer.allocate(16).putLong(nonce(cacheKey)).putLong(offset / 16).array();
            cipher.init(mode, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(iv));
            int skip = (int) (offset % 16);
            if (skip > 0) {
                cipher.update(new byte[skip]); // move into the block the offset falls in
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void updateInPlace(byte[] data, int offset, int length) {
        update(data, offset, length, data, offset);
    }

    public void update(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        try {
            int written = cipher.update(in, inOffset, length, out, outOffset);
            if (written != length) {
                throw new IllegalStateException("AES/CTR returned " + written + " of " + length + " bytes");
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long nonce(String key) {
        long hash = 0;
        if (key != null) {
            hash = 0xcbf29ce484222325L;
            for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
                hash ^= (b & 0xff);
                hash *= 0x100000001b3L;
            }
        }
        return hash;
    }
}
