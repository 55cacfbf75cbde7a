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
import com.googlecode.mp4parser.authoring.Sample;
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
    private final List<Extracted> tracks = new ArrayList<>();
    private final List<Extracted> selected = new ArrayList<>();

    /** One track: its format, its samples with their times and key flags, and the next sample to read. */
    private static class Extracted {
        MediaFormat format;
        byte[][] samples;
        long[] times;
        boolean[] keys;
        int next;
    }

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
                for (Track track : MovieCreator.build(data).getTracks()) tracks.add(extract(track));
            }
        } finally {
            copy.delete();
        }
    }

    private static Extracted extract(Track track) {
        AbstractSampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
        long timescale = track.getTrackMetaData().getTimescale();
        MediaFormat format;
        if (entry instanceof VisualSampleEntry) {
            VisualSampleEntry video = (VisualSampleEntry) entry;
            format = MediaFormat.createVideoFormat(video.getType().startsWith("avc") ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + video.getType(), video.getWidth(), video.getHeight());
            for (AvcConfigurationBox avcC : video.getBoxes(AvcConfigurationBox.class)) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(HostMediaMuxer.withStartCode(avcC.getSequenceParameterSets().get(0))));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(HostMediaMuxer.withStartCode(avcC.getPictureParameterSets().get(0))));
            }
        } else {
            AudioSampleEntry audio = (AudioSampleEntry) entry;
            format = MediaFormat.createAudioFormat(audio.getType().equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + audio.getType(), (int) audio.getSampleRate(), audio.getChannelCount());
            for (ESDescriptorBox esds : audio.getBoxes(ESDescriptorBox.class)) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(esds.getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo().getConfigBytes()));
            }
        }
        format.setLong(MediaFormat.KEY_DURATION, track.getDuration() * 1_000_000 / timescale);
        List<Sample> samples = track.getSamples();
        Extracted extracted = new Extracted();
        extracted.format = format;
        extracted.samples = new byte[samples.size()][];
        extracted.times = new long[samples.size()];
        extracted.keys = new boolean[samples.size()];
        long[] durations = track.getSampleDurations();
        int[] offsets = track.getCompositionTimeEntries() == null ? new int[samples.size()] : CompositionTimeToSample.blowupCompositionTimes(track.getCompositionTimeEntries());
        long[] syncSamples = track.getSyncSamples();
        long decodeTime = 0;
        for (int i = 0; i < samples.size(); i++) {
            ByteBuffer sample = samples.get(i).asByteBuffer();
            extracted.samples[i] = new byte[sample.remaining()];
            sample.get(extracted.samples[i]);
            extracted.times[i] = (decodeTime + (i < offsets.length ? offsets[i] : 0)) * 1_000_000 / timescale;
            decodeTime += durations[i];
            extracted.keys[i] = syncSamples == null || Arrays.binarySearch(syncSamples, i + 1) >= 0;
        }
        return extracted;
    }

    /** The selected track whose next sample comes first, or null when they are all read. */
    private Extracted current() {
        Extracted first = null;
        for (Extracted track : selected) {
            if (track.next < track.times.length && (first == null || track.times[track.next] < first.times[first.next])) first = track;
        }
        return first;
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return tracks.get(index).format;
    }

    @Implementation
    protected void selectTrack(int index) {
        if (!selected.contains(tracks.get(index))) selected.add(tracks.get(index));
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        Extracted track = current();
        if (track == null) return -1;
        byte[] sample = track.samples[track.next];
        buffer.clear().position(offset);
        buffer.put(sample).limit(offset + sample.length).position(offset);
        return sample.length;
    }

    @Implementation
    protected long getSampleTime() {
        Extracted track = current();
        return track == null ? -1 : track.times[track.next];
    }

    @Implementation
    protected int getSampleFlags() {
        Extracted track = current();
        return track == null ? -1 : track.keys[track.next] ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected boolean advance() {
        Extracted track = current();
        if (track == null) return false;
        track.next++;
        return current() != null;
    }

    /** Each selected track goes to its last key frame at or before the time. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (Extracted track : selected) {
            track.next = 0;
            for (int i = 0; i < track.times.length && track.times[i] <= timeUs; i++) {
                if (track.keys[i]) track.next = i;
            }
        }
    }
}
