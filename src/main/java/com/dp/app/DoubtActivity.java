/*
 * Shows one doubt as three tabs (question, answers, new answer), starting each with the doubt id
 * as the DOUBT extra, and shows the doubt's title from the local database. It also keeps a follow
 * star: onCreate asks query.php?follows whether the first stored user follows the doubt. follow()
 * sends the opposite value and flips the star only when the server echoes that value back. The
 * remaining methods open the ask, doubt list and home screens.
 */
package com.dp.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dp.app.dao.DoubtPointDAO;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.DaoSession;
import doubtpoint.Doubt;
import doubtpoint.DoubtDao;
import doubtpoint.User;

import java.util.List;

public class DoubtActivity extends TabActivity {
    /**
     * Kept when the intent carries no extras. With extras but no DOUBT key, getInt gives 0, so no
     * doubt is looked up.
     */
    public int doubtId = 593;
    public DaoSession daoSession;
    public Doubt currentDoubt;
    public TabHost tabHost;
    /**
     * Mirrors the star icon. It is set from the server when the screen opens and flipped after
     * each follow request that the server accepts.
     */
    private boolean following = false;
    /**
     * Loaded in onCreate; follow and both callbacks use the first entry as the acting user.
     */
    private List<User> users;

    private String HTTP_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doubt);

        daoSession = DoubtPointDAO.setupDatabase(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            doubtId = extras.getInt("DOUBT");
            Log.v("INTENT EXTRA", "Doubt ID :: " + doubtId);
        }

        // Needs a stored doubt with this id; the first match is used.
        if(doubtId > 0) {
            currentDoubt = daoSession.getDoubtDao().queryBuilder()
                    .where(DoubtDao.Properties.Id.eq(doubtId)).list().get(0);
            Log.v("Current Doubt", "Doubt Title :: " + currentDoubt.getTitle());
        }

        TextView title = (TextView) findViewById(R.id.lecture_subject);
        // With id 0, currentDoubt stays null and the title is left blank.
        if(currentDoubt!=null) {
            title.setText(currentDoubt.getTitle());
        } else {
            title.setText("");
        }

        tabHost = getTabHost();

        TabHost.TabSpec questionSpec = tabHost.newTabSpec("Question");
        questionSpec.setIndicator("Question", getResources().getDrawable(R.drawable.tab_bar_background));
        Intent questionIntent = new Intent(this, DoubtQuestion.class);
        questionIntent.putExtra("DOUBT", doubtId);
        questionSpec.setContent(questionIntent);

        TabHost.TabSpec answersSpec = tabHost.newTabSpec("Answers");
        answersSpec.setIndicator("Answers", getResources().getDrawable(R.drawable.tab_bar_background));
        Intent answersIntent = new Intent(this, DoubtAnswers.class);
        answersIntent.putExtra("DOUBT", doubtId);
        answersSpec.setContent(answersIntent);

        TabHost.TabSpec answerSpec = tabHost.newTabSpec("New Answer");
        answerSpec.setIndicator("New Answer", getResources().getDrawable(R.drawable.tab_bar_background));
        Intent answerIntent = new Intent(this, DoubtNewAnswer.class);
        answerIntent.putExtra("DOUBT", doubtId);
        answerSpec.setContent(answerIntent);

        // Tabs are indexed in the order they are added: 0 Question, 1 Answers, 2 New Answer.
        tabHost.addTab(questionSpec);
        tabHost.addTab(answersSpec);
        tabHost.addTab(answerSpec);

        String from = "";
        if(extras != null && extras.getString("FROM") != null) {
            from = extras.getString("FROM");
        }
        // Arriving from login opens New Answer, the tab at index 2.
        if(from != null && from.equals("LOGIN")) {
            tabHost.setCurrentTab(2);
        }

        HTTP_PATH = getResources().getString(R.string.default_http_url);
        users = daoSession.getUserDao().loadAll();
        // With no stored user nothing is fetched, and the star keeps whatever image the layout
        // gives it.
        if (users.size() > 0) {
            Log.v("Following", "fetching following for :: uid=" + users.get(0).getId()
                    + "&qid=" + doubtId);
            Ion.with(getApplicationContext())
                    .load(HTTP_PATH + "query.php?follows&uid=" + users.get(0).getId()
                            + "&qid=" + doubtId)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.v("Following :: ", "Result for uid=" + users.get(0).getId()
                                    + "&qid=" + doubtId + " ::: " + result);
                            // Only a reply of exactly 1 marks the doubt as followed; any other
                            // reply, including none, shows the star off.
                            if ("1".equals(result)) {
                                following = true;
                            }
                            ImageView follow = (ImageView) findViewById(R.id.follow);
                            if (following) {
                                follow.setImageResource(android.R.drawable.star_big_on);
                            } else {
                                follow.setImageResource(android.R.drawable.star_big_off);
                            }
                        }
                    });
        }
    }

    /**
     * Without a stored user the login screen opens first, with FROM set to ASK_DOUBT.
     */
    public void gotoAskDoubt(View v) {
        Log.v("GO TO", "ASK_DOUBT");
        Intent intent = new Intent();
        if(Utils.checkForUser(daoSession) != null) {
            intent.setClass(this, AskDoubt.class);
        } else {
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("FROM", "ASK_DOUBT");
        }
        startActivity(intent);
    }

    public void gotoDoubts(View v) {
        Log.v("GO TO", "DOUBTS");
        Intent intent = new Intent();
        intent.setClass(this, Doubts.class);
        startActivity(intent);
    }

    public void gotoHome(View v) {
        Log.v("GO TO", "HOME");
        Intent intent = new Intent();
        intent.setClass(this, Home.class);
        startActivity(intent);
    }

    /**
     * Sends val "1" to follow or "0" to unfollow, with the doubt as "id". Does nothing while no
     * user is stored; the star then shows no image.
     */
    public void follow(View v) {
        if (users.isEmpty()) {
            return;
        }
        String s;
        // Example: when not following, this sends 1; a reply of exactly 1 then flips following to
        // true and turns the star on.
        if (following) {
            s = "0";
        } else {
            s = "1";
        }
        Log.v("FOLLOW", "Following or unfollowing doubt " + doubtId + " with -- " + s);
        Ion.with(getApplicationContext())
                .load(HTTP_PATH + "query.php?follows&uid=" + users.get(0).getId())
                .setBodyParameter("id", "" + doubtId)
                .setBodyParameter("val", s)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.v("Following :: ", "Result for uid=" + users.get(0).getId()
                                + "&id=" + doubtId + " ::: " + result);
                        // The server echoes val on success; anything else leaves the star as it
                        // was.
                        if (e != null || !s.equals(result)) {
                            Toast.makeText(getApplicationContext(), "Request failed, please try again",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The flag flips only here, after the server confirms, so a failed request
                        // leaves the flag and the star in step.
                        following = !following;

                        ImageView follow = (ImageView) findViewById(R.id.follow);
                        if (following) {
                            follow.setImageResource(android.R.drawable.star_big_on);
                            Toast.makeText(getApplicationContext(), "Following this doubt .. !!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            follow.setImageResource(android.R.drawable.star_big_off);
                            Toast.makeText(getApplicationContext(), "Unfollowing this doubt .. !!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
