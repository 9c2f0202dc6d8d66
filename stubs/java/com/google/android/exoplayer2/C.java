// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2;

/** Constants the stand-in shares. */
public final class C {
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {}
}
