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
import doubtpoint.Live;

/**
 * Logs in to the live classes with a username and password, stores the Live user and opens
 * LiveDashboard.
 */
public class TVLogin extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private DaoSession daoSession;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvlogin);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        dialog = new ProgressDialog(this);
        daoSession = DoubtPointDAO.setupDatabase(this);
    }

    public void login(View v) {
        String username = ((EditText) findViewById(R.id.username)).getText().toString();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        if (username.equals("") || password.equals("")) {
            Toast.makeText(this, "Please enter username and password", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setMessage("Logging in, please wait ... ");
        dialog.show();

        Ion.with(getApplicationContext())
                .load("POST", getResources().getString(R.string.default_live_url) + "login.php")
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        dialog.dismiss();
                        if (e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                            Toast.makeText(getApplicationContext(), "Login failed, please try again", Toast.LENGTH_LONG).show();
                        } else if (result.has("error")) {
                            Toast.makeText(getApplicationContext(), result.get("error").getAsString(), Toast.LENGTH_LONG).show();
                        } else {
                            daoSession.getLiveDao().insertOrReplace(
                                    new Live(result.get("id").getAsLong(), result.get("name").getAsString()));
                            startActivity(new Intent(TVLogin.this, LiveDashboard.class));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Utils.menuActions(getApplicationContext(), daoSession, position);
    }
}
