/*
 * Shows one transit map image in a zoomable WebView, picked from the launching intent. A "type"
 * extra chooses the image directly; without it, the "title" extra is compared with the plan string
 * resources. Any value that matches nothing shows the noctilien image.
 */
package com.Telnorex.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.Telnorex.R;
import com.Telnorex.master.MyApp;

public class PlanView extends Activity {

    private WebView webview;

    /**
     * Image names resolve against the assets img folder, so "map_new_bus" loads
     * img/map_new_bus.jpg.
     */
    private void loadHtmlImage(String img) {
        webview.loadDataWithBaseURL("file:///android_asset/img/", "<htm><img src='" + img + ".jpg' /></html>",
                "text/html", "utf-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.planview);
        webview = findViewById(R.id.webview);
        // Opens at 70 percent scale, with pinch and on-screen zoom enabled.
        webview.setInitialScale(70);
        webview.getSettings().setDisplayZoomControls(true);
        webview.getSettings().setBuiltInZoomControls(true);
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            if ("type_metro".equals(type)) {
                loadHtmlImage("map_new_metro");
            } else if ("type_train".equals(type)) {
                loadHtmlImage("map_new_rer");
            } else if ("type_bus".equals(type)) {
                loadHtmlImage("map_new_bus");
            } else {
                loadHtmlImage("map_new_noctilien");
            }

        } else {
            // A match needs the caller to pass exactly one of the planMetro, planTrains or planBus
            // strings.
            String title = getIntent().getStringExtra("title");
            if (getResources().getString(R.string.planMetro).equals(title)) {
                loadHtmlImage("map_new_metro");
            } else if (getResources().getString(R.string.planTrains).equals(title)) {
                loadHtmlImage("map_new_rer");
            } else if (getResources().getString(R.string.planBus).equals(title)) {
                loadHtmlImage("map_new_bus");
            } else {
                loadHtmlImage("map_new_noctilien");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Analytic
        MyApp.getInstance(this).sendAppView();
    }
}
