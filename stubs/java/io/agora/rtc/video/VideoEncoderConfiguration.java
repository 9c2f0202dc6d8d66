// Stand-in for the Agora RTC SDK 3.x (its native engine doesn't run on a JVM): the members this app calls.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final int FRAME_RATE_FPS_15 = 15;
    public static final int STANDARD_BITRATE = 0;
    public static final int ORIENTATION_MODE_ADAPTIVE = 0;

    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public int orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, int frameRate, int bitrate, int orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
