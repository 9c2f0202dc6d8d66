// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.crypto;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import javax.crypto.Cipher;

/** Decrypts what AesCipherDataSink wrote, given the same secret key, DataSpec key and stream position. */
public final class AesCipherDataSource implements DataSource {
    private final byte[] secretKey;
    private final DataSource upstream;
    private AesFlushingCipher cipher;

    public AesCipherDataSource(byte[] secretKey, DataSource upstream) {
        this.secretKey = secretKey;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = upstream.open(dataSpec);
        cipher = new AesFlushingCipher(Cipher.DECRYPT_MODE, secretKey, dataSpec.key, dataSpec.absoluteStreamPosition);
        return length;
    }

    @Override
    public int read(byte[] data, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        int read = upstream.read(data, offset, readLength);
        if (read == C.RESULT_END_OF_INPUT) {
            return C.RESULT_END_OF_INPUT;
        }
        cipher.updateInPlace(data, offset, read);
        return read;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        cipher = null;
        upstream.close();
    }
}
