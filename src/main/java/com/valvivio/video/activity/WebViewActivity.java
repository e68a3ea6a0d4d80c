/*
 * Shows a web page with JavaScript on, and the toolbar takes each page's title as it arrives. The
 * address comes from the intent, and the toolbar's left button closes the screen.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.view.ToolBar;

/**
 * Loads the page named by "extra_key_url".
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        final ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        // onReceivedTitle fires as each page reports its title, so the toolbar follows navigation;
        // toolBar is final so this callback can use it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolBar.setTitle(title);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("extra_key_url"));
    }
}
