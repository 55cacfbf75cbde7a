// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): only the members this app calls. Each execution
// runs the ffmpeg program of this machine (system property ffmpeg.path, default "ffmpeg" on the PATH) on a
// background thread, passes its stderr lines to Config's log callback and its frame=/time= progress to the
// statistics callback, and calls the ExecuteCallback on the main looper with ffmpeg's exit code
// (RETURN_CODE_CANCEL after cancel, 1 if the program can't be started).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+)(?:\\.(\\d+))?");
    private static final AtomicLong nextExecutionId = new AtomicLong(1);
    private static final Map<Long, Job> jobs = new LinkedHashMap<>();

    private static final class Job {
        final FFmpegExecution execution;
        Process process;
        boolean cancelled;

        Job(FFmpegExecution execution) {
            this.execution = execution;
        }
    }

    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = nextExecutionId.getAndIncrement();
        final Job job = new Job(new FFmpegExecution(executionId, String.join(" ", arguments)));
        synchronized (jobs) {
            jobs.put(executionId, job);
        }
        Thread thread = new Thread(() -> {
            final int returnCode = run(job, arguments);
            synchronized (jobs) {
                jobs.remove(executionId);
            }
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, returnCode));
            }
        }, "ffmpeg-" + executionId);
        thread.setDaemon(true);
        thread.start();
        return executionId;
    }

    public static void cancel(long executionId) {
        synchronized (jobs) {
            Job job = jobs.get(executionId);
            if (job == null) return;
            job.cancelled = true;
            if (job.process != null) job.process.destroy();
        }
    }

    public static List<FFmpegExecution> listExecutions() {
        List<FFmpegExecution> result = new ArrayList<>();
        synchronized (jobs) {
            for (Job job : jobs.values()) result.add(job.execution);
        }
        return result;
    }

    /**
     * Runs ffmpeg as a separate program on this machine, unlike mobile-ffmpeg, which runs its
     * bundled native ffmpeg inside the app's own process.
     */
    private static int run(Job job, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            Config.log("Can't run " + command.get(0) + ": " + e.getMessage());
            return 1;
        }
        synchronized (jobs) {
            job.process = process;
            if (job.cancelled) process.destroy();
        }
        try {
            process.getOutputStream().close();
            readOutput(process.getErrorStream());
        } catch (IOException e) {
            // Process.destroy() closes the streams of a cancelled execution.
        }
        int returnCode;
        try {
            returnCode = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            returnCode = Config.RETURN_CODE_CANCEL;
        }
        synchronized (jobs) {
            return job.cancelled ? Config.RETURN_CODE_CANCEL : returnCode;
        }
    }

    private static void readOutput(InputStream stderr) throws IOException {
        Reader reader = new InputStreamReader(stderr, StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\n' || c == '\r') {
                onLine(line.toString());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        onLine(line.toString());
    }

    /**
     * Progress comes from parsing the printed stderr lines, not from mobile-ffmpeg's native
     * statistics hook. For example, "frame=   12 ... time=00:01:02.5" gives frame 12 and
     * ((0*60+1)*60+2)*1000+500 = 62500 ms, with the fraction padded to three digits. A line with
     * only time= gives frame 0.
     */
    private static void onLine(String line) {
        if (line.trim().isEmpty()) return;
        Config.log(line);
        Matcher frame = FRAME.matcher(line);
        Matcher time = TIME.matcher(line);
        boolean hasFrame = frame.find();
        boolean hasTime = time.find();
        if (!hasFrame && !hasTime) return;
        int milliseconds = 0;
        if (hasTime) {
            String fraction = time.group(4) == null ? "" : time.group(4);
            fraction = (fraction + "000").substring(0, 3);
            milliseconds = ((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
                    + Integer.parseInt(time.group(3))) * 1000 + Integer.parseInt(fraction);
        }
        Config.statistics(new Statistics(hasFrame ? Integer.parseInt(frame.group(1)) : 0, milliseconds));
    }

    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder argument = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else argument.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) arguments.add(argument.toString());
                argument.setLength(0);
                inArgument = false;
            } else {
                argument.append(c);
                inArgument = true;
            }
        }
        if (inArgument) arguments.add(argument.toString());
        return arguments.toArray(new String[0]);
    }
}
