package com.qualavan.lifelapse.photoeditor;

import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.BLUE;
import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.GREEN;
import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.RED;
import static com.qualavan.lifelapse.photoeditor.EditorTestSupport.paths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.qualavan.lifelapse.model.entities.AspectRatio;
import com.qualavan.lifelapse.model.entities.DialogType;
import com.qualavan.lifelapse.model.entities.Filter;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.facades.VideoBuilder;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorPresenter;
import com.qualavan.lifelapse.view.activities.photoeditor.fragments.TimelineDuplicateModalFragment.Companion.DuplicateTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorPresenterTest {
    private final EditorTestSupport support = new EditorTestSupport();
    private Application app;
    private PhotoEditorPresenter presenter;
    private long projectId;
    private String dir;

    @Before
    public void openProject() throws Exception {
        EditorTestSupport.runRxInLine();
        app = RuntimeEnvironment.getApplication();
        dir = app.getFilesDir().getPath();
        Project project = EditorTestSupport.photoProject(app.getFilesDir(), RED, GREEN, BLUE);
        projectId = project.getId();
        presenter = new PhotoEditorPresenter(support.view(PhotoEditorPresenter.View.class, app), null, new VideoBuilder());
        presenter.setInitParams(app, app.getCacheDir().getPath(), projectId, Collections.singleton("1280:720"), new int[]{1080, 1080});
    }

    @After
    public void tearDown() {
        EditorTestSupport.reset();
    }

    @Test
    public void openingLoadsFramesMenusAndPreview() {
        assertEquals(3, presenter.getProjectItemArrayList().size());
        assertEquals(Filter.values().length, ((List<?>) support.lastArgs("setFilterItems")[0]).size());
        assertEquals(AspectRatio.values().length, ((List<?>) support.lastArgs("setAspectItems")[0]).size());
        assertNotNull(presenter.getImageSource().getValue());
        assertTrue(support.calls.contains("setLoopMsgText"));
    }

    @Test
    public void filterAndAspectReachTheRenderParams() {
        presenter.setFilter(1);
        presenter.setAspectRatio(AspectRatio._1to1.ordinal());
        PhotoEditorPresenter.FilterParams params = presenter.getFilterParams().getValue();
        assertEquals(Filter.values()[1].getShader(), params.getFilter());
        assertEquals(1, params.getAspectX());
        assertEquals(1, params.getAspectY());
    }

    @Test
    public void playOpensTheStoreEverySixthTimeWhenNotPro() {
        for (int i = 1; i < 6; i++) assertFalse(presenter.showStoreByPlay());
        assertTrue(presenter.showStoreByPlay());
    }

    @Test
    public void nonProStopSavesSettingsButNotTilt() {
        presenter.setSpeed(8);
        presenter.getTilt().getValue().setAngle(10f);
        presenter.onStop();
        Project stored = ProjectDao.getProjectById(projectId).blockingGet();
        assertEquals(8, stored.getSpeed());
        assertEquals(0f, stored.getTilt().getAngle(), 0f);
    }

    @Test
    public void exportWithoutProOpensTheStore() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        presenter.checkPermissionAndShare(app, true);
        assertEquals(DialogType.SHARE_GIF, support.lastArgs("showBottomStore")[0]);
    }

    @Test
    public void speedSnapsAndSetsTheFrameTime() {
        presenter.setSpeed(50);
        assertEquals(49, support.lastArgs("setCorrectedSpeed")[0]);
        assertEquals(200, presenter.getFrameTime());
    }

    @Test
    public void boomerangPlaysTheFramesBackAndLoopsToFiveSeconds() {
        presenter.setSpeed(8);
        int straight = presenter.getLoopToSlideshow();
        presenter.setBoomerang(true);
        assertNotEquals(straight, presenter.getLoopToSlideshow());
        assertEquals("5.0", support.lastArgs("setLoopMsgText")[1]);
    }

    @Test
    public void reverseIsStoredInTheDb() {
        List<String> before = paths(projectId);
        presenter.reverseProjectItems(projectId);
        Collections.reverse(before);
        assertEquals(before, paths(projectId));
    }

    @Test
    public void freezeAddsCopiesOfTheFrameInPlace() {
        presenter.setSpeed(8);
        List<String> before = paths(projectId);
        presenter.freezeItem(2f, 1, dir, projectId);
        List<String> after = paths(projectId);
        assertEquals(5, after.size());
        assertEquals(before.get(0), after.get(0));
        assertEquals(before.get(1), after.get(3));
        assertEquals(before.get(2), after.get(4));
    }

    @Test
    public void duplicateToNextPutsTheCopyAfterTheSelection() {
        List<String> before = paths(projectId);
        long firstId = presenter.getProjectItemArrayList().get(0).getId();
        presenter.duplicateFromTimeline(DuplicateTo.NEXT, 0,
                new java.util.ArrayList<>(Collections.singletonList(firstId)), dir, projectId);
        List<String> after = paths(projectId);
        assertEquals(4, after.size());
        assertEquals(Arrays.asList(before.get(0), before.get(1), before.get(2)), Arrays.asList(after.get(0), after.get(2), after.get(3)));
        assertFalse(before.contains(after.get(1)));
    }

    @Test
    public void moveAndDeleteAreStoredInTheDb() {
        List<String> before = paths(projectId);
        presenter.moveFrames(1, new java.util.ArrayList<>(Collections.singletonList(2)), projectId);
        assertEquals(Arrays.asList(before.get(2), before.get(0), before.get(1)), paths(projectId));

        presenter.removeProjectItems(new java.util.ArrayList<>(Collections.singletonList(1)), projectId, 0);
        assertEquals(Arrays.asList(before.get(2), before.get(1)), paths(projectId));
    }
}
