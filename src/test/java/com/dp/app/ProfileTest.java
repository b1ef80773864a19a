/*
 * Robolectric tests of ProfileActivity driven by the test Backend helper. One test stores a user
 * and checks the shown name, email and spinner positions. It then changes both spinners and reads
 * the saved values back from the user DAO, and follows the doubts and logout links. The other test
 * starts with no user and expects a redirect to login.
 */
package com.dp.app;

import static com.dp.app.Backend.db;
import static com.dp.app.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; withoutUserOpensLogin stores no user of its own, so it expects
        // none to be present after this.
        Backend.start();
    }

    @Test
    public void showsTheUserKeepsTheChosenDomainAndLogsOut() {
        Backend.storeUser();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        Spinner domain = (Spinner) profile.findViewById(R.id.domain);
        Spinner masterTag = (Spinner) profile.findViewById(R.id.master_tag);
        // The expected positions match the domain and master tag of the user that storeUser saved.
        assertEquals(1, domain.getSelectedItemPosition());
        assertEquals(2, masterTag.getSelectedItemPosition());

        masterTag.setSelection(4);
        // The saved value is checked through waitFor with a condition on user 1 rather than
        // asserted at once; position 4 of the master tag list is expected to be stored as ME.
        Backend.waitFor(() -> "ME".equals(db().getUserDao().load(1L).getMaster_tag()));
        domain.setSelection(2);
        Backend.waitFor(() -> "JEE".equals(db().getUserDao().load(1L).getDomain()));
        // Changing the domain to JEE is expected to clear the master tag that was just saved.
        assertNull(db().getUserDao().load(1L).getMaster_tag());

        // The link text carries the user's doubt count, three here.
        Backend.clickText(profile, "My Doubts (3)");
        Intent mine = next();
        assertEquals(Doubts.class.getName(), mine.getComponent().getClassName());
        // Both the extra's key and its value are MY_DOUBTS; UID is user 1's id.
        assertEquals("MY_DOUBTS", mine.getStringExtra("MY_DOUBTS"));
        assertEquals(1L, mine.getLongExtra("UID", 0));

        Backend.clickText(profile, "Logout");
        // Logout is expected to delete the stored user before sending the app to Home.
        assertEquals(0, db().getUserDao().count());
        assertEquals(Home.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutUserOpensLogin() {
        // There is no storeUser call here, so the activity finds no user.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FROM tells the login screen it was opened from the profile, and the profile is expected
        // to finish itself.
        assertEquals("PROFILE", login.getStringExtra("FROM"));
        assertTrue(profile.isFinishing());
    }
}
