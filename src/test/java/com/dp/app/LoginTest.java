/*
 * Tests LoginActivity. A successful login stores the returned user and starts the screen named by
 * the FROM extra, while an empty or refused login stores nothing. The login helper builds the
 * screen with a given intent, fills in the account and password, and taps Login.
 */
package com.dp.app;

import static com.dp.app.Backend.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * User JSON returned by the login endpoint, whose master_tag is read back from the stored
     * user.
     */
    private static final String USER = "{\"id\":1,\"name\":\"Asha\",\"email\":\"asha@example.com\",\"pic\":\"p.png\","
            + "\"domain\":\"GATE\",\"master_tag\":\"CS\",\"doubts\":3,\"answers\":2,\"following\":1}";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static LoginActivity login(Intent intent, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        Backend.clickText(login, "Login");
        return login;
    }

    @Test
    public void loginStoresTheUserAndGoesOnByFrom() {
        Backend.reply("user.php?login", USER);
        // Each pair maps a FROM value to the activity that login must start, and a null FROM leads
        // to Home.
        String[][] cases = {{"ASK_DOUBT", "AskDoubt"}, {"PROFILE", "ProfileActivity"}, {null, "Home"}, {"DOUBT", "DoubtActivity"}};
        for (String[] from : cases) {
            LoginActivity login = login(new Intent().putExtra("FROM", from[0]).putExtra("DOUBT", 5), "asha123");
            Backend.waitFor(login::isFinishing);
            Intent next = Backend.next();
            assertEquals("com.dp.app." + from[1], next.getComponent().getClassName());
            assertEquals("CS", db().getUserDao().load(1L).getMaster_tag());
            // For DOUBT the doubt id is passed on, and the opened doubt screen selects tab index
            // 2, the third tab.
            if (from[1].equals("DoubtActivity")) {
                assertEquals(5, next.getIntExtra("DOUBT", 0));
                Backend.storeDoubt(5, "q");
                DoubtActivity doubt = Robolectric.buildActivity(DoubtActivity.class, next).setup().get();
                assertEquals(2, doubt.getTabHost().getCurrentTab());
            }
        }
        // The login POST sends email and password as form fields.
        assertEquals("POST user.php?login email=asha@example.com&password=asha123", Backend.request("POST user.php"));
    }

    @Test
    public void emptyOrRefusedLoginStoresNothing() {
        // An empty password is refused locally with a toast, and no request is recorded.
        login(new Intent(), "");
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests.isEmpty());

        Backend.reply("user.php?login", "{\"error\":\"Wrong email or password\"}");
        LoginActivity login = login(new Intent(), "nope");
        Backend.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db().getUserDao().count());
        // A refused login starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
