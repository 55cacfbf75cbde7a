// Stand-in for the device's media extractor under Robolectric (android.media.MediaExtractor), registered for every run
// (the start and the tests) in src/test/resources/robolectric.properties: the real tracks of the file or descriptor it
// is given (a descriptor with an offset and a length, such as a built-in track's, as the part of the file it names).
// Debian's ffmpeg copies the video (but no cover picture) and sound streams into an MP4 as they are, and mp4parser reads each track's format
// (mime, size or sample rate and channels, duration, codec config) and its samples, with their times and key frames.
// Only the members that the app calls.
package com.qualavan.lifelapse.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class HostMediaExtractor {
    private final List<MediaFormat> formats = new ArrayList<>();
    private final List<byte[][]> samples = new ArrayList<>();
    private final List<long[]> times = new ArrayList<>();
    private final List<boolean[]> keys = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int[] next = {};

    @Implementation
    protected void setDataSource(String path) throws IOException {
        read(path);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        read(HostMediaMetadataRetriever.source(fd, offset, length));
    }

    private void read(String source) throws IOException {
        File copy = File.createTempFile("extracted", ".mp4");
        try {
            HostMediaMetadataRetriever.run("ffmpeg", "-v", "error", "-y", "-i", source, "-map", "0:V?", "-map", "0:a?", "-c", "copy", copy.getPath());
            if (copy.length() == 0) throw new IOException("Failed to instantiate extractor: " + source);
            try (DataSource data = new FileDataSourceImpl(copy)) {
                for (Track track : MovieCreator.build(data).getTracks()) add(track);
            }
        } finally {
            copy.delete();
        }
        next = new int[formats.size()];
    }

    private void add(Track track) {
        AbstractSampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
        long timescale = track.getTrackMetaData().getTimescale();
        MediaFormat format;
        if (entry instanceof VisualSampleEntry) {
            VisualSampleEntry video = (VisualSampleEntry) entry;
            format = MediaFormat.createVideoFormat(video.getType().startsWith("avc") ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + video.getType(), video.getWidth(), video.getHeight());
            for (AvcConfigurationBox avcC : video.getBoxes(AvcConfigurationBox.class)) {
                format.setByteBuffer("csd-0", startCode(avcC.getSequenceParameterSets().get(0)));
                format.setByteBuffer("csd-1", startCode(avcC.getPictureParameterSets().get(0)));
            }
        } else {
            AudioSampleEntry audio = (AudioSampleEntry) entry;
            format = MediaFormat.createAudioFormat(audio.getType().equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + audio.getType(), (int) audio.getSampleRate(), audio.getChannelCount());
            for (ESDescriptorBox esds : audio.getBoxes(ESDescriptorBox.class)) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(esds.getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo().getConfigBytes()));
            }
        }
        format.setLong(MediaFormat.KEY_DURATION, track.getDuration() * 1_000_000 / timescale);
        int count = track.getSamples().size();
        byte[][] data = new byte[count][];
        long[] time = new long[count];
        boolean[] key = new boolean[count];
        long[] durations = track.getSampleDurations();
        int[] offsets = track.getCompositionTimeEntries() == null ? new int[count] : CompositionTimeToSample.blowupCompositionTimes(track.getCompositionTimeEntries());
        long[] syncSamples = track.getSyncSamples();
        long decodeTime = 0;
        for (int i = 0; i < count; i++) {
            ByteBuffer sample = track.getSamples().get(i).asByteBuffer();
            data[i] = new byte[sample.remaining()];
            sample.get(data[i]);
            time[i] = (decodeTime + (i < offsets.length ? offsets[i] : 0)) * 1_000_000 / timescale;
            decodeTime += durations[i];
            key[i] = syncSamples == null || Arrays.binarySearch(syncSamples, i + 1) >= 0;
        }
        formats.add(format);
        samples.add(data);
        times.add(time);
        keys.add(key);
    }

    private static ByteBuffer startCode(byte[] unit) {
        return (ByteBuffer) ByteBuffer.allocate(unit.length + 4).put(new byte[]{0, 0, 0, 1}).put(unit).rewind();
    }

    /** The selected track whose next sample comes first, or -1 when they are all read. */
    private int current() {
        int first = -1;
        for (int track : selected) {
            if (next[track] < times.get(track).length && (first < 0 || times.get(track)[next[track]] < times.get(first)[next[first]])) first = track;
        }
        return first;
    }

    @Implementation
    protected int getTrackCount() {
        return formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return formats.get(index);
    }

    @Implementation
    protected void selectTrack(int index) {
        if (!selected.contains(index)) selected.add(index);
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int track = current();
        if (track < 0) return -1;
        byte[] sample = samples.get(track)[next[track]];
        buffer.clear().position(offset);
        buffer.put(sample).limit(offset + sample.length).position(offset);
        return sample.length;
    }

    @Implementation
    protected long getSampleTime() {
        int track = current();
        return track < 0 ? -1 : times.get(track)[next[track]];
    }

    @Implementation
    protected int getSampleFlags() {
        int track = current();
        return track < 0 ? -1 : keys.get(track)[next[track]] ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected boolean advance() {
        int track = current();
        if (track < 0) return false;
        next[track]++;
        return current() >= 0;
    }

    /** Each selected track goes to its last key frame at or before the time. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int track : selected) {
            next[track] = 0;
            for (int i = 0; i < times.get(track).length && times.get(track)[i] <= timeUs; i++) {
                if (keys.get(track)[i]) next[track] = i;
            }
        }
    }
}
