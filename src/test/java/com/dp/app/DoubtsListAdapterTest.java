/*
 * Checks that DoubtsListAdapter shows stored doubts as expandable groups with detail children,
 * opens a doubt from its answers link, and keeps only one group open. The adapter receives the
 * ExpandableListView itself, a bare host activity and the doubts returned by Backend.storeDoubt.
 */
package com.dp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoubtsListAdapterTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDoubtsOpensThemAndKeepsOneGroupExpanded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity hosts the list, so the adapter is tested apart from any app screen.
        ExpandableListView list = new ExpandableListView(activity);
        activity.setContentView(list);
        DoubtsListAdapter adapter = new DoubtsListAdapter(list, activity,
                Arrays.asList(Backend.storeDoubt(5, "<p>q</p>"), Backend.storeDoubt(6, "<p>r</p>")));
        list.setAdapter(adapter);

        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("Title 5", text(group, R.id.lecture_subject));
        assertEquals("GATE,Sorting", text(group, R.id.lecture_topics));
        // The child of group 1 shows doubt 6's details, and the answer count uses the singular
        // form when it is one.
        View child = adapter.getChildView(1, 0, true, null, list);
        assertEquals("Asha", text(child, R.id.doubt_user));
        assertEquals("1 Answer", text(child, R.id.show_answers));
        // Clicking the answers link starts the doubt screen with that group's doubt id.
        child.findViewById(R.id.show_answers).performClick();
        assertEquals(6, Backend.next().getIntExtra("DOUBT", 0));

        // Expanding group 1 must collapse group 0.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }
}
