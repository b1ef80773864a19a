package com.dp.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import doubtpoint.Tag;

/**
 * The app's start. Robolectric stands in for Android: this opens the launcher screen of the
 * manifest, lets the main looper run until the back end's tags are in, and prints what the
 * screen shows. Not a test (surefire skips it): run it with `mvn test -Dtest=Launch` while the
 * back end stand-in serves default_http_url (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dp.app");
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Home home = (Home) Robolectric.buildActivity(screen, launcher).setup().get();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        System.out.println("Screen: " + screen.getSimpleName() + ", title: " + home.getSupportActionBar().getTitle());
        ListAdapter drawer = ((ListView) home.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            items.add(drawer.getItem(i));
        }
        System.out.println("Drawer: " + items);
        List<String> tags = new ArrayList<>();
        for (Tag tag : Backend.db().getTagDao().loadAll()) {
            tags.add(tag.getTag());
        }
        System.out.println("Tags loaded (" + tags.size() + "): " + tags);
    }
}
