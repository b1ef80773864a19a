/*
 * Static helpers used across the screens. checkForUser treats the first row of the User table as
 * the logged-in user, and logout empties that table. menuActions uses the same check to choose
 * between a user-only screen and a fallback. processHtml prepares stored HTML for a javascript:
 * URL, and the remaining two methods wrap system services.
 */
package com.dp.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dp.app.dao.DoubtPointDAO;
import com.google.gson.JsonPrimitive;

import doubtpoint.DaoSession;
import doubtpoint.User;

import java.util.List;

/**
 * Helpers shared by the screens: network state, keyboard, the stored user and the drawer's
 * actions.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is not
        // connected.
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager manager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The stored user, or null when nobody is logged in. */
    public static User checkForUser(DaoSession daoSession) {
        List<User> users = daoSession.getUserDao().loadAll();
        // An empty table gives null; with several rows, only the first is used.
        return users.size() > 0 ? users.get(0) : null;
    }

    public static void logout(DaoSession daoSession) {
        daoSession.getUserDao().deleteAll();
    }

    /**
     * Makes html safe inside javascript:init("..."): a JSON string body, with % escaped since
     * the javascript: URL is decoded first.
     */
    public static String processHtml(String html) {
        String literal = new JsonPrimitive(html).toString().replace("%", "\\u0025");
        return literal.substring(1, literal.length() - 1);
    }

    /**
     * Opens the screen of a drawer position: 0 Home, 1 Ask Doubt, 2 All Doubts, 3 My Doubts,
     * 4 My Answers, 5 Following Doubts, 6 Study Center, 7 Live Classes, 8 Profile.
     */
    public static void menuActions(Context context, DaoSession daoSession, int position) {
        // Callers without a session pass null, and the shared one is opened.
        if (daoSession == null) {
            daoSession = DoubtPointDAO.setupDatabase(context);
        }
        User user = checkForUser(daoSession);
        // Indexed by position - 3, e.g. position 4 gives MY_ANSWERS, which is used as both the
        // extra's name and its value.
        String[] lists = {"MY_DOUBTS", "MY_ANSWERS", "MY_FOLLOWING"};

        Intent intent = new Intent();
        switch (position) {
            case 0:
                intent.setClass(context, Home.class);
                break;
            case 1:
                // Without a user, Ask Doubt goes to login with FROM=ASK_DOUBT, and login then
                // opens AskDoubt.
                if (user != null) {
                    intent.setClass(context, AskDoubt.class);
                } else {
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("FROM", "ASK_DOUBT");
                }
                break;
            case 2:
                intent.setClass(context, Doubts.class);
                break;
            case 3:
            case 4:
            case 5:
                if (user != null) {
                    intent.setClass(context, Doubts.class);
                    intent.putExtra(lists[position - 3], lists[position - 3]);
                    intent.putExtra("UID", user.getId());
                } else {
                    // Without a user these three lists open ProfileActivity instead of login.
                    intent.setClass(context, ProfileActivity.class);
                }
                break;
            case 6:
                intent.setClass(context, StudyCenter.class);
                break;
            case 7:
                intent.setClass(context, LiveDashboard.class);
                break;
            // Position 8 and any other value open ProfileActivity.
            default:
                intent.setClass(context, ProfileActivity.class);
        }
        // The context may be the application rather than an activity, and starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
