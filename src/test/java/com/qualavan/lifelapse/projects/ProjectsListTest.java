package com.qualavan.lifelapse.projects;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.view.adapters.ProjectsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The projects tab list: the example first, then newest first; default names read "New project"; counts only for projects with items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectsListTest {
    @Test
    public void listsExampleFirstThenNewestWithNamesAndCounts() {
        Context context = RuntimeEnvironment.getApplication();
        ProjectsAdapter adapter = new ProjectsAdapter(context, null);
        adapter.setItems(Arrays.asList(project(1, "Garden", 3, null), project(2, "Project Grid", 0, null),
                project(0, "Example project", 5, true)));
        FrameLayout parent = new FrameLayout(context);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            ProjectsAdapter.ProjectViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            names[i] = ((TextView) holder.itemView.findViewById(R.id.project_name)).getText().toString();
            if (i == 1) {
                assertEquals(View.GONE, holder.itemView.findViewById(R.id.projectItemsInfoLayout).getVisibility());
            } else {
                assertEquals(i == 0 ? "5" : "3", ((TextView) holder.itemView.findViewById(R.id.asset_count)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Example project", "New project", "Garden"), Arrays.asList(names));
    }

    private static Project project(long id, String name, int count, Boolean example) {
        Project project = new Project(id);
        project.setName(name);
        project.setItemCount(count);
        project.setType(ProjectItemsType.PHOTO);
        project.setExample(example);
        return project;
    }
}
