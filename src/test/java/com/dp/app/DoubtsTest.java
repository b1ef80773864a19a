/*
 * Exercises the Doubts list screen in its modes. In the all-doubts mode it shows stored rows first
 * and then pages from search.php. It also covers the user filters picked by MY_DOUBTS,
 * MY_FOLLOWING or MY_ANSWERS extras, and text search. The rows helper builds JSON arrays of
 * Backend.row entries so page sizes and ids are exact. Tests register canned replies before
 * building the activity or firing a scroll, then poll for the adapter count, dialog state or toast
 * that the response produces.
 */
package com.dp.app;

import static com.dp.app.Backend.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import doubtpoint.Doubt;

@RunWith(RobolectricTestRunner.class)
public class DoubtsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Builds a JSON array counting down from from to to inclusive, newest first; rows(40, 21)
     * gives 20 rows with ids 40 down to 21.
     */
    private static String rows(int from, int to) {
        StringBuilder json = new StringBuilder("[");
        for (int id = from; id >= to; id--) {
            // The comma is left out only before the first element.
            json.append(id == from ? "" : ",").append(Backend.row(id));
        }
        return json.append("]").toString();
    }

    @Test
    public void allDoubtsShowStoredRowsThenPagesFromTheServer() {
        Backend.storeUser();
        Backend.storeDoubt(3, "q");
        Backend.reply("search.php?p=1&page_size=20&last_id=0", rows(40, 21));
        // The stored doubt 3 is listed at once, before any server page arrives.
        Doubts doubts = Robolectric.buildActivity(Doubts.class).create().get();
        ListView list = (ListView) doubts.findViewById(R.id.doubts_list);
        assertEquals(1, list.getAdapter().getCount());

        // The first page asks for last_id=0 and adds the stored user's domain and master tag as
        // filters.
        Backend.request("GET search.php?p=1&page_size=20&last_id=0&domain=GATE&mtag=CS");
        Backend.waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals(40, ((Doubt) list.getAdapter().getItem(0)).getId());
        // After the first page lands, stored doubt 3 is no longer in the database.
        assertNull(db().getDoubtDao().load(3));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.lecture_prof)).getText().toString());
        assertEquals("2 Answers", ((TextView) row.findViewById(R.id.doubt_answers)).getText().toString());

        // First visible 15 plus 5 visible equals the 20 total, so the end of the list is reached
        // and the page before id 21, the oldest shown, is requested. No reply is registered for it
        // yet, so the dialog closes with the failure toast.
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 5, 20);
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        Backend.reply("search.php?p=1&page_size=20&before_id=21", rows(20, 19));
        // The same end-of-list scroll retries the same before_id, so a failed page can be fetched
        // again.
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 5, 20);
        Backend.request("GET search.php?p=1&page_size=20&before_id=21&domain=GATE&mtag=CS");
        Backend.waitFor(() -> list.getAdapter().getCount() == 22);
        // Position 21 is the last of 22 rows, which is id 19, and clicking it opens that doubt.
        list.performItemClick(null, 21, 21);
        assertEquals(19, Backend.next().getIntExtra("DOUBT", 0));

        // An empty page for before_id 19 ends the paging.
        Backend.reply("search.php?p=1&page_size=20&before_id=19", "[]");
        shadowOf(list).getOnScrollListener().onScroll(list, 17, 5, 22);
        Backend.request("GET search.php?p=1&page_size=20&before_id=19");
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Another scroll at the end after the empty page shows no loading dialog.
        shadowOf(list).getOnScrollListener().onScroll(list, 17, 5, 22);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void allDoubtsWithNothingStoredWaitForTheFirstPage() {
        // With nothing stored and no reply, the first page fails with the toast. A second activity
        // built after the reply is registered shows both rows.
        Robolectric.buildActivity(Doubts.class).setup();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        Backend.reply("search.php?p=1", rows(2, 1));
        Doubts doubts = Robolectric.buildActivity(Doubts.class).setup().get();
        ListView list = (ListView) doubts.findViewById(R.id.doubts_list);
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both fetched rows are also saved locally.
        assertEquals(2, db().getDoubtDao().count());
    }

    @Test
    public void filteredListsAskTheServerAndShowTheMessageWhenEmpty() {
        // My-doubts gets an empty array and following gets one row, which covers the message view
        // and a filled list.
        Backend.reply("query.php?uid=1&doubts", "[]");
        Backend.reply("query.php?uid=1&qfollows", rows(9, 9));
        Doubts mine = Robolectric.buildActivity(Doubts.class, new Intent()
                .putExtra("MY_DOUBTS", "MY_DOUBTS").putExtra("UID", 1L)).setup().get();
        View message = mine.findViewById(R.id.doubts_msg);
        Backend.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("My Doubts", mine.getSupportActionBar().getTitle());

        Doubts following = Robolectric.buildActivity(Doubts.class, new Intent()
                .putExtra("MY_FOLLOWING", "MY_FOLLOWING").putExtra("UID", 1L)).setup().get();
        ListView list = (ListView) following.findViewById(R.id.doubts_list);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("Ravi", ((Doubt) list.getAdapter().getItem(0)).getUser());
        // Followed doubts fetched from the server are saved too, so doubt 9 loads from the
        // database.
        assertEquals(9, db().getDoubtDao().load(9).getId());

        // Neither my-answers nor a search for "fail" has a reply, so each must end with the dialog
        // closed and the failure toast. The toast is reset first, so the previous pass's toast
        // cannot satisfy the check.
        for (Intent failing : new Intent[]{new Intent().putExtra("MY_ANSWERS", "MY_ANSWERS").putExtra("UID", 1L),
                new Intent().putExtra("SEARCH", "fail").putExtra("TAGS", "")}) {
            ShadowToast.reset();
            Robolectric.buildActivity(Doubts.class, failing).setup();
            Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        }

        // A search that returns an empty array shows the message view and the "No doubts found"
        // toast.
        Backend.reply("search.php?q=none", "[]");
        Doubts search = Robolectric.buildActivity(Doubts.class, new Intent()
                .putExtra("SEARCH", "none").putExtra("TAGS", "")).setup().get();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.doubts_msg).getVisibility());
        assertEquals("No doubts found", ShadowToast.getTextOfLatestToast());
    }
}
