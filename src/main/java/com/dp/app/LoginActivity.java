/*
 * Posts an account name and password to a login URL and shows a progress dialog while the request
 * runs. On a reply without an error field, it stores the returned user as the only user and opens
 * the next screen. layout, loginUrl, accountName and onLogin are the hooks a subclass replaces,
 * while login and the drawer wiring stay shared. onCreate must run before login because it creates
 * the dialog and the session the callback uses.
 */
package com.dp.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dp.app.dao.DoubtPointDAO;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.DaoSession;
import doubtpoint.User;

/**
 * Logs a user in with email and password, stores the user and goes on to the screen named by
 * the FROM extra: ASK_DOUBT, PROFILE or DOUBT (with the DOUBT id); Home otherwise. TVLogin
 * reuses the form for the live classes.
 */
public class LoginActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Protected so that subclasses can store their own records through it in onLogin.
     */
    protected DaoSession daoSession;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Any layout returned by layout() must therefore contain R.id.navigation_drawer and
        // R.id.drawer_layout.
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        dialog = new ProgressDialog(this);
        daoSession = DoubtPointDAO.setupDatabase(this);
    }

    protected int layout() {
        return R.layout.activity_login;
    }

    protected String loginUrl() {
        return getResources().getString(R.string.default_http_url) + "user.php?login";
    }

    /** What the account box holds, and the name it is posted under. */
    protected String accountName() {
        return "email";
    }

    /**
     * Click handler of the login button.
     */
    public void login(View v) {
        String account = ((EditText) findViewById(R.id.account)).getText().toString();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // Empty fields stop here with a toast built from accountName(), e.g. "Please enter email
        // and password", and nothing is sent.
        if (account.equals("") || password.equals("")) {
            Toast.makeText(this, "Please enter " + accountName() + " and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden before the dialog appears.
        Utils.hideSoftKeyboard(this);
        dialog.setMessage("Logging in, please wait ... ");
        dialog.show();

        Ion.with(getApplicationContext())
                .load("POST", loginUrl())
                .setBodyParameter(accountName(), account)
                .setBodyParameter("password", password)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The dialog is dismissed on every outcome before branching.
                        dialog.dismiss();
                        if (e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                            Toast.makeText(getApplicationContext(), "Login failed, please try again", Toast.LENGTH_LONG).show();
                        } else if (result.has("error")) {
                            Toast.makeText(getApplicationContext(), result.get("error").getAsString(), Toast.LENGTH_LONG).show();
                        } else {
                            onLogin(result);
                        }
                    }
                });
    }

    /** Stores the user of an accepted login and goes on. */
    protected void onLogin(JsonObject result) {
        // A reply missing any of these fields throws here, before the stored user is touched.
        User user = new User(result.get("id").getAsLong(), result.get("name").getAsString(),
                result.get("email").getAsString(), result.get("pic").getAsString(),
                result.get("domain").getAsString(), result.get("master_tag").getAsString(),
                result.get("doubts").getAsInt(), result.get("answers").getAsInt(),
                result.get("following").getAsInt());
        // Screens read the first stored user, so only this one is kept.
        daoSession.getUserDao().deleteAll();
        daoSession.getUserDao().insert(user);

        // The Intent starts with no target, and each branch below sets its class.
        Intent intent = new Intent();
        String from = getIntent().getStringExtra("FROM");
        if ("ASK_DOUBT".equals(from)) {
            intent.setClass(this, AskDoubt.class);
        } else if ("PROFILE".equals(from)) {
            intent.setClass(this, ProfileActivity.class);
        } else if ("DOUBT".equals(from)) {
            intent.setClass(this, DoubtActivity.class);
            // The doubt id is passed on, and FROM is set to LOGIN for the next screen.
            intent.putExtra("DOUBT", getIntent().getIntExtra("DOUBT", 0));
            intent.putExtra("FROM", "LOGIN");
        } else {
            intent.setClass(this, Home.class);
        }
        startActivity(intent);
        // finish takes the login screen off the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The drawer's actions reuse this screen's session instead of opening another.
        Utils.menuActions(getApplicationContext(), daoSession, position);
    }
}
