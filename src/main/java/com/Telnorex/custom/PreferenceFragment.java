/*
 * Shows the preferences in a bare ListView that onCreateView makes, so onCreateView must have run
 * before addPreferencesFromResource binds to it. The hidden PreferenceManager is built once and
 * reused. Each call passes the current screen back in, so a later resource is added to the same
 * screen. findPreference searches that screen, and it needs at least one resource added first.
 */
package com.Telnorex.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * An androidx Fragment listing android.preference preferences, as the platform's PreferenceFragment
 * does. The PreferenceManager constructor, inflateFromResource and PreferenceScreen.bind it uses
 * are hidden from the SDK, so they are reached by reflection.
 */
public class PreferenceFragment extends Fragment {

    private ListView list;
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        return list;
    }

    /**
     * Adds the screen of the resource to the shown ones; values are kept in the default
     * SharedPreferences. Call it once the view is created.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            if (preferenceManager == null) {
                java.lang.reflect.Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
                constructor.setAccessible(true);
                // The activity must already be attached; the second argument goes to the hidden
                // constructor unchanged.
                preferenceManager = constructor.newInstance(getActivity(), 100);
            }
            // The screen is null on the first call, which makes a new one; on later calls the
            // existing screen is passed in and receives the new preferences.
            preferenceScreen = (PreferenceScreen) PreferenceManager.class.getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class)
                    .invoke(preferenceManager, getActivity(), preferencesResId, preferenceScreen);
            // Sets the screen's adapter and click listener on the list.
            PreferenceScreen.class.getMethod("bind", ListView.class).invoke(preferenceScreen, list);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked and surface at the first call on a platform
            // whose hidden members differ.
            throw new RuntimeException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        // Throws NullPointerException until addPreferencesFromResource has built a screen.
        return preferenceScreen.findPreference(key);
    }
}
