/*
 * Shows the stored user's profile and lets them pick an exam domain and, for GATE, a master tag.
 * It also links to their doubts, answers, followed doubts and logout. onCreate fills both spinners
 * and attaches their listeners first, then opens the database and loads the first User; with none
 * stored it sends the user to LoginActivity and finishes. The two spinner listeners share the user
 * and daoSession fields and write each change back through the User DAO's update. When a user
 * exists, the saved domain and tag are mapped back to spinner positions, and three buttons start
 * Doubts with a marker extra and the user id.
 */
package com.dp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dp.app.dao.DoubtPointDAO;
import com.koushikdutta.ion.Ion;

import doubtpoint.DaoSession;
import doubtpoint.User;

import java.util.List;

public class ProfileActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * The activity itself, kept so the inner listeners can build toasts and intents.
     */
    private Context context;
    /**
     * The first stored User, or null when none is stored; the spinner listeners check it before
     * doing anything.
     */
    private User user;
    private DaoSession daoSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = this;

        NavigationDrawerFragment navDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        navDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));

        // Positions from this array are used below as plain numbers: 0 means nothing chosen, 1 is
        // GATE and 2 is JEE, so the order must not change.
        String domains[] = {"Select","GATE","JEE"};

        Spinner domainSpinner = (Spinner)findViewById(R.id.domain);
        final Spinner mtagSpinner = (Spinner)findViewById(R.id.master_tag);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.dropdown_item,domains);
        domainSpinner.setAdapter(adapter);

        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Without a stored user there is nothing to update, so the listener returns.
                if(user == null) return;
                if(position > 0 ) {

                    // Picking GATE while the tag spinner shows "CS" saves domain GATE with tag CS
                    // and toasts "Updated domain GATE :: CS".
                    if(position == 1) {
                        /* For GATE enabling Master Tag spinner */
                        mtagSpinner.setVisibility(View.VISIBLE);

                        user.setDomain("GATE");

                        // When the tag spinner still shows "Select", the stored tag is left as it
                        // was.
                        if(!mtagSpinner.getSelectedItem().toString().equals("Select"))
                            user.setMaster_tag(mtagSpinner.getSelectedItem().toString());
                    }
                    else if(position ==2) {
                        user.setDomain("JEE");
                        // JEE has no master tag, so the tag is cleared and the tag spinner is
                        // hidden.
                        user.setMaster_tag(null);

                        mtagSpinner.setVisibility(View.INVISIBLE);
                    }

                    String userDomain = "Updated domain " + user.getDomain();

                    if(user.getMaster_tag()!=null)
                        userDomain+= " :: " + user.getMaster_tag();

                    Toast.makeText(context,userDomain,Toast.LENGTH_SHORT).show();

                }
                else {
                    // Position 0 ("Select") clears both domain and tag and hides the tag spinner,
                    // with no toast.
                    mtagSpinner.setVisibility(View.INVISIBLE);
                    user.setDomain(null);
                    user.setMaster_tag(null);
                }

                // Runs for every position, so each selection, including ones set while restoring
                // the profile, is written to the database.
                daoSession.getUserDao().update(user);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The index order must match the setSelection numbers used when restoring the saved tag
        // below, from EC at 1 through MT at 7.
        String master_tags[] = {"Select","EC","CS","EE","ME","CH","CE","MT"};

        ArrayAdapter<String> mtagAdapter = new ArrayAdapter<String>(this,R.layout.dropdown_item,master_tags);
        mtagSpinner.setAdapter(mtagAdapter);

        mtagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(user!=null) {

                    // Picking a real tag saves it and toasts the domain together with the tag;
                    // going back to "Select" clears the tag and saves that.
                    if(position>0) {
                        user.setMaster_tag(mtagSpinner.getSelectedItem().toString());
                        daoSession.getUserDao().update(user);

                        String userDomain = "Updated domain " + user.getDomain();

                        if(user.getMaster_tag()!=null)
                            userDomain+= " :: " + user.getMaster_tag();
                        Toast.makeText(context,userDomain,Toast.LENGTH_SHORT).show();

                    }
                    else {
                        user.setMaster_tag(null);
                        daoSession.getUserDao().update(user);
                    }

                }



            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The database is opened only after the listeners are attached; the listeners use
        // daoSession only when user is non-null, and user is set below from this same session.
        daoSession = DoubtPointDAO.setupDatabase(this);
        List<User> users = daoSession.getUserDao().loadAll();

        if(users.size() > 0 ) {
            // Only the first stored User is shown.
            user = users.get(0);
            Log.v("User Activity", "User :: " + user.getName() + " :: " + user.getPic());

            /* Fill Profile Values */
            TextView nameView = (TextView)findViewById(R.id.name);
            nameView.setText(user.getName());


            TextView emailView = (TextView)findViewById(R.id.tv_email);
            emailView.setText(user.getEmail());

            ImageView profilePic = (ImageView) findViewById(R.id.pic);
            // Ion loads the picture from the stored pic value asynchronously and sets it on the
            // image view when it arrives.
            Ion.with(this)
                    .load(user.getPic())
                    .withBitmap()
                    .intoImageView(profilePic);

            String userDomain = user.getDomain();
            String mTag = user.getMaster_tag();

            Log.v("PROFILE ACTIVITY","User domain :: " + userDomain + " MTAG :: " +mTag);

            // A null or unknown domain leaves the domain spinner on "Select"; the setSelection
            // calls here make the listeners above run and save the same values again.
            if(userDomain!=null) {
                if(userDomain.equals("JEE")) {
                    domainSpinner.setSelection(2);
                    mtagSpinner.setVisibility(View.INVISIBLE);
                }
                else if(userDomain.equals("GATE")) {
                    domainSpinner.setSelection(1);
                    mtagSpinner.setVisibility(View.VISIBLE);

                    if(mTag!=null) {

                        // A tag not in this chain leaves the tag spinner on "Select".
                        if(mTag.equals("EC"))
                            mtagSpinner.setSelection(1);
                        else if(mTag.equals("CS"))
                            mtagSpinner.setSelection(2);
                        else if(mTag.equals("EE"))
                            mtagSpinner.setSelection(3);
                        else if(mTag.equals("ME"))
                            mtagSpinner.setSelection(4);
                        else if(mTag.equals("CH"))
                            mtagSpinner.setSelection(5);
                        else if(mTag.equals("CE"))
                            mtagSpinner.setSelection(6);
                        else if(mTag.equals("MT"))
                            mtagSpinner.setSelection(7);
                    }
                }

            }




            Button doubts = (Button)findViewById(R.id.doubts);
            // The counts are read from the stored user and fixed into the button labels when the
            // screen is created.
            doubts.setText("My Doubts ("+user.getDoubts()+")");

            doubts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent myDoubtsActivity = new Intent();
                    myDoubtsActivity.setClass(context, Doubts.class);
                    // Doubts gets a marker extra whose key and value are the same string, plus the
                    // user id under "UID"; the other two buttons differ only in the marker.
                    myDoubtsActivity.putExtra("MY_DOUBTS", "MY_DOUBTS");
                    myDoubtsActivity.putExtra("UID", user.getId());
                    startActivity(myDoubtsActivity);
                }
            });

            Button answers = (Button)findViewById(R.id.answered);
            answers.setText("My Answers ("+user.getAnswers()+")");
            answers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent myAnswersActivity = new Intent();
                    myAnswersActivity.setClass(context, Doubts.class);
                    myAnswersActivity.putExtra("MY_ANSWERS", "MY_ANSWERS");
                    myAnswersActivity.putExtra("UID", user.getId());
                    startActivity(myAnswersActivity);
                }
            });

            Button following = (Button)findViewById(R.id.following);
            following.setText("Following Doubts ("+user.getFollowing()+")");
            following.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent myFollowingActivity = new Intent();
                    myFollowingActivity.setClass(context, Doubts.class);
                    myFollowingActivity.putExtra("MY_FOLLOWING", "MY_FOLLOWING");
                    myFollowingActivity.putExtra("UID", user.getId());
                    startActivity(myFollowingActivity);
                }
            });

            Button logout = (Button)findViewById(R.id.logout);
            logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After Utils.logout the Home screen is started, but this activity is not
                    // finished.
                    Utils.logout(daoSession);

                    Toast.makeText(context,"User logged out successfully",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ProfileActivity.this,Home.class);
                    startActivity(intent);
                }
            });

        }
        else {

            // Marks the request with FROM set to PROFILE, and this activity finishes right after
            // starting LoginActivity.
            Intent loginActivity = new Intent();
            loginActivity.setClass(this,LoginActivity.class);
            loginActivity.putExtra("FROM","PROFILE");
            startActivity(loginActivity);

            finish();
        }

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        Log.v("NAVIGATION ", "Item selected :: " +position);

        // Every drawer position except 8 goes to Utils.menuActions; position 8 does nothing here.
        if(position!=8) {
            Utils.menuActions(getApplicationContext(), daoSession, position);
        }

    }



}
