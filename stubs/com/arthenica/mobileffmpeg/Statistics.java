// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): only the members this app calls.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int videoFrameNumber;
    private final int time;

    Statistics(int videoFrameNumber, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }
}
