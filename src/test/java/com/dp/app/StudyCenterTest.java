/*
 * Robolectric tests of the question bank screens, using replies registered on the Backend helper.
 * The list test loads a first page of twenty questions and scrolls to the end to fetch older ones.
 * It sees one failed fetch, then an empty page, and then opens a question. The question test
 * checks that the title, question and answer are shown.
 */
package com.dp.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyCenterTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void pagesQuestionsUntilNoneAreLeft() {
        StringBuilder page = new StringBuilder("[");
        for (int id = 30; id > 10; id--) {
            // Builds a JSON array of twenty questions, ids 30 down to 11 with titles Q30 to Q11;
            // only the first element, id 30, has no leading comma.
            page.append(id == 30 ? "" : ",").append("{\"id\":").append(id).append(",\"title\":\"Q").append(id).append("\",\"tags\":\"[Heaps]\"}");
        }
        // The first page is requested with last_id=0 and a page size of 20.
        Backend.reply("bank.php?list&p=1&page_size=20&last_id=0", page.append("]").toString());
        StudyCenter center = Robolectric.buildActivity(StudyCenter.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.study_center_list);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals(20, list.getAdapter().getCount());

        // First visible 16 plus 4 visible equals the total of 20, so the list counts as scrolled
        // to its end and asks for the next page. No reply is registered for that page yet, so the
        // load is expected to fail, close its progress dialog and show the retry toast.
        shadowOf(list).getOnScrollListener().onScroll(list, 16, 4, 20);
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        // Older pages are requested with before_id set to the smallest id loaded, 11 from the
        // first page; an empty array means none are left.
        Backend.reply("bank.php?list&p=1&page_size=20&before_id=11", "[]");
        shadowOf(list).getOnScrollListener().onScroll(list, 16, 4, 20);
        // The second scroll is expected to send this GET before the end-of-list toast appears.
        Backend.request("GET bank.php?list&p=1&page_size=20&before_id=11");
        Backend.waitFor(() -> "No more doubts".equals(ShadowToast.getTextOfLatestToast()));

        // Position 1 is the second row; ids descend from 30, so it holds question 29 titled Q29.
        list.performItemClick(null, 1, 1);
        Intent question = Backend.next();
        assertEquals(29, question.getIntExtra("DOUBT", 0));
        assertEquals("Q29", question.getStringExtra("TITLE"));
    }

    @Test
    public void questionShowsItsTitleQuestionAndAnswer() {
        // A single question is fetched by its id, here 29 from the DOUBT extra.
        Backend.reply("bank.php?id=29", "{\"id\":29,\"title\":\"Q29\",\"question\":\"What is a heap?\",\"answer\":\"A tree.\"}");
        StudyCenterQuestion question = Robolectric.buildActivity(StudyCenterQuestion.class,
                new Intent().putExtra("DOUBT", 29).putExtra("TITLE", "Q29")).setup().get();
        // The action bar title comes from the TITLE extra.
        assertEquals("Q29", question.getSupportActionBar().getTitle());
        TextView answer = (TextView) question.findViewById(R.id.bank_answer);
        // The answer is filled in only once the reply for id 29 has been loaded, so the test waits
        // for the text to be non-empty.
        Backend.waitFor(() -> answer.getText().length() > 0);
        assertEquals("A tree.", answer.getText().toString());
        assertEquals("What is a heap?", ((TextView) question.findViewById(R.id.bank_question)).getText().toString());
    }
}
