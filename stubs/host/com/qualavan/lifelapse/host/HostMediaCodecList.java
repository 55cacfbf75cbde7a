// Stand-in for the device's codec list under Robolectric (android.media.MediaCodecList), registered for every run (the
// start and the tests) in src/test/resources/robolectric.properties: one H.264 (video/avc) encoder, up to 1920 x 1080,
// and one AAC (audio/mp4a-latm) encoder, as a phone lists them; HostMediaCodec does their work.
package com.qualavan.lifelapse.host;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@Implements(MediaCodecList.class)
public class HostMediaCodecList extends ShadowMediaCodecList {
    @Implementation
    protected static int native_getCodecCount() {
        return 2;
    }

    @Implementation
    protected static MediaCodecInfo getNewCodecInfoAt(int index) {
        MediaFormat format = index == 0 ? MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
                : MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 2);
        CodecCapabilitiesBuilder capabilities = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true);
        if (index == 0) capabilities.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        return MediaCodecInfoBuilder.newBuilder().setName(index == 0 ? "host.h264.encoder" : "host.aac.encoder").setIsEncoder(true)
                .setCapabilities(capabilities.build()).build();
    }
}
