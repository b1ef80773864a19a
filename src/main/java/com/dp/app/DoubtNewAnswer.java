/*
 * Posts a new answer to the doubt named by the DOUBT extra. onCreate reads the id once into
 * doubtId. submitAnswer, the button's click handler, first checks for a stored user. Without one
 * it opens LoginActivity with FROM=DOUBT and the id, so login can return to DoubtActivity.
 * Otherwise it refuses an empty answer and sends user, qid and answer as form fields to
 * answers.php?add.
 */
package com.dp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dp.app.dao.DoubtPointDAO;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.User;

/**
 * DoubtActivity's New Answer tab: posts the typed answer to the DOUBT id as the stored user, or
 * sends a user without one to log in first.
 */
public class DoubtNewAnswer extends Activity {

    /**
     * Set in onCreate, and 0 when the extra is absent.
     */
    private int doubtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_new_answer);
        doubtId = getIntent().getIntExtra("DOUBT", 0);
    }

    public void submitAnswer(View v) {
        User user = Utils.checkForUser(DoubtPointDAO.setupDatabase(this));
        if (user == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("FROM", "DOUBT");
            intent.putExtra("DOUBT", doubtId);
            startActivity(intent);
            return;
        }
        // Declared final so the callback can clear the box once the post completes.
        final EditText answerBox = (EditText) findViewById(R.id.answer_box);
        String answer = answerBox.getText().toString();
        // Only an exactly empty string is refused; whitespace alone is still posted.
        if (answer.equals("")) {
            Toast.makeText(this, "Please enter your answer", Toast.LENGTH_SHORT).show();
            return;
        }
        Ion.with(getApplicationContext())
                .load("POST", getResources().getString(R.string.default_http_url) + "answers.php?add")
                .setBodyParameter("user", user.getId().toString())
                .setBodyParameter("qid", "" + doubtId)
                .setBodyParameter("answer", answer)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                        } else {
                            // Any reply that is not a transport error counts as success, and the
                            // body is never read.
                            Toast.makeText(getApplicationContext(), "Answer posted successfully", Toast.LENGTH_LONG).show();
                            answerBox.setText("");
                        }
                    }
                });
    }
}
