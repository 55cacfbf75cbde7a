// Stand-in for the device's media player under Robolectric (android.media.MediaPlayer), registered for every run (the
// start and the tests) in src/test/resources/robolectric.properties: Robolectric's player, which knows each data
// source's duration as a phone does, read from the file with Debian's ffprobe; a source that is no media fails as on a
// phone, with an IOException. Only the members that the app calls.
package com.qualavan.lifelapse.host;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        know(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (fd == null) throw new IOException("no media at " + uri);
            know(DataSource.toDataSource(context, uri),
                    HostMediaMetadataRetriever.source(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength()));
        }
        super.setDataSource(context, uri);
    }

    private static void know(DataSource dataSource, String source) throws IOException {
        String duration = HostMediaMetadataRetriever.probe(source).get(String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION));
        if (duration == null) throw new IOException("setDataSource failed: " + source);
        addMediaInfo(dataSource, new MediaInfo(Integer.parseInt(duration), 0));
    }
}
