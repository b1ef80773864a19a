/*
 * Lets a user compose and post a doubt: a title, a body written in an HTML editor page hosted in a
 * WebView, and tags picked from the locally stored tag table. onCreate loads the stored tags into
 * lookup maps and an autocomplete field. Picking a tag also adds the parent's domain, its combined
 * domain and master tag, and the parent tag, each shown as a removable chip. Submitting asks the
 * page for its HTML; receiveEditorHtml on the JavaScript bridge passes that HTML to postDoubt,
 * which checks it and POSTs everything to query.php?add. Images are chosen through the bridge,
 * captured or copied to external storage, and uploaded to upload.php, and the returned link is
 * inserted into the editor.
 */
package com.dp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dp.app.dao.DoubtPointDAO;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import doubtpoint.DaoSession;
import doubtpoint.Tag;
import doubtpoint.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Also serves as the navigation drawer's callback target. One progress dialog is shared by posting
 * and image upload.
 */
public class AskDoubt extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private WebView editorView;
    private Context context;

    /**
     * Names of every stored tag, in load order; this list backs the autocomplete adapter.
     */
    private List <String> dbTags = new ArrayList<>();
    /**
     * Tags chosen for this doubt, in the order their chips were added. Each index matches the
     * child at the same index in tags_holder, and both the remove button and the cleanup after a
     * successful post rely on this.
     */
    private List <String> doubtTags = new ArrayList<>();

    /**
     * Maps a tag name to its Tag; a later tag with the same name replaces an earlier one.
     */
    private HashMap hashTags = new HashMap();
    /**
     * Holds only top-level tags (parent 0), keyed by id, so a child's getParent() value finds its
     * parent here.
     */
    private HashMap parentTags = new HashMap();

    /**
     * Shown while posting or uploading and dismissed by whichever request finishes.
     */
    private ProgressDialog dialog;
    public DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_doubt);

        context = this;

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        drawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        dialog = new ProgressDialog(this);

        daoSession = DoubtPointDAO.setupDatabase(this);

        editorView = (WebView) findViewById(R.id.editor_view);
        // The editor page needs JavaScript, and the bridge appears to it as the global object
        // editor. Through that object the page reaches receiveEditorHtml, pickImage and makeToast.
        editorView.getSettings().setJavaScriptEnabled(true);
        editorView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "editor");
        editorView.loadUrl("file:///android_asset/editor.html");

        List<Tag> tags = daoSession.getTagDao().loadAll();
        int noOfTags = tags.size();
        if(noOfTags > 0) {
            for (Tag tag : tags) {
                dbTags.add(tag.getTag());
                if(tag.getParent()==0)    parentTags.put(tag.getId(), tag);
                hashTags.put(tag.getTag(), tag);
            }
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_dropdown_item_1line, dbTags);
        final AutoCompleteTextView tagsInput = (AutoCompleteTextView) findViewById(R.id.tags_input);
        tagsInput.setAdapter(adapter);

        tagsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the typed text so the next tag can be searched from scratch.
                tagsInput.setText("");
                String text = adapter.getItem(position).toString();
                // A tag that is already chosen is ignored, so picking it twice adds no second
                // chip.
                if(!doubtTags.contains(text)) {
                    Tag hashTag = (Tag) hashTags.get(text);

                    // For a child tag, its ancestry goes in first, each part only if absent. If
                    // the parent has domain D, master tag M and tag P, choosing child C gives
                    // chips D, D(M), P, C in that order.
                    if(hashTag.getParent()>0) {
                        Tag parentTag = (Tag) parentTags.get(hashTag.getParent());

                        if(!doubtTags.contains(parentTag.getDomain())) {
                            doubtTags.add(parentTag.getDomain());
                            addTag(parentTag.getDomain());
                        }
                        if(!doubtTags.contains(parentTag.getDomain()+"("+parentTag.getMaster_tag()+")")) {
                            doubtTags.add(parentTag.getDomain()+"("+parentTag.getMaster_tag()+")");
                            addTag(parentTag.getDomain()+"("+parentTag.getMaster_tag()+")");
                        }
                        if(!doubtTags.contains(parentTag.getTag())) {
                            doubtTags.add(parentTag.getTag());
                            addTag(parentTag.getTag());
                        }
                    }
                    doubtTags.add(text);
                    addTag(text);
                }
            }
        });
    }

    /**
     * Inflates one chip for text and appends it to tags_holder. Callers add text to doubtTags
     * before calling, so the list and the view indices stay aligned. Margins are 5 pixels on each
     * side, and the soft keyboard is hidden afterwards.
     */
    public void addTag(String text) {
        LinearLayout tagHolder = (LinearLayout) findViewById(R.id.tags_holder);
        LayoutInflater inflater = LayoutInflater.from(this);
        View tagView = inflater.inflate(R.layout.tag_view, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);
        tagView.setLayoutParams(layoutParams);

        TextView tag = (TextView) tagView.findViewById(R.id.tag);
        tag.setText(text);

        ImageButton clearTag = (ImageButton) tagView.findViewById(R.id.clear_tag);
        // The label is stored on the button so the shared click handler knows which tag to drop.
        clearTag.setTag(text);

        clearTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = v.getTag().toString();
                // The chip's position equals the tag's position in doubtTags. Example: with chips
                // A, B, C, B's button gives index 1, so view 1 and B go. The view is removed
                // first, so if that throws, both the list and the views stay as they were and the
                // error is only logged.
                int index = doubtTags.indexOf(value);
                LinearLayout tagHolder = (LinearLayout) findViewById(R.id.tags_holder);
                try {
                    tagHolder.removeViewAt(index);
                    doubtTags.remove(value);
                } catch (Exception e){
                    Log.e("Exception", "in removing tag :: " + e.getMessage() + " :: at " + index);
                }
            }
        });

        tagHolder.addView(tagView);

        Utils.hideSoftKeyboard(this);
    }

    /**
     * Only calls getEditorHtml in the page. Posting continues when the page hands its HTML to
     * receiveEditorHtml.
     */
    public void submitDoubt(View view) {
        Log.i("BTN CLICK", "Submit button clicked");
        editorView.loadUrl("javascript:getEditorHtml()");
    }

    /**
     * Runs on the UI thread. It checks title, body and tags in that order and shows a toast for
     * the first one that is empty. Only when all three are present does it POST the user id,
     * title, HTML body and the comma-joined tags.
     */
    public void postDoubt(String html) {
        Utils.hideSoftKeyboard(this);

        final EditText doubtTitle = (EditText) findViewById(R.id.doubt_title);
        String title = doubtTitle.getText().toString();
        // Example: chosen tags Physics and Optics become "Physics,Optics". With no tags chosen
        // this is an empty string, which the third check catches.
        String tags = TextUtils.join(",", doubtTags);

        if(title.equals("")){
            Toast.makeText(getApplicationContext(), "Please enter doubt title",
                    Toast.LENGTH_SHORT).show();
            // Tints the title field's background red to mark it.
            doubtTitle.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            doubtTitle.requestFocus();
        } else if(html.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter doubt explanation",
                    Toast.LENGTH_SHORT).show();
        } else if(tags.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter doubt tags",
                    Toast.LENGTH_SHORT).show();
        } else {
            Log.i("POST DOUBT", title + " :: " + html + " :: " + tags);

            // The first stored user is sent as the poster; users.get(0) needs at least one stored
            // user.
            List<User> users = daoSession.getUserDao().loadAll();
            User user = users.get(0);

            String HTTP_URL = getResources().getString(R.string.default_http_url);
            dialog.setMessage("Posting doubt, please wait ... ");
            dialog.show();

            Log.v("ASK_DOUBT", " URL :: " + HTTP_URL
                    + "query.php?add");

            Ion.with(context)
                    .load("POST", HTTP_URL+"query.php?add")
                    .setBodyParameter("user", user.getId().toString())
                    .setBodyParameter("title", title)
                    .setBodyParameter("question", html)
                    .setBodyParameter("tags", tags)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // On a request error the progress dialog is dismissed and the
                                    // title, body and tags stay as entered, so the user can retry.
                                    if(e != null) {
                                        Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                                        dialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Request failed, please try again",
                                                Toast.LENGTH_LONG).show();
                                    } else if(result != null) {
                                        Log.i("RESPONSE STRING", result);
                                        Toast.makeText(getApplicationContext(), "Doubt posted successfully",
                                                Toast.LENGTH_LONG).show();
                                        // On success the form is reset: the title is cleared, the
                                        // editor page is reloaded, one chip per chosen tag is
                                        // removed, and then the list is emptied.
                                        doubtTitle.setText("");
                                        editorView.loadUrl("file:///android_asset/editor.html");

                                        LinearLayout tagHolder = (LinearLayout) findViewById(R.id.tags_holder);

                                        // Always removes index 0 because the remaining children
                                        // shift left after each removal. doubtTags is only read
                                        // here for the log and is cleared after the loop.
                                        for(int i=0; i<doubtTags.size(); i++) {
                                            try {
                                                tagHolder.removeViewAt(0);
                                                Log.v("New doubt posted", "tag removed at " + doubtTags.get(i));
                                            } catch (Exception ex) {
                                                Log.e("NEW DOUBT EXCEPTION", ex.getLocalizedMessage()
                                                        + " :: " + tagHolder.getChildCount(), ex.getCause());
                                            }
                                        }
                                        doubtTags.clear();

                                        // If dismissing the dialog throws, the screen is closed
                                        // and Utils.menuActions is called with 2 instead.
                                        AskDoubt.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    finish();
                                                    Utils.menuActions(getApplicationContext(), daoSession, 2);
                                                }
                                            }
                                        });
                                    } else {
                                        Log.e("RESULT is NULL", "");
                                    }
                                }
                            });

        }
    }

    public class WebViewJavaScriptInterface {

        private Context context;

        /*
        * Context that loaded the editor into the WebView
        */

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }


        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
            Log.i("EDITOR", message);
        }

        // The page calls in on the bridge's thread; postDoubt touches views, so it runs on the
        // UI thread.
        @JavascriptInterface
        public void receiveEditorHtml(final String html) {
            Log.i("EDITOR HTML", html);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postDoubt(html);
                }
            });
        }

        @JavascriptInterface
        public void pickImage() {
            Log.v("PICK IMAGE", " In this method invoking picture selection");
            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(AskDoubt.this);
            builder.setTitle("Pick an image !");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if(items[item].equals("Take Photo")) {
                        // Camera writes the picture to temp.jpg on external storage
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                        // When request 0 returns, onActivityResult looks up that same temp.jpg by
                        // name.
                        startActivityForResult(intent, 0);
                    } else if(items[item].equals("Choose from Library")) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Limits the picker to images; the chooser lets the user pick which app
                        // handles the request.
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
                    } else if(items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Log.v("NAVIGATION ", "Item selected :: " + position);
        if (position != 1) {
            Utils.menuActions(getApplicationContext(), daoSession, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here with nothing done.
        if(resultCode == RESULT_OK) {
            // 0: photo taken with the camera, 1: image chosen from the library
            if(requestCode == 0) {
                // Scans the external storage root for temp.jpg, the file the camera intent was
                // told to write.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                Log.v("PICK IMAGE", "Selected pic URI :: " + f.getAbsolutePath());
                dialog.setMessage("Uploading, please wait ... ");
                dialog.show();
                // uploadFile dismisses the dialog when the upload ends.
                uploadFile(f);
                return;
            }
            if(requestCode == 1) {
                // A content URI need not be a file path, so the image is decoded from a stream and
                // written out again as a JPEG file that can be uploaded.
                Uri selectedImageUri = data.getData();
                Log.v("PICK IMAGE", "Selected pic URI :: " + selectedImageUri.getPath());
                dialog.setMessage("Uploading, please wait ... ");
                dialog.show();

                File file = null;
                try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                    Bitmap mySelectedImage = BitmapFactory.decodeStream(in);

                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/doubtpoint");
                    if(!myDir.exists()) {
                        myDir.mkdirs();
                    }
                    // n falls in 0..9999; for example, 4217 gives doubtpoint/Image-4217.jpg. An
                    // existing file with that name is deleted and replaced.
                    Random generator = new Random();
                    int n = 10000;
                    n = generator.nextInt(n);
                    String fname = "Image-" + n + ".jpg";
                    file = new File(myDir, fname);
                    if (file.exists()) {
                        file.delete();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Encodes as JPEG at quality 90. If decodeStream returned null, this call
                        // throws, and the catch below sets file to null.
                        mySelectedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        file = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An image that could not be read, decoded or copied is not uploaded.
                if (file == null) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Could not read the picked image",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                uploadFile(file);
            }
        }
    }

    private static String toJsStringLiteral(String value) {
        return new JsonPrimitive(value).toString().replace("%", "\\u0025");
    }

    /**
     * Sends the file as the multipart field file, typed image/jpeg, to upload.php, passing the
     * default_domain resource as domain. On a JSON reply it reads filelink and calls the page's
     * setImage with that link as a quoted literal. The progress dialog is dismissed whether the
     * upload fails or succeeds.
     */
    public void uploadFile(File file) {
        String HTTP_PATH = getResources().getString(R.string.default_http_url);
        Ion.with(getApplicationContext())
                .load(HTTP_PATH + "upload.php?domain=" + getResources().getString(R.string.default_domain))
                .setMultipartFile("file", "image/jpeg", file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e != null) {
                            Log.e("CALLBACK EXCEPTION", e.getMessage() + " -- " + e.getCause());
                        } else if(result != null) {
                            Log.v("FILE UPLOAD COMPLETE", result.get("filelink").getAsString());
                            editorView.loadUrl("javascript:setImage("
                                    + toJsStringLiteral(result.get("filelink").getAsString()) + ")");
                        }
                        dialog.dismiss();
                    }
                });
    }
}
