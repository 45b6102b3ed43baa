/*
 * Hosts the preferences fragment under an action bar titled with the preferences string. Leaving
 * through finish() tags a user property via MyApp and sends a local "horairesScreenSensor"
 * broadcast before closing.
 */
package com.Telnorex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Telnorex.R;
import com.Telnorex.master.MasterApp;
import com.Telnorex.master.MyApp;

public class PreferencesActivity extends MasterApp {

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.optionPrefs);
    }

    @Override
    public void finish() {
        // Both calls run before super.finish, so every exit through finish, including the Up
        // button, tags the property and sends the broadcast.
        MyApp.getInstance(this).tagUserProperty(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("horairesScreenSensor"));
        super.finish();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conteneur_layout);

        // replace keeps a single preferences fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameConteneur, new PreferencesMasterFragment(), "Préférences").commit();
        initActionBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	// Consuming the back key's down event keeps it from reaching the default key handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		return true;
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	finish();
            return true;
        } 

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {    	
    	super.onResume();
    	MyApp.getInstance(this).sendAppView();
    }    
}
