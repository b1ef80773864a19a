/*
 * Shows the question of a doubt already stored in the local database, loaded by the DOUBT extra,
 * inside a WebView page. display.html loads first. Only when it has finished is its init function
 * called with the question, escaped by Utils.processHtml into a JavaScript string body.
 */
package com.dp.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dp.app.dao.DoubtPointDAO;

import doubtpoint.Doubt;

/**
 * DoubtActivity's Question tab: the stored doubt's question, shown through display.html.
 */
public class DoubtQuestion extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_question);

        final Doubt doubt = DoubtPointDAO.setupDatabase(this).getDoubtDao()
                .load(getIntent().getIntExtra("DOUBT", 0));

        WebView questionView = (WebView) findViewById(R.id.question);
        questionView.getSettings().setJavaScriptEnabled(true);
        questionView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "display");
        questionView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The question is handed over from onPageFinished so that init is called on a
                // loaded page.
                view.loadUrl("javascript:init(\"" + Utils.processHtml(doubt.getQuestion()) + "\")");
            }
        });
        questionView.loadUrl("file:///android_asset/display.html");
    }
}
