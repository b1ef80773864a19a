/*
 * Tests the Home screen. It covers first-start tag loading into the local Tag table, the search
 * box with tag chips that starts Doubts, and the no-network guard. It also covers the buttons and
 * navigation drawer that start other screens, and DoubtActivity's links back. Started activities
 * are read with Backend.next, which gives null when nothing was started, and server traffic is
 * checked through recorded request lines.
 */
package com.dp.app;

import static com.dp.app.Backend.db;
import static com.dp.app.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import doubtpoint.Tag;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void firstStartLoadsTagsAndLaterStartsUpdateFromTheLastOne() {
        // One tag is served on first start, and its fields map to the Tag columns read back below.
        Backend.reply("tags.php", "[{\"id\":4,\"tag\":\"Algorithms\",\"domain\":\"GATE\",\"master_tag\":\"CS\",\"parent\":0,\"queries\":2,\"rank\":1}]");
        Robolectric.buildActivity(Home.class).setup();
        // With no tags stored, the first start shows a progress dialog while it fetches from
        // last_id=0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        Backend.request("GET tags.php?last_id=0");
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Tag tag = db().getTagDao().load(4);
        assertEquals("Algorithms", tag.getTag());
        assertEquals("CS", tag.getMaster_tag());

        // The second start has tag 4 stored, so it asks only for tags after id 4 and shows no
        // dialog. Resetting ShadowDialog first makes the null check meaningful.
        ShadowDialog.reset();
        Robolectric.buildActivity(Home.class).setup();
        Backend.request("GET tags.php?last_id=4");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchOpensDoubtsWithTextAndPickedTags() {
        // Three stored tags, with ids 1 to 3, feed the tag autocomplete.
        for (int id = 1; id <= 3; id++) {
            db().getTagDao().insert(new Tag(id, "Tag" + id, "GATE", "CS", 0, 0, id));
        }
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AutoCompleteTextView tagsInput = (AutoCompleteTextView) home.findViewById(R.id.tags_input);
        for (int position = 0; position < 3; position++) {
            tagsInput.getOnItemClickListener().onItemClick(null, null, position, 0);
        }
        // Picking position 2 a second time must not add a duplicate chip, so three chips remain.
        tagsInput.getOnItemClickListener().onItemClick(null, null, 2, 0);
        LinearLayout holder = (LinearLayout) home.findViewById(R.id.tags_holder);
        assertEquals(3, holder.getChildCount());
        // Clearing the middle chip removes Tag2 and leaves Tag1 and Tag3 in pick order, which is
        // how they are joined into the TAGS extra.
        holder.getChildAt(1).findViewById(R.id.clear_tag).performClick();
        assertEquals(2, holder.getChildCount());

        ((EditText) home.findViewById(R.id.search_box)).setText("sort it");
        home.findViewById(R.id.search_btn).performClick();
        Intent search = next();
        assertEquals(Doubts.class.getName(), search.getComponent().getClassName());
        assertEquals("Tag1,Tag3", search.getStringExtra("TAGS"));

        Backend.reply("search.php", "[" + Backend.row(7) + "]");
        Doubts doubts = Robolectric.buildActivity(Doubts.class, search).setup().get();
        // The search request URL-encodes its parameters: the space in the query becomes %20 and
        // the comma between tags becomes %2C.
        Backend.request("GET search.php?q=sort%20it&t=Tag1%2CTag3");
        ListView list = (ListView) doubts.findViewById(R.id.doubts_list);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("Search Doubts", doubts.getSupportActionBar().getTitle());
        assertEquals(7, ((doubtpoint.Doubt) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void searchWithoutNetworkOnlyToasts() {
        // With no active network, the search button only shows a toast and starts nothing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.search_btn).performClick();
        assertEquals("Network not available. Please connect and try", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void buttonsAndDrawerOpenTheirScreens() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // With no stored user, Ask Doubt goes through login with FROM set to ASK_DOUBT.
        Backend.clickText(home, "Ask Doubt");
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ASK_DOUBT", login.getStringExtra("FROM"));
        Backend.clickText(home, "Study Center");
        assertEquals(StudyCenter.class.getName(), next().getComponent().getClassName());

        ListView drawer = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer has nine entries. This test uses position 3 for the profile, 4 for the user's
        // answers, 1 for asking a doubt and 0, which starts nothing.
        assertEquals(9, drawer.getCount());
        drawer.performItemClick(null, 3, 3);
        assertEquals(ProfileActivity.class.getName(), next().getComponent().getClassName());
        Backend.storeUser();
        // Once a user is stored, item 4 starts Doubts with MY_ANSWERS and the user's id 1 as UID.
        drawer.performItemClick(null, 4, 4);
        Intent answers = next();
        assertEquals(Doubts.class.getName(), answers.getComponent().getClassName());
        assertEquals(1L, answers.getLongExtra("UID", 0));
        assertTrue(answers.hasExtra("MY_ANSWERS"));
        drawer.performItemClick(null, 1, 1);
        assertEquals(AskDoubt.class.getName(), next().getComponent().getClassName());
        drawer.performItemClick(null, 0, 0);
        assertNull(next());

        Backend.storeDoubt(5, "q");
        DoubtActivity doubt = Robolectric.buildActivity(DoubtActivity.class,
                new Intent().putExtra("DOUBT", 5)).setup().get();
        // The doubt screen's Home and Ask entries lead to Home and AskDoubt.
        Backend.clickText(doubt, "Home");
        assertEquals(Home.class.getName(), next().getComponent().getClassName());
        Backend.clickText(doubt, "Ask");
        assertEquals(AskDoubt.class.getName(), next().getComponent().getClassName());
    }
}
