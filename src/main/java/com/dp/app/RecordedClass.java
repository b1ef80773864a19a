/*
 * Plays a recorded class video from the stream server in a VideoView with standard media controls.
 * onCreate builds the URL, registers this activity as the prepared, touch, error and completion
 * listener, starts playback and shows a loading dialog. onPrepared or onError later dismisses that
 * dialog.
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
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class RecordedClass extends Activity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        View.OnTouchListener,
        MediaPlayer.OnErrorListener{

    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_class);

        VideoView mVideoView = (VideoView)findViewById(R.id.videoView);

        // Every VOD path starts with the default_stream_url resource followed by "vod/_definst_/".
        String uriPath = getResources().getString(R.string.default_stream_url) + "vod/_definst_/";

        // The VOD extra is appended to the stream base of default_stream_url to form the full URL.
        // Without extras, only the base is played.
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            String vod = extras.getString("VOD");
            uriPath += vod;
            Log.v("VOD EXTRA"," VOD :: " +vod);
        }

        Log.v("RECORDED VIDEO"," URL :: " +uriPath);
        Uri uri = Uri.parse(uriPath);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnTouchListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        // start only requests playback; the video begins once the player is prepared, and the
        // dialog shown next stays up until then.
        mVideoView.start();

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading, please wait ...");
        dialog.show();


    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(getApplicationContext(), "Video playback is completed. You can go back.",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        Log.v("VIDEO VIEW","Play started :: onPrepared called");
        dialog.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Log.v("VIDEO VIEW","Touched :: onTouch called");
        // Returning false leaves the touch unconsumed, so the view's own handling, such as showing
        // the media controller, still happens.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

       Log.v("VIDEO VIEW","onError called :: " +what + " -- " + extra);

        dialog.dismiss();

        Toast.makeText(getApplicationContext(), "Some issue with Recorded class. Please report to Admin",
                Toast.LENGTH_LONG).show();

        // Returning true marks the error as handled, so VideoView shows no default error dialog
        // and does not call onCompletion.
        return true;
    }
}
