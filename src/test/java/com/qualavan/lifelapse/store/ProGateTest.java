/*
 * Checks that a volume key press on the camera screen adds no item to the example project for a
 * user who is not pro. It grants the camera and storage permissions, starts the app with
 * LaunchApp.Driver, and finds the example project in Realm. It then opens the camera activity for
 * that project and compares the project's item count in Realm before and after the press.
 */
package com.qualavan.lifelapse.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import com.qualavan.lifelapse.LaunchApp;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** For a user who is not pro the camera's volume keys stay volume keys and take no photo. */
@RunWith(RobolectricTestRunner.class)
public class ProGateTest {

    /**
     * Counts the items stored for the project in the default Realm, so an unchanged count means no
     * photo was saved.
     */
    private static long items(long projectId) {
        return Realm.getDefaultInstance().where(ProjectItem.class).equalTo("projectId", projectId).count();
    }

    @Test
    public void volumeKeyIsNoShutterWithoutPro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LaunchApp.Driver driver = new LaunchApp.Driver();
        driver.start();
        // Stays 0 if no project is flagged as the example; if several are, the last one found
        // wins.
        long exampleId = 0;
        for (Project project : Realm.getDefaultInstance().where(Project.class).findAll()) {
            if (Boolean.TRUE.equals(project.getExample())) exampleId = project.getId();
        }
        String camera = "com.qualavan.lifelapse.view.activities.CameraActivity";
        // The camera activity is loaded by its name, and the project goes in the
        // BaseActivityProjectId extra that the screen reads.
        driver.launch(Class.forName(camera).asSubclass(Activity.class),
                new Intent().setClassName(app, camera).putExtra("BaseActivityProjectId", exampleId));
        Activity shown = driver.settle();
        assertEquals(camera, shown.getClass().getName());
        long before = items(exampleId);

        // Both the down and the up event are sent, as a real press delivers them; settle then runs
        // whatever the press queued before the count is read again.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        driver.settle();
        assertEquals(before, items(exampleId));
    }
}
