// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): only the members this app calls.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
