package com.qualavan.lifelapse;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's resources as the app reads them: both R packages, and the FileProvider with its paths. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesAndFileProviderResolve() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, com.lifelapse.R.string.app_name);
        assertEquals("LifeLapse", context.getString(R.string.app_name));
        File file = new File(context.getCacheDir(), "clip.mp4");
        file.createNewFile();
        Uri uri = FileProvider.getUriForFile(context, "com.lifelapse.fileprovider", file);
        assertEquals("content://com.lifelapse.fileprovider/cache/clip.mp4", uri.toString());
    }
}
