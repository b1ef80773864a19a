package com.dp.app;

import android.content.Context;

/**
 * The object that a question's display.html page is given as "display".
 */
public class WebViewJavaScriptInterface {

    private Context context;

    public WebViewJavaScriptInterface(Context context) {
        this.context = context;
    }
}
