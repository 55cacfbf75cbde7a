// Stand-in for the device's media metadata under Robolectric (android.media.MediaMetadataRetriever), registered for
// every run (the start and the tests) in src/test/resources/robolectric.properties: the duration, video width, height
// and rotation and the frames of the file or descriptor it is given (a path or a uri reaches it as a descriptor, as on
// a phone), read with Debian's ffprobe and ffmpeg. Only the members that the app and its libraries call.
package com.qualavan.lifelapse.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever {
    private String source;
    private Map<String, String> facts;

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        source = source(fd, offset, length);
        facts = probe(source);
        if (facts.isEmpty()) throw new IllegalArgumentException("setDataSource failed: " + source);
    }

    @Implementation
    protected String extractMetadata(int key) {
        return facts == null ? null : facts.get(String.valueOf(key));
    }

    /** The frame shown at the time (a negative time: the first), or null past the end, as ffmpeg decodes it. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (source == null) throw new IllegalStateException("no data source");
        byte[] png = run("ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6), "-i", source,
                "-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-");
        return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** What ffmpeg reads for a descriptor: the file it is open on (Linux names it), or the part of it from offset. */
    static String source(FileDescriptor fd, long offset, long length) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            Path path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd)));
            if (offset == 0 && (length < 0 || length >= Files.size(path))) return path.toString();
            return "subfile,,start," + offset + ",end," + (offset + length) + ",,:" + path;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException("not a readable descriptor", e);
        }
    }

    /** The metadata keys of MediaMetadataRetriever that ffprobe answers for the source; empty when it is no media. */
    static Map<String, String> probe(String source) {
        Map<String, String> facts = new HashMap<>();
        String out = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "format=duration:stream=width,height:stream_side_data=rotation", "-of", "default=nw=1", source));
        for (String line : out.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length < 2 || pair[1].equals("N/A")) continue;
            switch (pair[0]) {
                case "duration":
                    facts.put(String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION), String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
                    break;
                case "width":
                    facts.put(String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), pair[1]);
                    break;
                case "height":
                    facts.put(String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), pair[1]);
                    break;
                case "rotation": // ffprobe counts counter-clockwise, Android clockwise
                    facts.put(String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), String.valueOf(((-Integer.parseInt(pair[1])) % 360 + 360) % 360));
                    break;
            }
        }
        if (facts.containsKey(String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))) {
            facts.putIfAbsent(String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), "0");
        }
        return facts;
    }

    /** What the command writes, or nothing when it fails. */
    static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            return process.waitFor() == 0 ? out : new byte[0];
        } catch (IOException e) {
            throw new IllegalStateException(Arrays.toString(command) + " could not run", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new byte[0];
        }
    }
}
