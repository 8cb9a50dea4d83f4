/*
 * Opens a fixed web page in a JavaScript-enabled WebView and passes the username saved in
 * preferences as the "u" query parameter.
 */
package com.obladex.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.App.G;
import com.obladex.R;

public class Webview_hoghogh extends AppCompatActivity {
    public WebView mWebView;
    String username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_hoghogh);

        mWebView = findViewById(R.id.activity_main_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        username = G.preferences.getString("username", null);
        // A missing username is concatenated as the text "null".
        mWebView.loadUrl("https://insurance-portal.example/excel/hoghogh.php?u="+username);


    }

}
