/*
 * Shows one Study Center question and its answer, fetched from bank.php?id=<DOUBT extra>, with the
 * TITLE extra as the action bar title. onCreate sets up the drawer and starts a single
 * asynchronous GET. The callback fills two TextViews from the reply's question and answer fields.
 */
package com.dp.app;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * One question of the Study Center: TITLE as the title, and the question and answer that the
 * server holds for the DOUBT id.
 */
public class StudyCenterQuestion extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_center_question);
        getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The layout must contain both ids for the drawer to be wired.
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // A missing DOUBT extra requests id=0.
        Ion.with(getApplicationContext())
                .load(getResources().getString(R.string.default_http_url) + "bank.php?id="
                        + getIntent().getIntExtra("DOUBT", 0))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            // On failure only a log entry is written, and both views keep their
                            // layout text.
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                        } else {
                            ((TextView) findViewById(R.id.bank_question)).setText(result.get("question").getAsString());
                            ((TextView) findViewById(R.id.bank_answer)).setText(result.get("answer").getAsString());
                        }
                    }
                });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // No session is held here, so passing null makes menuActions open the shared database
        // itself.
        Utils.menuActions(getApplicationContext(), null, position);
    }
}
