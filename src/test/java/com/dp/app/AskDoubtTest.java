package com.dp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import doubtpoint.Tag;

@RunWith(RobolectricTestRunner.class)
public class AskDoubtTest {

    private AskDoubt activity;
    private WebView editor;
    private AskDoubt.WebViewJavaScriptInterface page;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.storeUser();
        // Arguments are id, tag, domain, master_tag, parent, queries, rank; Sorting's parent 1
        // points at Algorithms.
        Backend.db().getTagDao().insert(new Tag(1, "Algorithms", "GATE", "CS", 0, 0, 1));
        Backend.db().getTagDao().insert(new Tag(2, "Sorting", "GATE", "CS", 1, 0, 2));
        activity = Robolectric.buildActivity(AskDoubt.class).setup().get();
        editor = (WebView) activity.findViewById(R.id.editor_view);
        // The tests drive the screen through this interface in place of the page's script.
        page = (AskDoubt.WebViewJavaScriptInterface) shadowOf(editor).getJavascriptInterface("editor");
    }

    /**
     * Reads the shown chips in order as one string, e.g. "GATE;Algorithms;" for two chips.
     */
    private String chips() {
        LinearLayout holder = (LinearLayout) activity.findViewById(R.id.tags_holder);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < holder.getChildCount(); i++) {
            text.append(((TextView) holder.getChildAt(i).findViewById(R.id.tag)).getText()).append(";");
        }
        return text.toString();
    }

    @Test
    public void pickedTagsBringTheirChainAndPostingChecksEachField() throws Exception {
        AdapterView.OnItemClickListener pick =
                ((AutoCompleteTextView) activity.findViewById(R.id.tags_input)).getOnItemClickListener();
        // Item 1 alone brings GATE, GATE(CS), Algorithms and Sorting, as the later post shows.
        // Picking item 0 after it adds no duplicate chip.
        pick.onItemClick(null, null, 1, 0);
        pick.onItemClick(null, null, 0, 0);
        assertEquals("GATE;GATE(CS);Algorithms;Sorting;", chips());
        LinearLayout holder = (LinearLayout) activity.findViewById(R.id.tags_holder);
        // Clearing the second chip, GATE(CS), removes only that chip.
        holder.getChildAt(1).findViewById(R.id.clear_tag).performClick();
        assertEquals("GATE;Algorithms;Sorting;", chips());

        Backend.clickText(activity, "Submit");
        // Submit does not post by itself; it asks the page for its HTML, which the test then
        // delivers through page.
        assertEquals("javascript:getEditorHtml()", shadowOf(editor).getLastLoadedUrl());
        // The HTML arrives from another thread, so the missing-title toast is awaited while the
        // main looper runs instead of being asserted at once.
        Thread bridge = new Thread(() -> page.receiveEditorHtml("<p>Why?</p>"));
        bridge.start();
        bridge.join();
        Backend.waitFor(() -> "Please enter doubt title".equals(ShadowToast.getTextOfLatestToast()));
        EditText title = (EditText) activity.findViewById(R.id.doubt_title);
        title.setText("Quicksort");
        // Called on the test thread, the toast can be checked without waiting.
        page.receiveEditorHtml("");
        assertEquals("Please enter doubt explanation", ShadowToast.getTextOfLatestToast());
        while (holder.getChildCount() > 0) {
            holder.getChildAt(0).findViewById(R.id.clear_tag).performClick();
        }
        page.receiveEditorHtml("<p>Why?</p>");
        assertEquals("Please enter doubt tags", ShadowToast.getTextOfLatestToast());
        // None of the three refused submits reached the server.
        assertTrue(Backend.requests.isEmpty());

        pick.onItemClick(null, null, 1, 0);
        page.receiveEditorHtml("<p>Why?</p>");
        // No reply is set yet, so Backend cuts the response short and the request fails; the
        // progress dialog must still end up closed.
        Backend.waitFor(() -> "Request failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Replying 35 to query.php?add lets the next submit succeed; the recorded body shows the
        // user id, title, HTML and comma-joined chip chain.
        Backend.reply("query.php?add", "35");
        page.receiveEditorHtml("<p>Why?</p>");
        assertEquals("POST query.php?add user=1&title=Quicksort&question=<p>Why?</p>&tags=GATE,GATE(CS),Algorithms,Sorting",
                Backend.request("POST query.php?add"));
        // After success the screen clears the chips and the title and reloads editor.html.
        Backend.waitFor(() -> chips().isEmpty());
        assertEquals("", title.getText().toString());
        assertEquals("file:///android_asset/editor.html", shadowOf(editor).getLastLoadedUrl());
        assertEquals("Doubt posted successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the picker dialog and chooses item. It then checks that the started activity used item
     * as its request code and returns data to the screen as an OK result.
     */
    private void pickImage(int item, Intent data) {
        page.pickImage();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(item, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void cameraAndLibraryImagesAreUploadedIntoTheEditor() throws Exception {
        // The filelink in this reply is the value setImage is expected to receive.
        Backend.reply("upload.php", "{\"filelink\":\"http://127.0.0.1:8088/uploads/a.jpg\"}");
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        new FileOutputStream(new File(storage, "temp.jpg")).close();
        pickImage(0, null);
        assertTrue(Backend.request("POST upload.php?domain=127.0.0.1:8088").contains("filename=\"temp.jpg\""));
        Backend.waitFor(() -> shadowOf(editor).getLastLoadedUrl().startsWith("javascript:setImage"));
        assertEquals("javascript:setImage(\"http://127.0.0.1:8088/uploads/a.jpg\")", shadowOf(editor).getLastLoadedUrl());

        // A library result pointing at a missing file ends in a toast and a closed dialog.
        pickImage(1, new Intent().setData(Uri.fromFile(new File(storage, "missing.png"))));
        assertEquals("Could not read the picked image", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the log makes the next match come only from the PNG upload.
        Backend.requests.clear();
        File png = new File(storage, "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickImage(1, new Intent().setData(Uri.fromFile(png)));
        // A readable library image is posted as Image-<digits>.jpg, whatever its own file name.
        assertTrue(Backend.request("POST upload.php").matches("(?s).*filename=\"Image-\\d+\\.jpg\".*"));
    }
}
