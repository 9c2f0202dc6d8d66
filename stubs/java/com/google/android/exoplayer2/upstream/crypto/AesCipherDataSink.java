// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.crypto;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import javax.crypto.Cipher;

/**
 * Encrypts with AES/CTR (key = secretKey; counter from the DataSpec's key and stream position)
 * before passing data on. With a scratch array the data is encrypted into it in scratch-sized
 * pieces; without one, the caller's buffer is encrypted in place.
 */
public final class AesCipherDataSink implements DataSink {
    private final byte[] secretKey;
    private final DataSink wrappedDataSink;
    private final byte[] scratch;
    private AesFlushingCipher cipher;

    public AesCipherDataSink(byte[] secretKey, DataSink wrappedDataSink) {
        this(secretKey, wrappedDataSink, null);
    }

    public AesCipherDataSink(byte[] secretKey, DataSink wrappedDataSink, byte[] scratch) {
        this.secretKey = secretKey;
        this.wrappedDataSink = wrappedDataSink;
        this.scratch = scratch;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        wrappedDataSink.open(dataSpec);
        cipher = new AesFlushingCipher(Cipher.ENCRYPT_MODE, secretKey, dataSpec.key, dataSpec.absoluteStreamPosition);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (scratch == null) {
            cipher.updateInPlace(data, offset, length);
            wrappedDataSink.write(data, offset, length);
            return;
        }
        int done = 0;
        while (done < length) {
            int n = Math.min(length - done, scratch.length);
            cipher.update(data, offset + done, n, scratch, 0);
            wrappedDataSink.write(scratch, 0, n);
            done += n;
        }
    }

    @Override
    public void close() throws IOException {
        cipher = null;
        wrappedDataSink.close();
    }
}
