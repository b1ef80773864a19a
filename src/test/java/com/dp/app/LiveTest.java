/*
 * Covers the live class screens. These are the dashboard's login gate and the TV login that stores
 * a Live row, the lecture list that opens a stream, the recorded class list and player, and the
 * chat screen whose menu swaps the video and chat fragments. LECTURE holds the JSON fields shared
 * by one lecture, and each test appends a stream or video field. Video views are inspected through
 * ShadowVideoView, and their prepare and error listeners are fired by hand because Robolectric
 * plays no media.
 */
package com.dp.app;

import static com.dp.app.Backend.db;
import static com.dp.app.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import doubtpoint.Live;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Common lecture fields without braces, so a test can add stream or video and wrap the result
     * as an object.
     */
    private static final String LECTURE = "\"id\":1,\"subject\":\"Algorithms\",\"prof\":\"Iyer\",\"topics\":\"Greedy\",\"date\":\"2026-12-18\",\"start_time\":\"10:00\"";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void dashboardSendsToLoginWhichOpensTheDashboard() {
        // With no stored Live row, create alone is enough for the dashboard to finish and start
        // TVLogin.
        LiveDashboard dashboard = Robolectric.buildActivity(LiveDashboard.class).create().get();
        assertTrue(dashboard.isFinishing());
        assertEquals(TVLogin.class.getName(), next().getComponent().getClassName());

        TVLogin login = Robolectric.buildActivity(TVLogin.class).setup().get();
        Backend.clickText(login, "Login");
        // Empty fields are refused locally with a toast.
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.account)).setText("student1");
        ((EditText) login.findViewById(R.id.password)).setText("live123");
        // An error field in the reply becomes the toast text, and no Live row is stored.
        Backend.reply("live/login.php", "{\"error\":\"Wrong username or password\"}");
        Backend.clickText(login, "Login");
        Backend.waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db().getLiveDao().count());

        Backend.reply("live/login.php", "{\"id\":1,\"name\":\"Asha\"}");
        Backend.clickText(login, "Login");
        // The login POST sends username and password as form fields.
        assertEquals("POST live/login.php username=student1&password=live123", Backend.request("POST live/login.php"));
        // Success stores the returned id and name as a Live row, finishes the login screen and
        // starts the dashboard.
        Backend.waitFor(login::isFinishing);
        assertEquals("Asha", db().getLiveDao().load(1L).getName());
        assertEquals(LiveDashboard.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void dashboardListsLecturesThatOpenTheirStream() {
        // A stored Live row with id 1 keeps the dashboard open and supplies user=1 to the lecture
        // request.
        db().getLiveDao().insert(new Live(1L, "Asha"));
        // No reply exists yet, so this first dashboard fails with the toast. The second one, built
        // after the reply, lists the lecture.
        Robolectric.buildActivity(LiveDashboard.class).setup();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        Backend.reply("live/schedules.php?lectures&user=1", "[{" + LECTURE + ",\"stream\":\"algo101\"}]");
        LiveDashboard dashboard = Robolectric.buildActivity(LiveDashboard.class).setup().get();
        ListView lectures = (ListView) dashboard.findViewById(R.id.lectures_list);
        Backend.waitFor(() -> lectures.getAdapter() != null);
        lectures.performItemClick(null, 0, 0);
        Intent lecture = next();
        // Clicking a lecture passes its stream name as the STREAM extra.
        assertEquals("algo101", lecture.getStringExtra("STREAM"));

        LiveClass live = Robolectric.buildActivity(LiveClass.class, lecture).setup().get();
        ShadowVideoView video = shadowOf((VideoView) live.findViewById(R.id.videoView));
        // The live player builds its URI from the stream name plus a _source suffix under the live
        // path.
        assertEquals("rtsp://127.0.0.1:1935/live/algo101_source", video.getVideoURIString());
        // An error before the class starts closes the loading dialog and shows a wait message.
        video.getOnErrorListener().onError(null, 1, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Class didn't started yet. Please wait till class started", ShadowToast.getTextOfLatestToast());

        // An empty schedule shows the message view, and the Recorded Classes button still opens
        // the history list.
        Backend.reply("live/schedules.php?lectures&user=1", "[]");
        LiveDashboard empty = Robolectric.buildActivity(LiveDashboard.class).setup().get();
        Backend.waitFor(() -> empty.findViewById(R.id.live_dashboard_msg).getVisibility() == View.VISIBLE);
        Backend.clickText(empty, "Recorded Classes");
        assertEquals(RecordedClasses.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void recordedClassesPlayTheirVideo() {
        db().getLiveDao().insert(new Live(1L, "Asha"));
        Robolectric.buildActivity(RecordedClasses.class).setup();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        // The history reply wraps lectures in an items object, unlike the bare array of the live
        // schedule.
        Backend.reply("live/schedules.php?history", "{\"items\":[{" + LECTURE + ",\"video\":\"mp4:a.mp4\"}]}");
        RecordedClasses recorded = Robolectric.buildActivity(RecordedClasses.class).setup().get();
        ListView lectures = (ListView) recorded.findViewById(R.id.lectures_list);
        Backend.waitFor(() -> lectures.getAdapter() != null);
        lectures.performItemClick(null, 0, 0);

        Activity player = Robolectric.buildActivity(RecordedClass.class, next()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // Recorded URIs use the vod path with the video field appended unchanged.
        assertEquals("rtsp://127.0.0.1:1935/vod/_definst_/mp4:a.mp4", video.getVideoURIString());
        video.getOnErrorListener().onError(null, 1, 0);
        // A playback error on a recording shows a report message as a toast.
        assertEquals("Some issue with Recorded class. Please report to Admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classChatPlaysTheStreamAndItsMenuSwapsPanes() {
        LiveClassChat chat = Robolectric.buildActivity(LiveClassChat.class,
                new Intent().putExtra("STREAM", "algo101")).setup().get();
        ShadowVideoView video = shadowOf((VideoView) chat.findViewById(R.id.class_video));
        assertEquals("rtsp://127.0.0.1:1935/live/algo101_source", video.getVideoURIString());
        // Firing onPrepared by hand dismisses the loading dialog.
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(chat).clickMenuItem(R.id.action_chat);
        // Fragment transactions commit later, so pending ones are run before the container is
        // checked.
        chat.getFragmentManager().executePendingTransactions();
        assertTrue(chat.getFragmentManager().findFragmentById(R.id.container) instanceof LiveClassChat.ChatFragment);
        shadowOf(chat).clickMenuItem(R.id.action_video);
        chat.getFragmentManager().executePendingTransactions();
        assertTrue(chat.getFragmentManager().findFragmentById(R.id.container) instanceof LiveClassChat.ClassFragment);
    }
}
