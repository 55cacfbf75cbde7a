/*
 * Maps named video heights to pixel values, converts them to and from ordinal ids for storage, and
 * snaps any height to the nearest listed one.
 */
package com.qualavan.lifelapse.model.entities;

public enum VideoSize {
    _144P(144),
    _240P(240),
    _360P(360),
    _480P(480),
    _720p(720),
    _1080P(1080),
    _2K(1440),
    _4K(2160),
    _8K(4320);

    public final int size;

    VideoSize(int size) {
        this.size = size;
    }

    /**
     * The id is the ordinal, so reordering or inserting constants changes stored ids; an unknown
     * name makes valueOf throw.
     */
    public static int getVideoSize(String type) {
        return VideoSize.valueOf(type).ordinal();
    }

    public static VideoSize getVideoSizeById(int id) {
        VideoSize[] values = VideoSize.values();
        return values[id];
    }

    public static boolean contains(int srcSize) {
        VideoSize[] values = VideoSize.values();
        for (VideoSize videoSize : values) {
            if (videoSize.size == srcSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Heights at or below 144 give 144 and heights above 4320 give 4320. Otherwise the first size
     * at least as large is compared with the one before it, and ties go to the smaller: 600 is 120
     * from both 480 and 720, so it gives 480.
     */
    public static int getClosest(int srcSize) {
        int needSize = _144P.size;
        VideoSize[] sizes = VideoSize.values();
        if (srcSize <= _144P.size) {
            return needSize;
        } else if (srcSize > sizes[sizes.length - 1].size) {
            return _8K.size;
        } else {
            for (int i = 1; i < VideoSize.values().length; i++) {
                if (srcSize <= sizes[i].size) {
                    int difference = Math.abs(srcSize - sizes[i].size);
                    int differenceOfPreviousSize = Math.abs(srcSize - sizes[i - 1].size);
                    if (difference < differenceOfPreviousSize) {
                        needSize = sizes[i].size;
                    } else {
                        needSize = sizes[i - 1].size;
                    }
                    break;
                }
            }
        }
        return needSize;
    }
}
