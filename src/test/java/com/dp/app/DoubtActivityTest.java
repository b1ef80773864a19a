/*
 * Drives the doubt screen and its three tab activities under Robolectric, against the Backend
 * helper that each test starts from fresh. Each test first stores rows or registers canned
 * replies. It then builds an activity with a DOUBT extra and checks views, started intents, toasts
 * and the request lines Backend recorded. Results that appear only after a request completes are
 * polled with Backend.waitFor instead of being asserted at once.
 */
package com.dp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoubtActivityTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each test begins from Backend's starting state.
        Backend.start();
    }

    /**
     * Returns the resource id that the follow icon's drawable was created from, so tests can
     * compare it with the framework star_big_on and star_big_off ids.
     */
    private static int star(DoubtActivity activity) {
        ImageView follow = (ImageView) activity.findViewById(R.id.follow);
        return shadowOf(follow.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheDoubtItsTabsAndTogglesFollowing() {
        // A stored user plus the reply "1" for this user and doubt make the screen load with the
        // star switched on.
        Backend.storeUser();
        Backend.storeDoubt(5, "q");
        Backend.reply("query.php?follows&uid=1&qid=5", "1");
        DoubtActivity activity = Robolectric.buildActivity(DoubtActivity.class,
                new Intent().putExtra("DOUBT", 5)).setup().get();
        assertEquals("Title 5", ((TextView) activity.findViewById(R.id.lecture_subject)).getText().toString());
        // All three tab specs must carry the same doubt id as an intent extra, so each tab
        // activity can load the doubt on its own.
        for (String tag : new String[]{"Question", "Answers", "New Answer"}) {
            TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getSpecByTag(tag);
            assertEquals(5, shadowOf(spec).getContentAsIntent().getIntExtra("DOUBT", 0));
        }
        // The follow state arrives after setup, so the star is awaited rather than checked
        // straight away.
        Backend.waitFor(() -> star(activity) == android.R.drawable.star_big_on);

        // So far only the qid-specific follows path has a reply. The toggle posts to the bare
        // path, so it fails with the toast and the star must stay on.
        activity.findViewById(R.id.follow).performClick();
        Backend.waitFor(() -> "Request failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.R.drawable.star_big_on, star(activity));
        // With a reply for the bare path, the second click goes through. The body sends the doubt
        // id and val=0 because the doubt was followed, and the star turns off.
        Backend.reply("query.php?follows&uid=1", "0");
        activity.findViewById(R.id.follow).performClick();
        assertEquals("POST query.php?follows&uid=1 id=5&val=0", Backend.request("POST query.php?follows"));
        Backend.waitFor(() -> star(activity) == android.R.drawable.star_big_off);
        assertEquals("Unfollowing this doubt .. !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNobodyLoggedInTheStarHasNoImage() {
        // No user is stored here, and a click on follow still leaves the icon with no drawable.
        Backend.storeDoubt(5, "q");
        DoubtActivity activity = Robolectric.buildActivity(DoubtActivity.class,
                new Intent().putExtra("DOUBT", 5)).setup().get();
        activity.findViewById(R.id.follow).performClick();
        assertNull(((ImageView) activity.findViewById(R.id.follow)).getDrawable());
    }

    @Test
    public void questionTabShowsTheStoredQuestionThroughDisplayPage() {
        // The stored question holds a quote, a backslash, a newline and a percent sign, which are
        // the characters the page has to escape.
        Backend.storeDoubt(6, "<p class=\"x\">a\\b\n50%</p>");
        DoubtQuestion tab = Robolectric.buildActivity(DoubtQuestion.class,
                new Intent().putExtra("DOUBT", 6)).setup().get();
        WebView question = (WebView) tab.findViewById(R.id.question);
        // The WebView first loads the bundled display page, and the question is injected only once
        // that page finishes, so onPageFinished is fired by hand.
        assertEquals("file:///android_asset/display.html", shadowOf(question).getLastLoadedUrl());
        shadowOf(question).getWebViewClient().onPageFinished(question, "file:///android_asset/display.html");
        assertEquals("javascript:init(\"<p class=\\\"x\\\">a\\\\b\\n50\\u0025</p>\")", shadowOf(question).getLastLoadedUrl());
    }

    @Test
    public void answersTabListsAnswersOrShowsItsMessage() {
        // Doubt 7 gets one answer row and doubt 8 an empty array, which covers both the list
        // branch and the empty-message branch.
        Backend.reply("answers.php?qid=7", "[{\"id\":1,\"answer\":\"Use a heap\",\"name\":\"Ravi\",\"votes\":3}]");
        Backend.reply("answers.php?qid=8", "[]");
        DoubtAnswers answers = Robolectric.buildActivity(DoubtAnswers.class,
                new Intent().putExtra("DOUBT", 7)).setup().get();
        ListView list = (ListView) answers.findViewById(R.id.answers_list);
        Backend.waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Use a heap", ((TextView) row.findViewById(R.id.answer_text)).getText().toString());
        // Votes render as the count followed by "Votes", so 3 gives "3 Votes".
        assertEquals("3 Votes", ((TextView) row.findViewById(R.id.answer_votes)).getText().toString());

        DoubtAnswers none = Robolectric.buildActivity(DoubtAnswers.class,
                new Intent().putExtra("DOUBT", 8)).setup().get();
        // An empty array shows the message view instead of filling the list.
        Backend.waitFor(() -> none.findViewById(R.id.answers_msg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newAnswerTabLogsInFirstThenPostsTheAnswer() {
        DoubtNewAnswer tab = Robolectric.buildActivity(DoubtNewAnswer.class,
                new Intent().putExtra("DOUBT", 9)).setup().get();
        // With no stored user, submitting starts login with FROM set to DOUBT and the doubt id, so
        // that login can come back to this doubt.
        Backend.clickText(tab, "Submit Answer");
        Intent login = Backend.next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("DOUBT", login.getStringExtra("FROM"));
        assertEquals(9, login.getIntExtra("DOUBT", 0));

        Backend.storeUser();
        // Once a user exists, an empty box is refused locally with a toast.
        Backend.clickText(tab, "Submit Answer");
        assertEquals("Please enter your answer", ShadowToast.getTextOfLatestToast());
        EditText box = (EditText) tab.findViewById(R.id.answer_box);
        box.setText("Use a heap");
        Backend.reply("answers.php?add", "12");
        Backend.clickText(tab, "Submit Answer");
        // The recorded POST body carries the user id, the doubt id and the answer text as form
        // fields.
        assertEquals("POST answers.php?add user=1&qid=9&answer=Use a heap", Backend.request("POST answers.php"));
        // A successful post clears the box, so waiting for an empty box means the request has
        // finished.
        Backend.waitFor(() -> box.getText().length() == 0);
        assertTrue(Backend.requests.size() == 1);
    }
}
