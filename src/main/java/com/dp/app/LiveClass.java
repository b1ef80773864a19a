/*
 * Plays a live class stream in a VideoView and shows a loading dialog until the player is prepared
 * or reports an error. The stream URL is the default stream URL plus "live/", followed by the
 * STREAM extra and "_source". An error also shows a toast saying the class has not started and is
 * reported as handled. Touches are not consumed, and completion does nothing.
 */
package com.dp.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

public class LiveClass extends Activity implements MediaPlayer.OnCompletionListener,  MediaPlayer.OnPreparedListener,
        View.OnTouchListener, MediaPlayer.OnErrorListener  {
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_class);
        VideoView mVideoView = (VideoView) findViewById(R.id.videoView);

        // For STREAM "math101" the path becomes the base URL + "live/math101_source"; with no
        // extras it ends at "live/".
        String uriPath = getResources().getString(R.string.default_stream_url) + "live/";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String stream = extras.getString("STREAM");
            uriPath = uriPath + stream + "_source";
            Log.v("LIVE STREAM", " Stream :: "+stream);
        }

        Log.v("LIVE CLASS", " URL :: " + uriPath);

        Uri uri = Uri.parse(uriPath);
        mVideoView.setVideoURI(uri);

        mVideoView.requestFocus();

        // from MediaPlayer.OnPreparedListener
        mVideoView.setOnPreparedListener(this);

        // from View.OnTouchListener
        mVideoView.setOnTouchListener(this);

        // from MediaPlayer.OnErrorListener
        mVideoView.setOnErrorListener(this);

        mVideoView.start();

        // The dialog stays up until onPrepared or onError dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading, please wait ...");
        dialog.show();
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
        // Returning false leaves the touch unconsumed, so the VideoView's own touch handling still
        // runs.
        return false;
    }

    // from MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("VIDEO VIEW", "onError called :: " + what + " -- " + extra);
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "Class didn't started yet. Please wait till class started", Toast.LENGTH_LONG).show();
        // Returning true marks the error as handled, so the player does not go on to report
        // completion.
        return true;
    }
}
