// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): only the members this app calls.
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
