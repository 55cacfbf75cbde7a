package com.qualavan.lifelapse.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import com.orhanobut.hawk.Hawk;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.store.sp.LastProjectLog;
import com.qualavan.lifelapse.view.activities.editor.ExportDialog;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D7's export dialog: the GIF card is marked PRO for a free user, and a choice is stored and handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportDialogTest {
    @Test
    public void choosingGifIsStoredAndHandedToTheDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Hawk.init(activity).build();
        List<String> chosen = new ArrayList<>();
        AlertDialog dialog = new ExportDialog(activity, new ExportDialog.ExportDialogDelegate() {
            @Override
            public void onExportGif() {
                chosen.add("gif");
            }

            @Override
            public void onExportVideo() {
                chosen.add("video");
            }

            @Override
            public boolean isPro() {
                return false;
            }
        }).show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_pro).getVisibility());
        dialog.findViewById(R.id.bt_gif).performClick();

        assertEquals(List.of("gif"), chosen);
        assertTrue(LastProjectLog.INSTANCE.isExportSelectedAsGif());
        assertFalse(dialog.isShowing());
    }
}
