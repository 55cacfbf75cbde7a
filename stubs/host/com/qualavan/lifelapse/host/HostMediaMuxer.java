// Stand-in for the device's MP4 muxer under Robolectric (android.media.MediaMuxer), registered for every run (the start
// and the tests) in src/test/resources/robolectric.properties: the samples written to each track are kept at their
// times and stop() writes them as a real MP4 with mp4parser, H.264 (its SPS and PPS from csd-0 and csd-1, the samples
// from start codes to lengths, as a phone's muxer does) and AAC (its configuration from csd-0). Only the members that
// the app calls.
package com.qualavan.lifelapse.host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class HostMediaMuxer {
    private final List<Recorded> tracks = new ArrayList<>();
    private String path;
    private boolean started;

    /**
     * The format is ignored and stop always writes MP4, unlike MediaMuxer, which writes the
     * container asked for; the file at the path is emptied here and filled only by stop.
     */
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        new FileOutputStream(path).close();
    }

    /**
     * Tracks can be added after start here, while MediaMuxer throws IllegalStateException then.
     */
    @Implementation
    protected int addTrack(MediaFormat format) {
        tracks.add(new Recorded(format));
        return tracks.size() - 1;
    }

    /**
     * A second start is accepted here, while MediaMuxer throws IllegalStateException when it is
     * not in its initialized state.
     */
    @Implementation
    protected void start() {
        started = true;
    }

    /**
     * Samples are kept in memory and accepted before start with no check of the buffer info,
     * unlike MediaMuxer, which writes them out and throws when it is not started or the info is
     * invalid.
     */
    @Implementation
    protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        byte[] bytes = new byte[info.size];
        ((ByteBuffer) data.duplicate().position(info.offset)).get(bytes);
        tracks.get(track).add(bytes, info.presentationTimeUs, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
    }

    @Implementation
    protected void stop() {
        if (!started) throw new IllegalStateException("Can't stop due to wrong state.");
        started = false;
        Movie movie = new Movie();
        tracks.forEach(movie::addTrack);
        try (FileOutputStream out = new FileOutputStream(path)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Does nothing, so a muxer released without stop leaves the empty file, unlike MediaMuxer,
     * whose release stops a started muxer first.
     */
    @Implementation
    protected void release() {
    }

    /** The NAL units of an H.264 stream in start codes, without them. */
    static List<byte[]> units(byte[] stream) {
        List<byte[]> units = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < stream.length; i++) {
            if (stream[i] != 0 || stream[i + 1] != 0 || stream[i + 2] != 1) continue;
            if (start >= 0) {
                int end = i;
                while (end > start && stream[end - 1] == 0) end--;
                units.add(Arrays.copyOfRange(stream, start, end));
            }
            start = i + 3;
        }
        if (start >= 0) units.add(Arrays.copyOfRange(stream, start, stream.length));
        return units;
    }

    /** A NAL unit behind its 4-byte start code. */
    static byte[] withStartCode(byte[] unit) {
        return ByteBuffer.allocate(unit.length + 4).putInt(1).put(unit).array();
    }

    /** One track's samples at their times, as mp4parser writes them. */
    private static class Recorded extends AbstractTrack {
        private final boolean video;
        private final long timescale;
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final TrackMetaData metaData = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<>();
        private final List<Long> times = new ArrayList<>();
        private final List<Long> keyFrames = new ArrayList<>();

        Recorded(MediaFormat format) {
            super(format.getString(MediaFormat.KEY_MIME));
            // Every video track is written as avc1 (H.264) and every other track as mp4a (AAC),
            // whatever the mime, unlike MediaMuxer, which also takes codecs such as HEVC.
            video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
            timescale = video ? 90_000 : format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            metaData.setTimescale(timescale);
            metaData.setLanguage("eng");
            if (video) {
                VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
                avc1.setDataReferenceIndex(1);
                avc1.setDepth(24);
                avc1.setFrameCount(1);
                avc1.setHorizresolution(72);
                avc1.setVertresolution(72);
                avc1.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
                avc1.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
                byte[] sps = units(bytes(format, "csd-0")).get(0);
                AvcConfigurationBox avcC = new AvcConfigurationBox();
                avcC.setConfigurationVersion(1);
                avcC.setAvcProfileIndication(sps[1] & 0xff);
                avcC.setProfileCompatibility(sps[2] & 0xff);
                avcC.setAvcLevelIndication(sps[3] & 0xff);
                avcC.setLengthSizeMinusOne(3);
                avcC.setSequenceParameterSets(List.of(sps));
                avcC.setPictureParameterSets(units(bytes(format, "csd-1")));
                avc1.addBox(avcC);
                description.addBox(avc1);
                metaData.setWidth(avc1.getWidth());
                metaData.setHeight(avc1.getHeight());
            } else {
                AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
                mp4a.setDataReferenceIndex(1);
                mp4a.setChannelCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                mp4a.setSampleRate(timescale);
                mp4a.setSampleSize(16);
                byte[] config = bytes(format, "csd-0");
                // ES descriptor: AAC (0x40) audio stream (5), its configuration as the decoder specific info, SL predefined 2.
                ByteBuffer descriptor = ByteBuffer.allocate(25 + config.length)
                        .put(new byte[]{3, (byte) (23 + config.length), 0, 0, 0, 4, (byte) (15 + config.length), 0x40, 0x15,
                                0, 6, 0, 0, 2, 0, 0, 0, 2, 0, 0, 5, (byte) config.length})
                        .put(config).put(new byte[]{6, 1, 2});
                ESDescriptorBox esds = new ESDescriptorBox();
                esds.setData((ByteBuffer) descriptor.rewind());
                mp4a.addBox(esds);
                description.addBox(mp4a);
                metaData.setVolume(1);
            }
        }

        private static byte[] bytes(MediaFormat format, String key) {
            ByteBuffer buffer = format.getByteBuffer(key).duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }

        void add(byte[] bytes, long timeUs, boolean keyFrame) {
            if (video) {
                ByteArrayOutputStream sample = new ByteArrayOutputStream();
                for (byte[] unit : units(bytes)) {
                    sample.writeBytes(ByteBuffer.allocate(4).putInt(unit.length).array());
                    sample.writeBytes(unit);
                }
                bytes = sample.toByteArray();
                if (keyFrame) keyFrames.add((long) samples.size() + 1);
            }
            samples.add(new SampleImpl(ByteBuffer.wrap(bytes)));
            times.add(timeUs * timescale / 1_000_000);
        }

        /** Each sample lasts until the next; the last as long as the one before it, or a frame or an AAC frame alone. */
        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[times.size()];
            for (int i = 0; i + 1 < durations.length; i++) durations[i] = times.get(i + 1) - times.get(i);
            if (durations.length > 1) durations[durations.length - 1] = durations[durations.length - 2];
            else if (durations.length == 1) durations[0] = video ? timescale / 30 : 1024;
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            return video ? keyFrames.stream().mapToLong(Long::longValue).toArray() : null;
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return video ? "vide" : "soun";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
