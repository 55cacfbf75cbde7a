// Stand-in for glide-bitmap-pool (com.glidebitmappool): hands decoding on to BitmapFactory; only the members this
// app calls.
package com.glidebitmappool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GlideBitmapFactory {
    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }
}
