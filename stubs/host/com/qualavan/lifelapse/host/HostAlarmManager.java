// Stand-in for the device's alarm service under Robolectric (android.app.AlarmManager), registered for every run (the
// start and the tests) in src/test/resources/robolectric.properties: Robolectric keeps the alarms of each AlarmManager
// apart, and with activity contexts each activity has its own; a phone has one alarm service, so the alarms set or
// cancelled through any context are the application's. Only the members that the app calls.
package com.qualavan.lifelapse.host;

import android.app.AlarmManager;
import android.app.PendingIntent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;

@Implements(AlarmManager.class)
public class HostAlarmManager extends ShadowAlarmManager {
    @RealObject private AlarmManager realObject;

    private static AlarmManager service() {
        return RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
    }

    @Implementation
    @Override
    protected void setRepeating(int type, long triggerAtTime, long interval, PendingIntent operation) {
        if (realObject == service()) super.setRepeating(type, triggerAtTime, interval, operation);
        else service().setRepeating(type, triggerAtTime, interval, operation);
    }

    @Implementation
    @Override
    protected void setExactAndAllowWhileIdle(int type, long triggerAtTime, PendingIntent operation) {
        if (realObject == service()) super.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
        else service().setExactAndAllowWhileIdle(type, triggerAtTime, operation);
    }

    @Implementation
    @Override
    protected void cancel(PendingIntent operation) {
        if (realObject == service()) super.cancel(operation);
        else service().cancel(operation);
    }
}
