/*
 * Shows a tutorial layout with no title bar, which closes from its close button or when the back
 * key is released.
 */
package com.Telnorex.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.Telnorex.R;
import com.Telnorex.master.MasterApp;
import com.Telnorex.master.MyApp;

public class TutoActivity extends MasterApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_activity);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The down event is consumed, so only the release below, which calls finish, acts on back.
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
    public void onResume() {
        super.onResume();
        MyApp.getInstance(this).sendAppView();
    }
}
