/*
 * Lists doubts fetched in pages of 20 from the bank endpoint and opens a doubt's detail screen
 * when it is tapped. onCreate builds the base URL from the default_http_url resource and requests
 * the first page with last_id=0. It also installs a scroll listener that requests the next page,
 * with before_id set to the id of the last loaded doubt. getDoubts appends each returned element
 * to doubtsList, binds a fresh DoubtsAdapter over the whole list and restores the scroll position.
 * The loadingMore flag is shared between the listener and the callback, so the listener starts no
 * new request while one is pending.
 */
package com.dp.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.Doubt;

import java.util.ArrayList;
import java.util.List;

public class StudyCenter extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private ActionBar actionBar;

    /**
     * Base URL read from resources in onCreate; url adds the paging query to it.
     */
    String HTTP_PATH;

    private ProgressDialog dialog;

    List<Doubt> doubtsList;
    ListView doubtsListView;
    private String url;
    /**
     * Bottom row count recorded when a further page was requested; after that page arrives, the
     * callback scrolls back to three rows before it.
     */
    private int lastListIndex;
    private boolean loadingMore = false;
    /**
     * Scrolling to the end requests more doubts only while this is null.
     */
    private Bundle extras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_center);

        actionBar = getSupportActionBar();
        actionBar.setTitle("All Doubts");

        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        HTTP_PATH = getResources().getString(R.string.default_http_url);

        Log.v("HTTP_PATH", HTTP_PATH);

        // Asks for page 1 with 20 items per page and ends in &, so last_id or before_id can be
        // appended directly.
        url = HTTP_PATH + "bank.php?list&p=1&page_size=20&";

        // Init
        doubtsListView = (ListView) findViewById(R.id.study_center_list);

        dialog = new ProgressDialog(StudyCenter.this);


        doubtsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Number of rows up to the bottom of the screen, e.g. first visible 12 with 8
                // visible gives 20.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if (extras == null) {
                    // Fires when the bottom row on screen is the last loaded row, more than three
                    // rows exist and no request is pending. With 20 rows loaded and rows 12 to 19
                    // showing, lastInScreen 20 equals totalItemCount, so the next page is fetched.
                    if (lastInScreen > 3 && lastInScreen == totalItemCount && !loadingMore) {

                        Log.v(TAG, " loading !!!!!!!! :: " + lastInScreen);

                        // lastInScreen - 1 is the index of the last loaded doubt, e.g. index 19
                        // for 20 rows, so its id marks where the next page starts.
                        int beforeId = doubtsList.get(lastInScreen - 1).getId();

                        getDoubts(url + "before_id=" + beforeId);

                        // Set after getDoubts has run, so it replaces the fetching message that
                        // getDoubts just put on the dialog.
                        dialog.setMessage("Loading more questions, please wait ...");

                        dialog.show();

                        lastListIndex = lastInScreen;
                    }
                }

            }
        });

        doubtsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent(StudyCenter.this, StudyCenterQuestion.class);
                // The detail screen receives the doubt's id and title, read by position from
                // doubtsList, the same list the adapter shows.
                intent.putExtra("DOUBT", doubtsList.get(pos).getId());
                intent.putExtra("TITLE", doubtsList.get(pos).getTitle());

                startActivity(intent);
            }
        });

        // Created before the first getDoubts call, whose callback appends to it.
        doubtsList = new ArrayList<Doubt>();

        // Replaces the All Doubts title set earlier in onCreate.
        actionBar.setTitle("Study Center");

        /*
            Get doubts using the Network call
         */
        getDoubts(url + "last_id=0");

    }

    /*
        Make a network call to fetch doubts
        @params   String :: url :: String :: http url
     */
    private void getDoubts(String url) {

        Log.v("GET_DOUBTS", "fetching with :: " + url);

        dialog.setMessage("Fetching, please wait ...");

        dialog.show();

        // Set before the request and cleared when a result or an error arrives, so onScroll cannot
        // queue duplicate loads meanwhile.
        loadingMore = true;

        // Ion parses the response as a JSON array and calls onCompleted with either an exception
        // or that array.
        Ion.with(getApplicationContext())
                .load(url)
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                if (e != null) {

                    Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                    Toast.makeText(getApplicationContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
                    loadingMore = false;
                    dialog.dismiss();

                } else if (result != null) {

                    Log.i("JSON RESULT", result.size() + " -- " + result.toString());

                    if (result.size() > 0) {

                        // Each element must be an object with title, id and tags, and the id is
                        // read as an int.
                        for (JsonElement jsonElement : result) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();

                            String title = jsonObject.get("title").getAsString();

                            Log.i("TITLE", " ::: " + title);

                            Doubt newDoubt = new Doubt();
                            newDoubt.setId(jsonObject.get("id").getAsInt());
                            newDoubt.setTitle(jsonObject.get("title").getAsString());
                            newDoubt.setTags(jsonObject.get("tags").getAsString());

                            doubtsList.add(newDoubt);

                            Log.i("ADDED_NEW_DOUBT", newDoubt.getTitle());
                        }

                        // Each page is appended to the same doubtsList, and a new adapter is bound
                        // over the whole list; this resets the scroll position, which setSelection
                        // below moves back.
                        DoubtsAdapter doubtsAdapter = new DoubtsAdapter(StudyCenter.this, doubtsList);
                        doubtsListView.setAdapter(doubtsAdapter);

                        loadingMore = false;
                        dialog.dismiss();

                        // Scrolls to three rows before the count recorded in onScroll, e.g.
                        // lastListIndex 20 selects row 17, so the user stays near where they were
                        // reading.
                        doubtsListView.setSelection(lastListIndex - 3);

                    } else {
                        // An empty array clears the flag as well, so a later scroll to the end may
                        // request the same page again.
                        Toast.makeText(getApplicationContext(), "No more doubts", Toast.LENGTH_LONG).show();

                        loadingMore = false;
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    // Activity tag :: required for logs
    String TAG = "StudyCenter Activity";

    /*
        Fragment Navigation drawer item selection call
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        Log.v("NAVIGATION ", "Item selected :: " + position);

        // Position 6 does nothing here; other positions go to Utils.menuActions with no session.
        if (position != 6)
            Utils.menuActions(getApplicationContext(), null, position);
    }

    /**
     * Adapter over the shared doubtsList that puts each doubt's title and tags into the
     * study_center_list row layout.
     */
    class DoubtsAdapter extends ArrayAdapter<Doubt> {

        private static final String TAG = "Study Center Adapter";
        private List<Doubt> doubtsList;
        private Activity activity;
        private LayoutInflater inflater = null;
        private Resources res;

        public DoubtsAdapter(Activity a, List<Doubt> doubtsList) {
            super(a, 0, doubtsList);

            try {
                activity = a;
                this.doubtsList = doubtsList;
                res = getContext().getResources();
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            // Reads the size of the list held by reference, so doubts appended by the activity are
            // counted.
            return doubtsList.size();
        }

        public Product getItem(Product i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * getView fills only doubtTitle and doubtTags of this holder.
         */
        public class ViewHolder {
            public TextView doubtTitle;
            public TextView doubtAnswers;
            public TextView doubtTags;
            public TextView doubtBy;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {

                ViewHolder holder;

                // New rows map title and tags onto the lecture_subject and lecture_topics views of
                // the layout; a recycled convertView brings its holder in the tag.
                if (convertView == null) {
                    vi = inflater.inflate(R.layout.study_center_list, null);
                    holder = new ViewHolder();
                    holder.doubtTitle = (TextView) vi.findViewById(R.id.lecture_subject);
                    holder.doubtTags = (TextView) vi.findViewById(R.id.lecture_topics);

                    vi.setTag(holder);
                } else
                    holder = (ViewHolder) vi.getTag();

                holder.doubtTitle.setText(doubtsList.get(position).getTitle());
                holder.doubtTags.setText(doubtsList.get(position).getTags());

            } catch (Exception e) {
            }
            return vi;
        }
    }
}
