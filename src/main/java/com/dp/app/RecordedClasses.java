/*
 * Shows a list of recorded lectures fetched from the server and opens one for playback when it is
 * tapped. onCreate reads the local Live table. With no stored row it sends the user to TVLogin and
 * finishes; otherwise it wires the list click handler and calls loadRecordedClasses. That method
 * shows a progress dialog, requests the history JSON with Ion, turns each element of the items
 * array into a Lecture appended to lecturesList, and binds that list through the inner
 * ListAdapter. The click handler reads lecturesList by position, so the handler and the adapter
 * share one backing list.
 */
package com.dp.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import doubtpoint.Lecture;
import doubtpoint.Live;

import java.util.ArrayList;
import java.util.List;

public class RecordedClasses extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Session opened in onCreate; it is used to read the stored Live rows and is passed on to
     * Utils.menuActions for drawer actions.
     */
    private DaoSession daoSession;

    ProgressDialog dialog;
    ListView lecturesListView;
    /**
     * Filled by the network callback and handed to ListAdapter, so a click position indexes the
     * same row that is shown.
     */
    List<Lecture> lecturesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_classes);

        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        daoSession = DoubtPointDAO.setupDatabase(RecordedClasses.this);

        List<Live> users = daoSession.getLiveDao().loadAll();

        // With no Live row stored, the activity hands over to TVLogin and calls finish, so it is
        // removed from the back stack.
        if (users.size() == 0) {
            Intent intent = new Intent(this, TVLogin.class);
            startActivity(intent);
            finish();

        } else {

            lecturesListView = (ListView) findViewById(R.id.lectures_list);

            // Created before loadRecordedClasses runs, because that method shows it straight away.
            dialog = new ProgressDialog(RecordedClasses.this);

            lecturesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    Intent intent = new Intent(RecordedClasses.this, RecordedClass.class);
                    // Passes the tapped lecture's video value to RecordedClass under the VOD key;
                    // pos can index lecturesList directly because the adapter is built over that
                    // same list.
                    intent.putExtra("VOD", lecturesList.get(pos).getVideo());
                    startActivity(intent);
                }
            });

            // Must exist before the response arrives, since the callback appends to it; clicks
            // cannot reach it earlier because no adapter is set until the callback runs.
            lecturesList = new ArrayList<Lecture>();

            // When several Live rows are stored, only the first one is used.
            Live user = users.get(0);

            loadRecordedClasses(user.getId());
        }

    }

    private void loadRecordedClasses(Long uid) {

        // Endpoint is the default_live_url resource followed by schedules.php?history.
        String url = getResources().getString(R.string.default_live_url) + "schedules.php?history";

        Log.v("Recorded Classes", "fetching from url :: " + url);

        // The dialog is dismissed in every branch below: error, non-empty and empty items.
        dialog.setMessage("Loading, please wait ... ");

        dialog.show();

        // Ion sends the GET without blocking the activity and calls onCompleted with either an
        // exception or the parsed JSON object.
        Ion.with(getBaseContext())
                .load("GET", url)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {

                    Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                    Toast.makeText(getApplicationContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
                    dialog.dismiss();

                } else if (result != null) {

                    // The response object must carry an items array, and each element must hold
                    // id, subject, prof, topics, video, date and start_time, read with the types
                    // shown below.
                    JsonArray lectures = result.get("items").getAsJsonArray();
                    Log.i("JSON RESULT", lectures.toString());

                    if (lectures.size() > 0) {

                        for (JsonElement jsonElement : result.get("items").getAsJsonArray()) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();

                            Lecture lecture = new Lecture();
                            lecture.setId(jsonObject.get("id").getAsLong());
                            lecture.setSubject(jsonObject.get("subject").getAsString());
                            lecture.setProf(jsonObject.get("prof").getAsString());
                            lecture.setTopics(jsonObject.get("topics").getAsString());
                            lecture.setVideo(jsonObject.get("video").getAsString());
                            lecture.setDate(jsonObject.get("date").getAsString());
                            lecture.setStart_time(jsonObject.get("start_time").getAsString());

                            lecturesList.add(lecture);

                            Log.i("ADDED_NEW_LECTURE", lecture.getSubject());
                        }

                        // The adapter is set only after the whole batch is appended, so the list
                        // shows every row at once.
                        ListAdapter listsAdapter = new ListAdapter(RecordedClasses.this, lecturesList);
                        lecturesListView.setAdapter(listsAdapter);

                        dialog.dismiss();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "No recorded classes found", Toast.LENGTH_LONG).show();

                        // The empty case also makes the recorded_classes_msg view in the layout
                        // visible, besides showing the toast.
                        findViewById(R.id.recorded_classes_msg).setVisibility(View.VISIBLE);

                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Called by Navigation Drawer fragment
     *
     * @param position
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Log.v("NAVIGATION ", "Item selected :: " + position);
        // Selecting position 7 does nothing in this activity; every other drawer position is
        // forwarded to Utils.menuActions together with the session.
        if (position != 7)
            Utils.menuActions(getApplicationContext(), daoSession, position);
    }

    /**
     * Renders each Lecture as a row from the lectures_list layout and reuses rows through a
     * ViewHolder stored in the view's tag.
     */
    class ListAdapter extends ArrayAdapter<Lecture> {

        private static final String TAG = "Lectures List Adapter";
        private List<Lecture> lecturesList;
        private Activity activity;
        private LayoutInflater inflater = null;
        private Resources res;

        /**
         * Keeps its own reference to the caller's list, so getCount and getView read the same rows
         * that the activity filled.
         */
        public ListAdapter(Activity a, List<Lecture> lecturesList) {
            super(a, 0, lecturesList);

            try {
                activity = a;
                this.lecturesList = lecturesList;
                res = getContext().getResources();
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            return lecturesList.size();
        }

        public Product getItem(Product i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            // Each row's id is simply its position.
            return i;
        }

        /**
         * Caches a row's four text views so that a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            public TextView lectureSubject;
            public TextView lectureTopic;
            public TextView lectureProf;
            public TextView lectureTime;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                ViewHolder holder;

                // A null convertView means no recycled row is available, so a new row is inflated
                // and its holder attached; otherwise the holder saved in the tag is reused.
                if (convertView == null) {
                    vi = inflater.inflate(R.layout.lectures_list, null);
                    holder = new ViewHolder();
                    holder.lectureSubject = (TextView) vi.findViewById(R.id.lecture_subject);
                    holder.lectureTopic = (TextView) vi.findViewById(R.id.lecture_topics);
                    holder.lectureProf = (TextView) vi.findViewById(R.id.lecture_prof);
                    holder.lectureTime = (TextView) vi.findViewById(R.id.lecture_time);

                    vi.setTag(holder);
                } else
                    holder = (ViewHolder) vi.getTag();

                holder.lectureSubject.setText(lecturesList.get(position).getSubject());
                holder.lectureTopic.setText(lecturesList.get(position).getTopics());
                holder.lectureProf.setText(lecturesList.get(position).getProf());

                // Date and start time are joined with a single space, e.g. date "Mon" and
                // start_time "10:00" give "Mon 10:00".
                holder.lectureTime.setText(lecturesList.get(position).getDate() + " " + lecturesList.get(position).getStart_time());

            } catch (Exception e) {
            }
            return vi;
        }
    }
}
