package com.qualavan.lifelapse.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualavan.lifelapse.view.activities.photoeditor.custom.SlideTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideShowTest {
    private final List<Integer> shown = new ArrayList<>();
    private boolean finished;

    private void play(boolean boomerang, int frames, int loops) {
        SlideTask task = new SlideTask(boomerang, frames, loops, new SlideTask.TaskListener() {
            @Override public void doOnSlideChange(boolean isReverseWay, int index) { shown.add(index); }
            @Override public void doOnSlideShowFinish() { finished = true; }
        });
        for (int i = 0; i < 20 && !finished; i++) task.run();
    }

    @Test
    public void slideshowLoopsThroughTheFramesThenFinishes() {
        play(false, 3, 2);
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 2), shown);
        assertTrue(finished);
    }

    @Test
    public void boomerangSlideshowGoesThereAndBackForEachLoop() {
        play(true, 3, 2);
        assertEquals(Arrays.asList(0, 1, 2, 1, 0, 1, 2, 1, 0), shown);
        assertTrue(finished);
    }
}
