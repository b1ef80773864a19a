/*
 * Shows a list of doubts fetched from the server as JSON arrays and cached in a local greenDAO
 * table. onCreate reads the first stored user's domain and master tag as optional filters, then
 * either loads one special list chosen by intent extras (search, a user's doubts, answers or
 * followed doubts) or shows the cached list and refreshes it. Each of the four request methods
 * uses Ion, turns each array element into a Doubt, stores it with insertOrReplace, adds it to the
 * shared doubtsList, and rebuilds the DoubtsAdapter over that list. The shared loadingMore flag
 * and progress dialog tie these requests to scroll paging, so a new page is asked for only when
 * the last row is visible and no request is running.
 */
package com.dp.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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

import com.dp.app.dao.DoubtPointDAO;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.DaoSession;
import doubtpoint.Doubt;
import doubtpoint.DoubtDao;
import doubtpoint.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the navigation drawer and receives its selections through NavigationDrawerCallbacks.
 */
public class Doubts extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    String TAG = "Doubts Activity";
    private ActionBar actionBar;

    DoubtsListAdapter listAdapter;
    ListView doubtsListView;
    /**
     * Rows shown by the list; each adapter built here wraps this same list object, so position i
     * in the ListView is element i here, which the click and scroll listeners depend on.
     */
    List<Doubt> doubtsList;

    /**
     * One dialog reused by every request; the callbacks dismiss it when a request ends.
     */
    private ProgressDialog dialog;
    /**
     * True while a list request is in flight; the scroll listener checks it so that one scroll to
     * the bottom does not fire several page requests.
     */
    private boolean loadingMore = false;
    /**
     * Row count on screen when the last page was asked for; the callbacks scroll back to three
     * rows above it after replacing the adapter.
     */
    private int lastListIndex;
    private User user;
    /**
     * Optional server-side filters from the stored user; null means no filter, and the parameter
     * is then left out of every URL.
     */
    private String domain;
    private String mtag;
    /**
     * Intent extras; a non-null value selects one of the special lists and turns scroll paging
     * off.
     */
    private Bundle extras = null;

    /**
     * Base server address from the default_http_url string resource; each request URL is this plus
     * a script name and a query.
     */
    String HTTP_PATH;

    /**
     * Session on the local database, opened in onCreate before any request or adapter uses it.
     */
    public DaoSession daoSession;

    /**
     * Sets up the drawer, the filters and both listeners before choosing the list mode, so the
     * listeners exist before any data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubts);

        actionBar = getSupportActionBar();
        actionBar.setTitle("All Doubts");

        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        HTTP_PATH = getResources().getString(R.string.default_http_url);
        Log.v("HTTP_PATH", HTTP_PATH);

        // Must run before the user lookup below and before any request callback, since both use
        // daoSession.
        daoSession = DoubtPointDAO.setupDatabase(this);

        // Only the first stored user is read; with no user, both filters stay null.
        List<User> users = daoSession.getUserDao().loadAll();
        if (users.size() > 0) {
            user = users.get(0);
            if (user != null) {
                domain = user.getDomain();
                mtag = user.getMaster_tag();
                // The value Select is treated as no choice, so it never reaches a URL as a filter.
                if (domain != null && domain.equals("Select")) {
                    domain = null;
                }
                if (mtag != null && mtag.equals("Select")) {
                    mtag = null;
                }
            }
        }

        doubtsListView = (ListView) findViewById(R.id.doubts_list);
        dialog = new ProgressDialog(this);


        doubtsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Do nothing for now
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastInScreen counts the rows up to the bottom of the screen. For example,
                // firstVisibleItem 10 and visibleItemCount 6 give 16; if totalItemCount is also
                // 16, the last row is showing.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Paging runs only in the default list (no extras), when the bottom row is visible
                // and no request is running. The lastInScreen > 3 test also keeps an empty or very
                // short list from paging; an empty list would otherwise read doubtsList at index
                // -1.
                if((extras == null) && (lastInScreen > 3) && (lastInScreen == totalItemCount) && (loadingMore==false)) {
                    Log.v(TAG, " loading !!!!!!!! :: " + lastInScreen);
                    // The id of the last row shown becomes the before_id for the next page; with
                    // 16 rows on screen this is doubtsList.get(15).
                    int beforeId = doubtsList.get(lastInScreen - 1).getId();
                    moreDoubts(beforeId);
                    // moreDoubts only starts an asynchronous request and returns, and it does not
                    // show the dialog itself, so the dialog is shown here.
                    dialog.setMessage("Loading more doubts, please wait ...");
                    dialog.show();
                    // Kept for the callback, which calls setSelection(16 - 3 = 13) after the new
                    // adapter has moved the list back to the top.
                    lastListIndex = lastInScreen;
                }
            }
        });

        doubtsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the server id of the tapped doubt, read from doubtsList by position,
                // since the adapter's getItemId returns only the position.
                Intent intent = new Intent(Doubts.this, DoubtActivity.class);
                intent.putExtra("DOUBT", doubtsList.get(position).getId());
                startActivity(intent);
            }

        });

        // Read after the listeners are set up; the scroll listener reads this field each time it
        // runs, not when it is created.
        extras = getIntent().getExtras();

        // Special lists start from an empty list and fill it from one request; the cached table is
        // not shown for them.
        if (extras != null)
        {
            // Base for the per-user lists; for example, a UID of 42 with MY_DOUBTS gives HTTP_PATH
            // + query.php?uid=42&doubts.
            String url = HTTP_PATH + "query.php?";
            doubtsList = new ArrayList<Doubt>();

            // The first key present wins, checked in this order; with none of the four keys the
            // list stays empty and no request is made.
            if ((extras.getString("SEARCH")) != null) {
                actionBar.setTitle("Search Doubts");
                // Passes the raw search text and tags; searchDoubts encodes them and adds the
                // user's filters.
                searchDoubts(extras.getString("SEARCH"),extras.getString("TAGS"));
            } else if ((extras.getString("MY_DOUBTS")) != null) {
                actionBar.setTitle("My Doubts");
                url += "uid=" + extras.getLong("UID") + "&doubts";
                getDoubts(url);
            } else if ((extras.getString("MY_ANSWERS")) != null) {
                actionBar.setTitle("My Answered Doubts");
                url += "uid=" + extras.getLong("UID") + "&answers";
                getDoubts(url);
            } else if ((extras.getString("MY_FOLLOWING")) != null) {
                actionBar.setTitle("Following Doubts");
                url += "uid=" + extras.getLong("UID") + "&qfollows";
                getDoubts(url);
            }



        }
        else
        {
            // No extras: show the cache and then refresh it from the server.
            prepareDoubtsList();
        }

    }

    /**
     * Fetches one of the per-user lists in a single request and appends every returned doubt to
     * doubtsList.
     */
    private void getDoubts(String url) {

        Log.v("GET_DOUBTS","fetching with :: "+url);

        dialog.setMessage("Fetching, please wait ...");
        dialog.show();

        // Blocks scroll paging while this request runs. It is reset when the reply or an error
        // arrives.
        loadingMore = true;

        // Ion runs the request off the main thread and calls back with either an exception or the
        // parsed array.
        Ion.with(getApplicationContext())
                .load(url)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // Any failure, whether network or parsing, goes to requestFailed.
                        if (e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                            requestFailed();
                        } else {
                            if (result != null) {
                                Log.i("JSON RESULT", result.size() + " -- " + result.toString());
                                if (result.size() > 0) {
                                    Doubt newDoubt;
                                    // Each element must be a JSON object with id, title, question,
                                    // tags, name, domain, master_tag, views, answers and votes;
                                    // name fills the doubt's user field.
                                    for (JsonElement doubt : result) {

                                        JsonObject jsonObject = doubt.getAsJsonObject();
                                        String title = jsonObject.get("title").getAsString();

                                        Log.i("TITLE", " ::: " + title);

                                        newDoubt = new Doubt();

                                        newDoubt.setId(jsonObject.get("id").getAsInt());
                                        newDoubt.setTitle(jsonObject.get("title").getAsString());
                                        newDoubt.setQuestion(jsonObject.get("question").getAsString());
                                        newDoubt.setTags(jsonObject.get("tags").getAsString());
                                        newDoubt.setUser(jsonObject.get("name").getAsString());
                                        newDoubt.setDomain(jsonObject.get("domain").getAsString());
                                        newDoubt.setMaster_tag(jsonObject.get("master_tag").getAsString());
                                        newDoubt.setViews(jsonObject.get("views").getAsInt());
                                        newDoubt.setAnswers(jsonObject.get("answers").getAsInt());
                                        newDoubt.setVotes(jsonObject.get("votes").getAsInt());
                                        // insertOrReplace overwrites any stored row with the same
                                        // key, so a doubt already cached is not added twice.
                                        daoSession.getDoubtDao().insertOrReplace(newDoubt);
                                        doubtsList.add(newDoubt);
                                        Log.i("ADDED_NEW_DOUBT", newDoubt.getTitle());
                                    }
                                    // A fresh adapter over the same list is set each time;
                                    // setAdapter moves the list back to the top, so setSelection
                                    // below restores the position.
                                    DoubtsAdapter doubtsAdapter = new DoubtsAdapter(Doubts.this, doubtsList);
                                    doubtsListView.setAdapter(doubtsAdapter);
                                    doubtsAdapter.notifyDataSetChanged();
                                    loadingMore = false;
                                    dialog.dismiss();
                                    doubtsListView.setSelection(lastListIndex - 3);
                                } else {
                                    // An empty array shows a toast and the doubts_msg view, which
                                    // is the only sign on screen that the list is empty.
                                    Toast.makeText(getApplicationContext(), "No doubts found", Toast.LENGTH_LONG).show();
                                    findViewById(R.id.doubts_msg).setVisibility(View.VISIBLE);
                                    loadingMore = false;
                                    dialog.dismiss();
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Builds a search URL from the text, the tags and the user filters, and replaces doubtsList
     * with the results.
     */
    private void searchDoubts(String search,String tags) {

        Log.v("SEARCH_DOUBTS","searching with :: "+search+" -- "+tags);

        // Uri.encode escapes spaces and symbols, so free text containing & or ? stays inside its
        // own parameter.
        String url = HTTP_PATH + "search.php?q=" + Uri.encode(search) +"&t=" + Uri.encode(tags) ;
        String msg = "Searching doubts in ";

        // Each filter is added only when set; with domain D and master tag M, the message reads
        // "Searching doubts in D  :: M".
        if (domain != null) {
            url += "&domain=" + Uri.encode(domain);
            msg += domain + " ";
        }
        if (mtag != null) {
            url += "&mtag=" + Uri.encode(mtag);
            msg += " :: " +mtag;
        }

        Log.v("SEARCH_DOUBTS", "URL :: " + url);
        // The toast appears only when a domain is set; a master tag on its own is sent but not
        // announced.
        if (domain != null) {
            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
        }

        dialog.setMessage("Searching, please wait ...");
        dialog.show();
        loadingMore = true;

        Ion.with(getApplicationContext())
                .load(url)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if (e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                            requestFailed();
                        } else {
                            if (result != null) {
                                Log.i("JSON RESULT", result.size() + " -- " + result.toString());
                                // Cleared before parsing, so search results replace the list
                                // rather than add to it.
                                doubtsList.clear();
                                if (result.size() > 0) {
                                    Doubt newDoubt;
                                    for (JsonElement doubt : result) {

                                        JsonObject jsonObject = doubt.getAsJsonObject();
                                        String title = jsonObject.get("title").getAsString();

                                        Log.i("TITLE", " ::: " + title);

                                        newDoubt = new Doubt();

                                        newDoubt.setId(jsonObject.get("id").getAsInt());
                                        newDoubt.setTitle(jsonObject.get("title").getAsString());
                                        newDoubt.setQuestion(jsonObject.get("question").getAsString());
                                        newDoubt.setTags(jsonObject.get("tags").getAsString());
                                        newDoubt.setUser(jsonObject.get("name").getAsString());
                                        newDoubt.setDomain(jsonObject.get("domain").getAsString());
                                        newDoubt.setMaster_tag(jsonObject.get("master_tag").getAsString());
                                        newDoubt.setViews(jsonObject.get("views").getAsInt());
                                        newDoubt.setAnswers(jsonObject.get("answers").getAsInt());
                                        newDoubt.setVotes(jsonObject.get("votes").getAsInt());
                                        daoSession.getDoubtDao().insertOrReplace(newDoubt);
                                        doubtsList.add(newDoubt);
                                        Log.i("ADDED_NEW_DOUBT", newDoubt.getTitle());
                                    }

                                    DoubtsAdapter doubtsAdapter = new DoubtsAdapter(Doubts.this, doubtsList);
                                    doubtsListView.setAdapter(doubtsAdapter);
                                    doubtsAdapter.notifyDataSetChanged();
                                    loadingMore = false;
                                    dialog.dismiss();
                                    doubtsListView.setSelection(lastListIndex - 3);
                                } else {
                                    Toast.makeText(getApplicationContext(), "No doubts found", Toast.LENGTH_LONG).show();
                                    findViewById(R.id.doubts_msg).setVisibility(View.VISIBLE);
                                    loadingMore = false;
                                    dialog.dismiss();
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Asks the server for a page of size 20 identified by before_id, with the same filters, and
     * appends it to the list and the cache.
     */
    private void moreDoubts(int beforeId) {
        Log.v("MORE_DOUBTS","in this method with before id :: "+beforeId);

        // In the default list the last row holds the lowest id, because that list starts sorted
        // newest first.
        String url = HTTP_PATH+"search.php?p=1&page_size=20&before_id="+beforeId;
        String msg = "Updating doubts in ";

        if (domain != null){
            url += "&domain="+Uri.encode(domain);
            msg += domain+" ";
        }
        if (mtag != null){
            url += "&mtag="+Uri.encode(mtag);
            msg += " :: " +mtag;
        }
        Log.v("MORE_DOUBTS","URL :: "+url);

        // Set here as well as checked by the scroll listener, so repeated onScroll calls during
        // this request do nothing.
        loadingMore = true;

        Ion.with(getApplicationContext())
                .load(url)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if (e != null){
                            Log.e("CALLBACK EXCEPTION",e.getMessage()+" -- "+e.getCause());
                            requestFailed();
                        }
                        else {
                            if (result != null) {
                                Log.i("JSON RESULT",result.size()+" -- "+result.toString());
                                if (result.size() > 0) {
                                    Doubt newDoubt;
                                    for(JsonElement doubt : result) {

                                        JsonObject jsonObject = doubt.getAsJsonObject();
                                        String title = jsonObject.get("title").getAsString();

                                        Log.i("TITLE", " ::: " + title);

                                        newDoubt = new Doubt();

                                        newDoubt.setId(jsonObject.get("id").getAsInt());
                                        newDoubt.setTitle(jsonObject.get("title").getAsString());
                                        newDoubt.setQuestion(jsonObject.get("question").getAsString());
                                        newDoubt.setTags(jsonObject.get("tags").getAsString());
                                        newDoubt.setUser(jsonObject.get("name").getAsString());
                                        newDoubt.setDomain(jsonObject.get("domain").getAsString());
                                        newDoubt.setMaster_tag(jsonObject.get("master_tag").getAsString());
                                        newDoubt.setViews(jsonObject.get("views").getAsInt());
                                        newDoubt.setAnswers(jsonObject.get("answers").getAsInt());
                                        newDoubt.setVotes(jsonObject.get("votes").getAsInt());
                                        daoSession.getDoubtDao().insertOrReplace(newDoubt);
                                        // Appended after the rows already shown, so the positions
                                        // of existing rows do not change.
                                        doubtsList.add(newDoubt);
                                        Log.i("ADDED_NEW_DOUBT",newDoubt.getTitle());
                                    }

                                    DoubtsAdapter doubtsAdapter = new DoubtsAdapter(Doubts.this,doubtsList);
                                    doubtsListView.setAdapter(doubtsAdapter);
                                    doubtsAdapter.notifyDataSetChanged();
                                    loadingMore = false;
                                    dialog.dismiss();
                                    doubtsListView.setSelection(lastListIndex - 3);
                                } else {
                                    // Nothing is older than the last row, so loadingMore stays set
                                    // and scrolling asks for no further page.
                                    dialog.dismiss();
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Shows the cached doubts at once, then always asks for the newest page with updateDoubts(0).
     */
    private void prepareDoubtsList(){

        // Newest first, matching the order the paging request relies on. Copied, since greenDAO
        // gives an empty table as an immutable list and the fetched pages are added to this one.
        doubtsList = new ArrayList<Doubt>(daoSession.getDoubtDao().queryBuilder()
                .orderDesc(DoubtDao.Properties.Id).list());

        // Set before any request, so cached rows appear straight away.
        DoubtsAdapter doubtsAdapter = new DoubtsAdapter(this,doubtsList);
        doubtsListView.setAdapter(doubtsAdapter);


        int noOfDoubts = doubtsList.size();
        Log.v("NO_OF_DOUBTS", "" + noOfDoubts);

        // Both branches refresh; the dialog is shown only when there is nothing cached to look at.
        if (noOfDoubts > 0) {
            updateDoubts(0);
        } else {
            dialog.setMessage("Loading doubts, please wait ...");
            dialog.show();
            updateDoubts(0);
        }
    }

    /**
     * Requests the page for lastId and, if the reply is non-empty, replaces both the list and the
     * whole cached table with it.
     */
    private void updateDoubts(int lastId) {
        Log.v("UPDATE_DOUBTS","in this method with last id :: "+lastId);

        // The only calls shown pass 0 as lastId.
        String url = HTTP_PATH+"search.php?p=1&page_size=20&last_id="+lastId;
        String msg = "Listing doubts in ";
        if (domain != null){
            url += "&domain="+Uri.encode(domain);
            msg += domain+" ";
        }
        if (mtag != null){
            url += "&mtag="+Uri.encode(mtag);
            msg += " :: " +mtag;
        }
        Log.v("UPDATE_DOUBTS","URL :: "+url);

        // The toast appears only when a domain is set, as in searchDoubts.
        if (domain != null)
            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();

        // Blocks scroll paging until this refresh has replaced the list.
        loadingMore = true;

        Ion.with(getApplicationContext())
                .load(url)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if (e != null){
                            Log.e("CALLBACK EXCEPTION", e.getMessage()+" -- "+e.getCause());
                            requestFailed();
                        }
                        else {
                            if (result != null) {
                                Log.i("JSON RESULT",result.size()+" -- "+result.toString());
                                if (result.size() > 0) {
                                    // Clearing the list and deleting every stored doubt happen
                                    // only when new rows arrived, so an empty reply keeps the
                                    // cached list on screen.
                                    doubtsList.clear();
                                    daoSession.getDoubtDao().deleteAll();

                                    Doubt newDoubt;
                                    for(JsonElement doubt : result) {

                                        JsonObject jsonObject = doubt.getAsJsonObject();
                                        String title = jsonObject.get("title").getAsString();

                                        Log.i("TITLE", " ::: " + title);

                                        newDoubt = new Doubt();

                                        newDoubt.setId(jsonObject.get("id").getAsInt());
                                        newDoubt.setTitle(jsonObject.get("title").getAsString());
                                        newDoubt.setQuestion(jsonObject.get("question").getAsString());
                                        newDoubt.setTags(jsonObject.get("tags").getAsString());
                                        newDoubt.setUser(jsonObject.get("name").getAsString());
                                        newDoubt.setDomain(jsonObject.get("domain").getAsString());
                                        newDoubt.setMaster_tag(jsonObject.get("master_tag").getAsString());
                                        newDoubt.setViews(jsonObject.get("views").getAsInt());
                                        newDoubt.setAnswers(jsonObject.get("answers").getAsInt());
                                        newDoubt.setVotes(jsonObject.get("votes").getAsInt());
                                        daoSession.getDoubtDao().insertOrReplace(newDoubt);
                                        doubtsList.add(newDoubt);
                                        Log.i("ADDED_NEW_DOUBT",newDoubt.getTitle());
                                    }

                                    // Rebuilt over the refilled list, which drops any rows added
                                    // before the refresh.
                                    DoubtsAdapter doubtsAdapter = new DoubtsAdapter(Doubts.this,doubtsList);
                                    doubtsListView.setAdapter(doubtsAdapter);
                                    doubtsAdapter.notifyDataSetChanged();
                                }
                                // Reset for both empty and non-empty replies, unlike moreDoubts,
                                // so an empty refresh still lets paging run.
                                loadingMore = false;
                                dialog.dismiss();
                            }
                        }
                    }
                });
    }

    /** After a failed list request: tells the user, frees scroll paging and closes the dialog. */
    private void requestFailed() {
        Toast.makeText(getApplicationContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
        loadingMore = false;
        dialog.dismiss();
    }

    /**
     * Position 2 is ignored here; every other position goes to Utils.menuActions with the
     * application context and the DAO session.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Log.v("NAVIGATION ", "Item selected :: " + position);
        if (position != 2) {
            Utils.menuActions(getApplicationContext(), daoSession, position);
        }
    }

    /**
     * Renders each Doubt as a row showing its title, tags, author and answer count, and reuses row
     * views through ViewHolder.
     */
    class DoubtsAdapter extends ArrayAdapter<Doubt> {

        public DoubtsAdapter(Activity _activity, List<Doubt> _doubtsList) {
            // Resource id 0 is passed because getView inflates doubts_list itself and never uses
            // ArrayAdapter's default row.
            super(_activity, 0, _doubtsList);
            try {
                this.activity = _activity;
                // Holds the same list object the activity fills, so rows show new data once the
                // adapter is notified.
                this.doubtsList = _doubtsList;
                res = getContext().getResources();
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {

            }
        }

        private static final String TAG = "Doubts Adapter";

        private Activity activity;
        private List<Doubt> doubtsList;
        private LayoutInflater inflater = null;
        private Resources res;

        private String profilePicPath = "";

        @Override
        public int getCount() {
            // The count comes straight from the shared list, so it matches what the callbacks
            // appended.
            return doubtsList.size();
        }

        public Product getItem(Product position) {
            return position;
        }

        /**
         * Returns the position, not the doubt's id; callers that need the server id read it from
         * the list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the four text views of one row, so a recycled row does not search its view tree
         * again.
         */
        public class ViewHolder {
            public TextView doubtTitle;
            public TextView doubtTags;
            public TextView doubtBy;
            public TextView doubtAnswers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                ViewHolder holder;
                // A null convertView means there is no row to recycle; a new one is inflated, and
                // its holder is stored as the view's tag.
                if (convertView == null) {
                    vi = inflater.inflate(R.layout.doubts_list, null);

                    holder = new ViewHolder();

                    // These view ids have other names, but here they hold the doubt's title, tags,
                    // author and answer count.
                    holder.doubtTitle = (TextView) vi.findViewById(R.id.lecture_subject);
                    holder.doubtTags = (TextView) vi.findViewById(R.id.lecture_topics);
                    holder.doubtBy = (TextView) vi.findViewById(R.id.lecture_prof);
                    holder.doubtAnswers = (TextView) vi.findViewById(R.id.doubt_answers);

                    vi.setTag(holder);

                } else {
                    // Recycled row: its holder was stored by the branch above when the row was
                    // first inflated.
                    holder = (ViewHolder) vi.getTag();
                }

                holder.doubtTitle.setText(doubtsList.get(position).getTitle());
                holder.doubtTags.setText(doubtsList.get(position).getTags())
                ;
                holder.doubtBy.setText(doubtsList.get(position).getUser());
                // The singular form is used only for exactly one: 1 gives "1 Answer", 0 gives "0
                // Answers" and 5 gives "5 Answers".
                int answer_count = doubtsList.get(position).getAnswers();

                if (answer_count == 1)
                    holder.doubtAnswers.setText("1 Answer");
                else
                    holder.doubtAnswers.setText(answer_count + " Answers");




            } catch (Exception e) {

            }

            // Returns the recycled or new row, filled for this position.
            return vi;
        }

    }
}
