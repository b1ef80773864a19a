/*
 * Shows a list of Doubt objects in an ExpandableListView. Each group row shows a doubt's title and
 * tags, and its one child row shows the question in a WebView, the poster and an answers button.
 * Groups and children read the same list index, and every group has exactly one child.
 * onGroupExpanded collapses the group that was open before, tracking it in lastViewed. The answers
 * button starts DoubtActivity with the doubt's id.
 */
package com.dp.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import doubtpoint.Doubt;

import java.util.List;

public class DoubtsListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate row layouts, to build the JavaScript bridge and to start the answers screen.
     */
    private Context _context;
    /**
     * Kept so onGroupExpanded can collapse the group that was expanded before.
     */
    private ExpandableListView listView;
    /**
     * Group position indexes straight into this list, so the group count is its size.
     */
    private List<Doubt> doubtList;

    /**
     * Position of the last expanded group; -1 means none yet, so the first expansion collapses
     * nothing.
     */
    int lastViewed = -1;
    int lastChildRendered = -1;

    public DoubtsListAdapter(ExpandableListView expandableListView, Context context, List<Doubt> doubts){
        this.listView = expandableListView;
        this._context = context;
        this.doubtList = doubts;
    }

    /**
     * childPosition is ignored: the only child of group n is the same Doubt as group n.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return this.doubtList.get(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    /**
     * Both fields are overwritten on every getChildView call, and the page-finished callback and
     * the click listener read them when they run, not when they are created.
     */
    WebView questionView;
    Doubt currentDoubt;
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new list_item is inflated only when no recycled row is passed in; otherwise the
        // recycled row's widgets are reused.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);

            Log.v("getChildView -------- " , " convertView is null :: ");
        }

        currentDoubt = (Doubt) getChild(groupPosition, 0);

        questionView = (WebView) convertView.findViewById(R.id.question);

        // JavaScript is enabled and the bridge is exposed to the page as "display" before the
        // asset is loaded, so the page's script can reach it.
        if (currentDoubt.getQuestion() != null) {
            questionView.getSettings().setJavaScriptEnabled(true);
            questionView.addJavascriptInterface(new WebViewJavaScriptInterface(this._context), "display");
            questionView.loadUrl("file:///android_asset/display.html");
            // init is called only once display.html has finished loading, because its script
            // functions do not exist before that. The processed question is placed inside a
            // double-quoted string in a javascript: URL.
            questionView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    String question = Utils.processHtml(currentDoubt.getQuestion());
                    Log.v("ON PAGE LOAD :: CURRENT DOUBT", question);
                    questionView.loadUrl("javascript:init(\"" + question + "\")");
                }
            });
        }

        // WRAP_CONTENT in both directions lets the WebView size itself to the rendered question.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        questionView.setLayoutParams(layoutParams);

        TextView user = (TextView) convertView.findViewById(R.id.doubt_user);
        // A null user leaves the TextView with whatever text it already held.
        if(currentDoubt.getUser() != null){
            user.setText(currentDoubt.getUser());
        }


        Button answers = (Button) convertView.findViewById(R.id.show_answers);
        int answer_count = currentDoubt.getAnswers();
        // Only a count of exactly one gets the singular label, so 0 gives "0 Answers" and 3 gives
        // "3 Answers".
        if (answer_count == 1){
            answers.setText("1 Answer");
        }else{
            answers.setText(answer_count + " Answers");
        }

        answers.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(_context, DoubtActivity.class);
                intent.putExtra("DOUBT", currentDoubt.getId());
                _context.startActivity(intent);
            }
        });

        return convertView;
    }
    /**
     * Expanding 2 with lastViewed -1 collapses nothing and sets lastViewed to 2. Expanding 5 next
     * collapses 2 and sets it to 5. Expanding 5 again collapses nothing.
     */
    public void onGroupExpanded(int groupPosition){
        if(lastViewed != groupPosition && lastViewed > -1){
            Log.v("COLLAPSING GROUP", ""+lastViewed);
            listView.collapseGroup(lastViewed);
        }
        lastViewed = groupPosition;
        // Builds a fresh group view with a null convertView only to read its title for the log.
        // This view is not attached to the list.
        ViewGroup vg = (ViewGroup) getGroupView(groupPosition, true, null, listView);

        TextView title = (TextView) vg.findViewById(R.id.lecture_subject);
        if (title != null) {
            Log.v("onGroupExpanded -------- ", " title text :: " + title.getText());
        }
    }

    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return this.doubtList.get(groupPosition);
    }

    public int getGroupCount() {
        return this.doubtList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A null title or null tags set empty text, so a recycled row never keeps a previous doubt's
     * text.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Doubt currentDoubt = (Doubt) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView doubtTitle = (TextView) convertView.findViewById(R.id.lecture_subject);
        doubtTitle.setTypeface(null, Typeface.BOLD);
        if(currentDoubt.getTitle() != null){
            doubtTitle.setText(currentDoubt.getTitle());
        }else{
            doubtTitle.setText("");
        }

        TextView doubtTags = (TextView) convertView.findViewById(R.id.lecture_topics);
        if(currentDoubt.getTags() != null){
            String tags = currentDoubt.getTags();
            // Drops the first and last characters, so "[math, algebra]" becomes "math, algebra".
            tags = tags.substring(1, tags.length() - 1);
            doubtTags.setText(tags);
        }else{
            doubtTags.setText("");
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets child rows receive selection and clicks.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
