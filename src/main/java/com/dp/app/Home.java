/*
 * The app's home screen: it sets up the navigation drawer and the local database session, then
 * loads stored tags into an autocomplete list. It then fetches tags newer than the last stored one
 * from the server, adding each to the list and to the database. Tags the user picks become chip
 * views in tags_holder and entries in searchTags, kept in the same order. The search button sends
 * the typed text and the comma-joined tags to Doubts. The navigation buttons check the network
 * first, and asking a question needs a stored user, otherwise the login screen opens.
 */
package com.dp.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dp.app.dao.DoubtPointDAO;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.DaoSession;
import doubtpoint.Tag;

import java.util.ArrayList;
import java.util.List;

public class Home extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Shown only when no tags are stored yet; the updateTags callback dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Set in onCreate before initializeApp, which reads the Tag table through it.
     */
    public DaoSession daoSession;
    /**
     * Data behind the autocomplete adapter: filled from the database in initializeApp, then
     * extended through adapter.add.
     */
    private List<String> dbTags = new ArrayList<>();
    /**
     * Tags the user has picked, in the same order as their chip views in tags_holder.
     */
    private List<String> searchTags = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Server base path read from resources in initializeApp; updateTags appends
     * "tags.php?last_id=" to it.
     */
    String HTTP_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        dialog = new ProgressDialog(this);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Must run before initializeApp, which loads tags through this session.
        daoSession  = DoubtPointDAO.setupDatabase(this);

        initializeApp();

        Button searchBtn = (Button)findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With searchTags ["java", "sql"], TAGS is "java,sql"; with no tags picked it is
                // an empty string.
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    String search = ((EditText) findViewById(R.id.search_box)).getText().toString();
                    String tags = TextUtils.join(",", searchTags);

                    Intent searchIntent = new Intent(Home.this, Doubts.class);
                    searchIntent.putExtra("SEARCH", search);
                    searchIntent.putExtra("TAGS", tags);

                    startActivity(searchIntent);
                }else{
                    Toast.makeText(getApplicationContext(), "Network not available. Please connect and try", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Created after initializeApp so it wraps dbTags already filled from the database.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, dbTags);

        final AutoCompleteTextView tagsInput = (AutoCompleteTextView) findViewById(R.id.tags_input);
        tagsInput.setAdapter(adapter);
        tagsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the input so another tag can be typed; the chosen text comes from the
                // adapter item, not from the field.
                tagsInput.setText("");
                String text = adapter.getItem(position).toString();

                // A tag that is already picked is ignored, so each tag appears once in searchTags
                // and once in the holder.
                if (searchTags.contains(text) ) {
                    // tag already exists
                } else {
                    searchTags.add(text);

                    LinearLayout tagHolder = (LinearLayout)findViewById(R.id.tags_holder);
                    View tagView = LayoutInflater.from(Home.this).inflate(R.layout.tag_view, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5,5,5,5);
                    tagView.setLayoutParams(layoutParams);
                    TextView tag = (TextView) tagView.findViewById(R.id.tag);
                    tag.setText(text);

                    ImageButton clearTag = (ImageButton) tagView.findViewById(R.id.clear_tag);
                    // The tag text is stored on the clear button so its click handler can find
                    // which entry to remove.
                    clearTag.setTag(text);
                    clearTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String value = v.getTag().toString();
                            // The index in searchTags equals the chip's child index because both
                            // are added together and removed together. For chips [a, b, c],
                            // clearing b removes view 1 and then "b". indexOf must run before
                            // remove, while the value is still in the list.
                            int index = searchTags.indexOf(value);
                            LinearLayout tagHolder = (LinearLayout)findViewById(R.id.tags_holder);
                            tagHolder.removeViewAt(index);
                            searchTags.remove(value);
                        }
                    });

                    tagHolder.addView(tagView);

                    Utils.hideSoftKeyboard(Home.this);

                    Toast notification = Toast.makeText(Home.this, "'" + text + "' tag is added", Toast.LENGTH_SHORT);
                    notification.show();
                }
            }
        });
    }

    /**
     * With stored tags, only tags after the last loaded one are fetched in the background. With
     * none, the dialog is shown and the fetch starts from id 0.
     */
    private void initializeApp() {
        HTTP_PATH = getResources().getString(R.string.default_http_url);

        Log.v("HTTP_PATH", HTTP_PATH);
        List<Tag> tags = daoSession.getTagDao().loadAll();
        int noOfTags = tags.size();
        Log.v("NO_OF_TAGS", noOfTags + "");

        if(noOfTags > 0){
            for (Tag tag : tags) {
                dbTags.add(tag.getTag());
            }

            // The last tag in loadAll's order supplies the id: with stored ids 1 to 40, the
            // request uses last_id=40.
            Tag lastTag = tags.get(noOfTags -1);

            // asynchronously update tags
            updateTags(lastTag.getId());
        }else {
            dialog.setMessage("Initializing tags ... It will take a bit of time, please wait ... ");
            dialog.show();

            updateTags(0);
        }
    }

    /**
     * Requests HTTP_PATH + "tags.php?last_id=" + lastId as a JSON array, for example last_id=40.
     * The dialog is dismissed and the keyboard hidden after every outcome, even when the dialog
     * was never shown.
     */
    private void updateTags(int lastId) {
        Log.v("UPDATE_TAGS", "in this method");
        Ion.with(getApplicationContext())
                .load(HTTP_PATH+"tags.php?last_id="+lastId)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {

                        // A failure shows a toast and stores nothing; a null result with no error
                        // only reaches the dismiss below.
                        if (e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                            Toast.makeText(getApplicationContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
                        } else if(result != null){
                            Log.i("JSON RESULT", result.size() + " -- " +result.toString());
                            for (JsonElement tagJson : result) {
                                JsonObject jsonObject = tagJson.getAsJsonObject();
                                String tag = jsonObject.get("tag").getAsString();
                                Log.i("TAG", " ::: " + tag);
                                // Through the adapter, so a list it already filtered gets the tag too.
                                adapter.add(tag);

                                // Each JSON object's id, tag, domain, master_tag, parent, queries
                                // and rank are copied into a Tag entity.
                                Tag newTag = new Tag();
                                newTag.setId(jsonObject.get("id").getAsInt());
                                newTag.setTag(jsonObject.get("tag").getAsString());
                                newTag.setDomain(jsonObject.get("domain").getAsString());
                                newTag.setMaster_tag(jsonObject.get("master_tag").getAsString());
                                newTag.setParent(jsonObject.get("parent").getAsInt());
                                newTag.setQueries(jsonObject.get("queries").getAsInt());
                                newTag.setRank(jsonObject.get("rank").getAsInt());

                                // insertOrReplace keys on the id, so a tag fetched again
                                // overwrites its row instead of adding a second one.
                                daoSession.getTagDao().insertOrReplace(newTag);

                                Log.i("ADDED_NEW_TAG", newTag.getTag());
                            }
                        }

                        dialog.dismiss();

                        Utils.hideSoftKeyboard(Home.this);
                    }
                });
    }

    public void gotoAskDoubt(View v){
        if (Utils.isNetworkAvailable(this)) {
            Log.v("GO TO", "ASK_DOUBT");
            Intent intent = new Intent();

            // Without a stored user, the login screen opens with FROM set to "ASK_DOUBT".
            if (Utils.checkForUser(daoSession) != null) {
                intent.setClass(this, AskDoubt.class);
            } else {
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("FROM", "ASK_DOUBT");
            }

            this.startActivity(intent);
        }else{
            Toast.makeText(this, "Network not available. Please connect and try", Toast.LENGTH_LONG).show();
        }
    }

    public void gotoDoubts(View v){
        if (Utils.isNetworkAvailable(this)) {
            Log.v("GO TO", "DOUBTS");
            Intent intent = new Intent();
            intent.setClass(this, Doubts.class);
            this.startActivity(intent);
        }else{
            Toast.makeText(this, "Network not available. Please connect and try", Toast.LENGTH_LONG).show();
        }
    }

    public void gotoStudyCenter(View v){
        if (Utils.isNetworkAvailable(this)) {
            Log.v("GO TO", "StudyCenter");
            Intent intent = new Intent();
            intent.setClass(this, StudyCenter.class);
            this.startActivity(intent);
        }else{
            Toast.makeText(this, "Network not available. Please connect and try", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Position 0 does nothing here; every other position is passed to Utils.menuActions with the
     * database session.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Log.v("NAVIGATION ", "Item selected :: " + position);
        if(position != 0){
            Utils.menuActions(getApplicationContext(), daoSession, position);
        }
    }
}
