/*
 * Shared helpers for the photo-editor tests. runRxInLine replaces the Rx io, new-thread,
 * computation and Android main-thread schedulers with trampoline so work runs on the calling
 * thread, and reset undoes this, so tests pair the two in @Before and @After. view builds a
 * dynamic proxy for an interface that logs each call's name and arguments and answers from
 * returns. lastArgs reads the newest arguments logged for a name. photoProject fills the store
 * with a photo project made of solid-colour frames.
 */
package com.qualavan.lifelapse.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.projects.Fixtures;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Runs Rx work in line, makes photo projects in the store and records what a presenter tells its view. */
final class EditorTestSupport {
    /**
     * calls and args are parallel lists: args entry i holds the arguments of call i, which is null
     * for a method without arguments.
     */
    final List<String> calls = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();
    /**
     * Keyed by declared return type with an exact class match, so a key is used only by methods
     * declaring that very type.
     */
    final Map<Class<?>, Object> returns = new HashMap<>();

    static void runRxInLine() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    static void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @SuppressWarnings("unchecked")
    <T> T view(Class<T> type, Object context) {
        // Answers in this order: getContext gets the given context, then a configured value for
        // the exact return type, then false or 0 for boolean and int, and null otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            calls.add(method.getName());
            args.add(a);
            if (method.getName().equals("getContext")) return context;
            if (returns.containsKey(method.getReturnType())) return returns.get(method.getReturnType());
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == int.class) return 0;
            return null;
        });
    }

    Object[] lastArgs(String name) {
        // Uses the last call with that name, so repeated calls give the newest arguments. It
        // returns null when the method was never called, and also when the call had no arguments.
        int i = calls.lastIndexOf(name);
        return i < 0 ? null : args.get(i);
    }

    /** A photo project whose frames are solid pictures of the given colours, in that order. */
    static Project photoProject(File dir, int... colors) throws Exception {
        // Waits for the example project before creating the new one.
        Fixtures.awaitExampleProject();
        Project project = ProjectDao.createProject().blockingGet();
        project.setType(ProjectItemsType.PHOTO);
        ProjectDao.updateProject(project).blockingGet();
        for (int color : colors) {
            // Each file is named by its colour in hex, so Color.RED (0xFFFF0000) gives
            // ffff0000.png, and two frames of the same colour share one file.
            File file = new File(dir, Integer.toHexString(color) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each frame gets a row linked to the project by id, saved through updateItem.
            ProjectItem item = new ProjectItem(project.getId(), false);
            item.setFilePath(file.getPath());
            ProjectItemsDao.INSTANCE.updateItem(item).blockingGet();
        }
        return project;
    }

    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
}
