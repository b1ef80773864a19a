/*
 * Hosts either a live class video or a class chat in one container, switching between two
 * fragments from action bar items. State the fragments need sits in static fields: the activity
 * context, the last inflated class and chat views, and the loading dialog. ClassFragment builds
 * the stream URL from the default stream URL, "live/" and the STREAM extra plus "_source". It
 * registers the hosting activity as the player's prepared, touch and error listener. The
 * activity's onPrepared and onError dismiss the dialog that ClassFragment created.
 */
package com.dp.app;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.VideoView;

public class LiveClassChat extends ActionBarActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
                    View.OnTouchListener, MediaPlayer.OnErrorListener {

    /**
     * Set in onCreate before any fragment is added, because ClassFragment builds its
     * ProgressDialog with it.
     */
    private static Context context;
    private static View classView;
    private static View chatView;
    /**
     * Static so ClassFragment can create it and the activity's player callbacks can dismiss it;
     * each new ClassFragment view replaces it.
     */
    private static ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_chat);

        context = this;

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new ClassFragment())
                    .commit();
        }
    }

    // from MediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.v("VIDEO VIEW", "Play started :: onPrepared called");
        dialog.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the video view's own touch handling
        // still runs.
        return false;
    }

    // from MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("VIDEO VIEW", "onError called :: " + what + " -- " + extra);
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "Class didn't started yet. Please wait till class started", Toast.LENGTH_LONG).show();
        // Returning true marks the player error as handled after the dialog is dismissed and the
        // toast is shown.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_live_class_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; anything not handled goes to the superclass.
        boolean showFragment = false;
        // The video and chat items each replace the container's fragment with a new instance under
        // the tag "fragment", and full screen only shows a toast. Each of the three returns true,
        // and any other item goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_video) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            ft.replace(R.id.container, new ClassFragment(), "fragment");
            ft.commit();

            showFragment = true;
        } else if (id == R.id.action_full_screen) {
            Toast.makeText(getApplicationContext(), "full screen", Toast.LENGTH_SHORT).show();

            showFragment = true;
        } else if (id == R.id.action_chat) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            ft.replace(R.id.container, new ChatFragment(), "fragment");
            ft.commit();

            showFragment = true;
        }

        return showFragment ? showFragment : super.onOptionsItemSelected(item);
    }

    /**
     * Fragment showing the class chat.
     */
    public static class ChatFragment extends Fragment {

        public ChatFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The inflated chat layout is also kept in the static chatView.
            chatView = inflater.inflate(R.layout.fragment_live_class_chat, container, false);

            return chatView;
        }
    }

    /**
     * Fragment playing the live class stream.
     */
    public static class ClassFragment extends Fragment {

        public ClassFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            classView = inflater.inflate(R.layout.fragment_live_class, container, false);

            String uriPath = getResources().getString(R.string.default_stream_url) + "live/";

            // STREAM is read from the hosting activity's intent: "math101" gives the base URL +
            // "live/math101_source", and with no extras the URL ends at "live/".
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                String stream = extras.getString("STREAM");
                uriPath = uriPath + stream + "_source";
                Log.v("LIVE STREAM", " Stream :: "+stream);
            }

            Log.v("LIVE CLASS", " URL :: " + uriPath);
            VideoView mVideoView = (VideoView) classView.findViewById(R.id.class_video);
            Uri uri = Uri.parse(uriPath);
            mVideoView.setVideoURI(uri);

            mVideoView.requestFocus();

            // The cast requires this fragment to be hosted by LiveClassChat, which receives the
            // player's prepared, touch and error callbacks.
            LiveClassChat player = (LiveClassChat) getActivity();
            mVideoView.setOnPreparedListener(player);
            mVideoView.setOnTouchListener(player);
            mVideoView.setOnErrorListener(player);

            mVideoView.start();

            // Uses the static context set in the activity's onCreate, and replaces whatever dialog
            // an earlier ClassFragment created.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading, please wait ...");
            dialog.show();

            return classView;
        }
    }
}
