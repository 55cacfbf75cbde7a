package com.qualavan.lifelapse;

import java.io.IOException;
import java.io.UncheckedIOException;
import ntp.SntpServer;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Run hook of Robolectric (named in META-INF/services), so for the start and the tests alike: the app's time requests go to the SNTP stand-in. */
public class TimeServerHook implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            SntpServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
