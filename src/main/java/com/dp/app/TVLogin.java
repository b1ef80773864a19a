package com.dp.app;

import android.content.Intent;

import com.google.gson.JsonObject;

import doubtpoint.Live;

/**
 * Logs in to the live classes with a username and password, stores the Live user and opens
 * LiveDashboard.
 */
public class TVLogin extends LoginActivity {

    @Override
    protected int layout() {
        return R.layout.activity_tvlogin;
    }

    @Override
    protected String loginUrl() {
        return getResources().getString(R.string.default_live_url) + "login.php";
    }

    @Override
    protected String accountName() {
        return "username";
    }

    @Override
    protected void onLogin(JsonObject result) {
        daoSession.getLiveDao().insertOrReplace(
                new Live(result.get("id").getAsLong(), result.get("name").getAsString()));
        startActivity(new Intent(this, LiveDashboard.class));
        finish();
    }
}
