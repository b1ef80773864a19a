/*
 * Fetches the answers to the doubt whose id arrives in the DOUBT extra and lists each answer's
 * author, vote count and text. onCreate starts one asynchronous Ion GET on answers.php?qid=<id>
 * and returns at once. The callback then either logs a failure, shows the empty-list message, or
 * turns every JSON object into a row map that a SimpleAdapter binds to the three views of
 * R.layout.answers_list.
 */
package com.dp.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DoubtActivity's Answers tab: the answers to the DOUBT id, oldest first.
 */
public class DoubtAnswers extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_answers);

        // A missing DOUBT extra sends qid=0.
        Ion.with(getApplicationContext())
                .load(getResources().getString(R.string.default_http_url) + "answers.php?qid="
                        + getIntent().getIntExtra("DOUBT", 0))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if (e != null) {
                            // A failed request is only logged, so the list stays empty and the
                            // empty-list message stays hidden.
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                        } else if (result.size() == 0) {
                            findViewById(R.id.answers_msg).setVisibility(View.VISIBLE);
                        } else {
                            // Rows keep the order of the server's array. Each map's keys match the
                            // adapter's from-array.
                            List<Map<String, String>> rows = new ArrayList<>();
                            for (JsonElement answer : result) {
                                JsonObject jsonObject = answer.getAsJsonObject();
                                Map<String, String> row = new HashMap<>();
                                // Each object must carry name, votes and answer; a missing field
                                // throws inside the callback.
                                row.put("name", jsonObject.get("name").getAsString());
                                // The vote count is shown with a suffix, so 3 becomes "3 Votes".
                                row.put("votes", jsonObject.get("votes").getAsInt() + " Votes");
                                row.put("answer", jsonObject.get("answer").getAsString());
                                rows.add(row);
                            }
                            ((ListView) findViewById(R.id.answers_list)).setAdapter(new SimpleAdapter(
                                    DoubtAnswers.this, rows, R.layout.answers_list,
                                    new String[]{"name", "votes", "answer"},
                                    new int[]{R.id.answer_by, R.id.answer_votes, R.id.answer_text}));
                        }
                    }
                });
    }
}
