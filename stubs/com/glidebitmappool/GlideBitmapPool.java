// Stand-in for glide-bitmap-pool (com.glidebitmappool): bitmaps are not pooled here, decoding goes straight to
// BitmapFactory; only the members this app calls.
package com.glidebitmappool;

public class GlideBitmapPool {
    public static void initialize(int maxSize) {
    }
}
