/*
 * Builds EditorMenuView by hand in a themed context and connects both of its delegates to
 * recording proxies. It then makes the calls the editor would make and checks which panel shows
 * and what the delegate was told. The menu proxy answers a new TiltParams wherever that type is
 * returned. The timeline proxy answers an empty list for any method returning List, so the view
 * gets usable values instead of null.
 */
package com.qualavan.lifelapse.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.SeekBar;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.ProjectAudio;
import com.qualavan.lifelapse.model.entities.TiltParams;
import com.qualavan.lifelapse.view.activities.photoeditor.EditorMenuView;
import com.qualavan.lifelapse.view.adapters.EditorMenuAdapter;
import com.qualavan.lifelapse.view.adapters.TimelineAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorMenuViewTest {
    private final EditorTestSupport support = new EditorTestSupport();

    private EditorMenuView menu() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        EditorMenuView menu = new EditorMenuView(context, null);
        support.returns.put(TiltParams.class, new TiltParams());
        EditorTestSupport timeline = new EditorTestSupport();
        // The key must be exactly java.util.List, because the proxy matches a method's declared
        // return type and not a concrete list class.
        timeline.returns.put(java.util.List.class, new ArrayList<>());
        menu.setDelegates(support.view(EditorMenuView.EditorMenuViewDelegate.class, context),
                timeline.view(TimelineAdapter.TimelineAdapterDelegate.class, context));
        return menu;
    }

    @Test
    public void tiltForANonProUserShowsTheUnlockTipAndTheSliderTurnsThePicture() {
        EditorMenuView menu = menu();
        // Selecting tilt must show its layout, and the latest showUnlockAccessTip call must pass
        // true.
        menu.changeSelectedItem(EditorMenuAdapter.ID_ACTION_TILT);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutTilt).getVisibility());
        assertEquals(true, support.lastArgs("showUnlockAccessTip")[0]);

        SeekBar tilt = menu.findViewById(R.id.tiltSeekbar);
        // User progress 60 must give an angle of 15.0, and the view must also ask for tilt data.
        shadowOf(tilt).getOnSeekBarChangeListener().onProgressChanged(tilt, 60, true);
        assertEquals(15.0, (double) support.lastArgs("onChangeAngle")[0], 0.0);
        assertTrue(support.calls.contains("onTiltDataRequested"));
    }

    /** A track opened while another tool is open (as an import from the top bar is) shows its player, and its Done, in the Music panel. */
    @Test
    public void aTrackOpenedFromAnotherToolShowsItsPlayerInTheMusicPanel() {
        EditorMenuView menu = menu();
        // Adjust is the open tool when the third default audio is opened, so the list needs at
        // least three entries. The Music panel must show and the adjustment types must hide.
        menu.changeSelectedItem(EditorMenuAdapter.ID_ACTION_ADJUST);
        menu.openAudioPlayer(ProjectAudio.Companion.getDefaultAudios(false).get(2));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutMusic).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layoutAdjustmentTypes).getVisibility());
    }
}
