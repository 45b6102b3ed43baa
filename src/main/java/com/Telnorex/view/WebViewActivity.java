/*
 * Displays the page whose URL comes in the "url" intent extra, in a WebView with JavaScript and
 * built-in zoom enabled. The action bar is titled with the bus-plan string. A progress view shows
 * while each page loads, and the Up button or releasing back closes the activity.
 */
package com.Telnorex.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.Telnorex.R;
import com.Telnorex.master.MasterApp;
import com.Telnorex.master.MyApp;

public class WebViewActivity extends MasterApp {

    private WebView webView;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.busPlan);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initActionBar();

        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The URL is taken as given from the starting intent.
        webView.loadUrl(getIntent().getStringExtra("url"));

        // The progress view is shown when a page starts and hidden when it finishes. Since this
        // client doesn't override shouldOverrideUrlLoading, followed links also open in this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String address) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                super.onPageFinished(view, address);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back's down event is consumed; the release in onKeyUp finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp.getInstance(this).sendAppView();
    }
}
