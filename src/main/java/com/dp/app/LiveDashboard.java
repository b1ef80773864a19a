/*
 * Shows the signed-in live user's scheduled lectures in a list and lets them open a lecture's
 * stream or the recorded classes screen. onCreate sets up the navigation drawer and the database.
 * When no Live record is stored it sends the user to the TV login screen; otherwise it wires the
 * list and the button and then calls loadLiveClasses. That method fetches a JSON array with Ion,
 * builds Lecture objects into lecturesList and hands that same list to the inner ListAdapter,
 * which renders one row per lecture through a ViewHolder. The click listener reads lecturesList by
 * row position, so the list and the adapter keep the same order.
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
import android.widget.Button;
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
import com.koushikdutta.ion.builder.Builders;

import doubtpoint.DaoSession;
import doubtpoint.Lecture;
import doubtpoint.Live;

import java.util.ArrayList;
import java.util.List;

public class LiveDashboard extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    ListView lecturesListView;
    /**
     * Created in onCreate and filled only by the request callback; the adapter receives this same
     * instance, so a clicked row position indexes straight into it.
     */
    List<Lecture> lecturesList;
    /**
     * Shown while the lecture request runs; the error, non-empty and empty result branches each
     * dismiss it.
     */
    ProgressDialog dialog;

    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_dashboard);


        NavigationDrawerFragment navDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        navDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));

        // Opens the local database session, which the drawer callback also passes to
        // Utils.menuActions.
        daoSession = DoubtPointDAO.setupDatabase(this);
        List<Live> users = daoSession.getLiveDao().loadAll();

        // With no stored Live record the activity starts TVLogin and finishes, so nothing below
        // runs and dialog and lecturesListView stay null.
        if(users.size() == 0) {
            /* No live user stored, log in first */
            Intent loginIntent = new Intent(this,TVLogin.class);
            startActivity(loginIntent);
            finish();
        }
        else {
            lecturesListView = (ListView) findViewById(R.id.lectures_list);

            dialog = new ProgressDialog(this);

            // The listener is attached before lecturesList is created, but it can only fire once
            // the adapter has rows, and that happens after the list is filled.
            lecturesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent classIntent = new Intent(LiveDashboard.this, LiveClass.class);
                    // Passes the stream value of the tapped lecture to LiveClass under the
                    // "STREAM" key.
                    classIntent.putExtra("STREAM", lecturesList.get(position).getStream());

                    startActivity(classIntent);

                }
            });

             /* Get the lectures from server */

            lecturesList = new ArrayList<Lecture>();

            // Scheduled classes
            Live user = users.get(0);
            // Only the first stored Live record is used; its id selects whose schedule is fetched.
            loadLiveClasses(user.getId());


            Button recordedClassesBtn = (Button) findViewById(R.id.recorded_classes);

            recordedClassesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent vodIntent = new Intent(LiveDashboard.this,RecordedClasses.class);
                    startActivity(vodIntent);
                }
            });

        }



    }

    private void loadLiveClasses(Long uid) {

        String liveDomain = getResources().getString(R.string.default_live_url);

        // For a user id of 42 this gives the live domain followed by
        // "schedules.php?lectures&user=42".
        String url = liveDomain + "schedules.php?lectures&user=" + uid;

        dialog.setMessage("Loading, please wait ... ");
        dialog.show();

        // The request is asynchronous: loadLiveClasses returns right after setCallback, and the
        // list is filled later in onCompleted.
        Builders.Any.B req = Ion.with(getBaseContext()).load("GET", url);
        req.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // A failed request arrives as a non-null e; the user sees a toast and the list
                // stays empty.
                if (e != null) {
                    Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                    Toast.makeText(getApplicationContext(), "Request failed, please try again", Toast.LENGTH_LONG).show();
                    dialog.dismiss();

                } else if (result != null) {
                    Log.i("JSON RESULT", result.toString());

                    if(result.size()>0) {

                        for (JsonElement json : result) {
                            // Each element must be a JSON object carrying all seven keys read
                            // below; obj.get returns null for a missing key, and the getAs call on
                            // it then throws.
                            JsonObject obj = json.getAsJsonObject();
                            Lecture lecture = new Lecture();

                            lecture.setId(obj.get("id").getAsLong());
                            lecture.setSubject(obj.get("subject").getAsString());
                            lecture.setProf(obj.get("prof").getAsString());
                            lecture.setTopics(obj.get("topics").getAsString());
                            lecture.setStream(obj.get("stream").getAsString());
                            lecture.setDate(obj.get("date").getAsString());
                            lecture.setStart_time(obj.get("start_time").getAsString());

                            // Appends rather than replaces, so every call adds to whatever
                            // lecturesList already holds.
                            lecturesList.add(lecture); // Add to list

                            Log.i("ADDED_NEW_LECTURE", lecture.getSubject());
                        }

                        // A new adapter is built over the filled list each time, and it replaces
                        // any earlier adapter on the ListView.
                        ListAdapter listsAdapter = new ListAdapter(LiveDashboard.this, lecturesList);
                        lecturesListView.setAdapter(listsAdapter);

                        dialog.dismiss();

                    }
                    else {

                        // An empty array means no lectures; besides the toast, the
                        // live_dashboard_msg view is made visible.
                        Toast.makeText(getApplicationContext(),"No lecture found for today",Toast.LENGTH_LONG).show();

                        View dMsg = findViewById(R.id.live_dashboard_msg);
                        dMsg.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                }
            }
        });
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {

        Log.v("NAVIGATION ", "Item selected :: " +position);

        // Every drawer position except 7 is handed to Utils.menuActions with the database session;
        // position 7 does nothing here.
        if(position!=7) {
            Utils.menuActions(getApplicationContext(), daoSession, position);
        }

    }

    /**
     * Adapter over the activity's lecture list; it keeps its own reference to that list and
     * inflates rows with the activity's LayoutInflater.
     */
    class ListAdapter extends ArrayAdapter<Lecture> {
        private Activity activity;
        private List<Lecture> lecturesList;
        private static final String TAG = "Lectures List Adapter";
        private Resources res;
        private LayoutInflater inflater = null;

        public ListAdapter(Activity a, List<Lecture> lectures) {
            super(a,0,lectures);

            try {

                activity = a;
                lecturesList = lectures;
                res = getContext().getResources();

                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            } catch (Exception e) {

            }

        }

        @Override
        public int getCount() {

            // The row count comes from the list given to the constructor, so rows appear only once
            // that list is filled.
            return lecturesList.size();
        }

        public Product getItem(Product position) {
            return position;
        }


        public long getItemId(int position) {
            // The row id is simply the position, not the lecture's id.
            return position;
        }



        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view already carries its ViewHolder in its tag, so the child lookups
            // run only when a new row is inflated.
            View vi = view;
            ViewHolder holder=null;

            try {
                if (view == null) {
                    /****** Inflate lectures_list.xml for each row ********/
                    vi = inflater.inflate(R.layout.lectures_list, null);

                    /****** View Holder Object to contain lectures_list.xml elements ******/

                    holder = new ViewHolder();
                    holder.lectureSubject = (TextView) vi.findViewById(R.id.lecture_subject);
                    holder.lectureTopic = (TextView) vi.findViewById(R.id.lecture_topics);
                    holder.lectureProf = (TextView) vi.findViewById(R.id.lecture_prof);
                    holder.lectureTime = (TextView) vi.findViewById(R.id.lecture_time);

                    /************  Keep holder on the row view ************/
                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }

                // Each row shows the subject, topics and professor of the lecture at this
                // position.
                holder.lectureSubject.setText(lecturesList.get(position).getSubject());
                holder.lectureTopic.setText(lecturesList.get(position).getTopics());
                holder.lectureProf.setText(lecturesList.get(position).getProf());
                // Date and start time are joined with a single space into one text.
                holder.lectureTime.setText(lecturesList.get(position).getDate() + " " + lecturesList.get(position).getStart_time());

            } catch (Exception e) {

            }
            return vi;
        }

        /******** View Holder Object to contain lectures_list.xml elements ************/

        public class ViewHolder {
            /**
             * Holds the row's four text views so that getView can skip the findViewById lookups on
             * reused rows.
             */
            public TextView lectureSubject;
            public TextView lectureTopic;
            public TextView lectureProf;
            public TextView lectureTime;
        }
    }

}
