// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): only the members this app calls.
package com.arthenica.mobileffmpeg;

import java.util.Date;

public class FFmpegExecution {
    private final long executionId;
    private final Date startTime = new Date();
    private final String command;

    FFmpegExecution(long executionId, String command) {
        this.executionId = executionId;
        this.command = command;
    }

    public long getExecutionId() {
        return executionId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getCommand() {
        return command;
    }
}
