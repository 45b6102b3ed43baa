/*
 * Loads the preference screen and wires three entries to AccountActivity: one with a "save" flag,
 * one with a "restore" flag, and one with neither. When Google Play services are reported missing,
 * the whole account category is removed. The keys looked up here must exist in the preferences
 * resource, or findPreference returns null and setting the listener fails.
 */
package com.Telnorex.view;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.Telnorex.R;
import com.Telnorex.custom.PreferenceFragment;
import com.Telnorex.master.Application;

public class PreferencesMasterFragment extends PreferenceFragment {

    /**
     * Only delegates; the view comes from the base PreferenceFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);

        findPreference("sauvegarder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled, so the preference takes no further
                // default action.
                startActivity(new Intent(getActivity(), AccountActivity.class).putExtra("save", true));
                return true;
            }
        });

        findPreference("restaurer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), AccountActivity.class).putExtra("restore", true));
                return true;
            }
        });

        findPreference("compte").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), AccountActivity.class));
                return true;
            }
        });

        // The category has to be removed through the PreferenceScreen that contains it.
        if (Application.Companion.isGooglePlayServicesMissing())
            ((PreferenceScreen) findPreference("preferencesScreen")).removePreference(findPreference("accountCategory"));
    }
}
