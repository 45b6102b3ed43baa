/*
 * Shows four transit map choices. Tapping one waits 250 ms, then swaps the text panel for a
 * WebView holding a bundled JPEG map, and disables only the tapped button. Long-pressing a choice
 * pins a home-screen shortcut that opens MainActivity. The filter bar's visibility is set both by
 * orientation (changeConfig) and by hide/show broadcasts, caught by a receiver that lives from
 * onCreateView to onDestroyView. The button and WebView fields and mContext are filled in
 * onViewCreated, so the click handlers and the shortcut code rely on that having run first.
 */
package com.Telnorex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.Telnorex.R;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;

public class PlansActivity extends Fragment {
	private View rootView;
	private View buttonMetro;
	private View buttonTrains;
	private View buttonBus;
	private View buttonNoctilien;
	/**
	 * Set to the host activity in onViewCreated. It is the context for the shortcut icons, the
	 * toast and the legacy shortcut broadcast.
	 */
	private Context mContext;
	private WebView webview;


	/**
	 * Hides the filter bar only when the device is landscape and a map is showing (the text layout
	 * is GONE); every other case makes it visible. Example: a map loaded in portrait gives
	 * VISIBLE, and rotating to landscape with that map gives GONE.
	 */
	private void changeConfig(int orientation) {
		if (getView() == null)
			return;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE && rootView.findViewById(R.id.layoutText).getVisibility() == View.GONE)
			getView().findViewById(R.id.layoutfiltremain).setVisibility(View.GONE);
		else
			getView().findViewById(R.id.layoutfiltremain).setVisibility(View.VISIBLE);
	}

	/**
	 * Registered in onCreateView for the two actions in its filter. It sets the filter bar
	 * straight to GONE or VISIBLE without looking at orientation, so a later changeConfig call can
	 * override it.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hideTabTelnoRex"))
				rootView.findViewById(R.id.layoutfiltremain).setVisibility(View.GONE);
			else if (intent.getAction().equals("showTabTelnoRex"))
				rootView.findViewById(R.id.layoutfiltremain).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Wraps the name in a minimal HTML img tag resolved against the asset img folder. For example,
	 * "map_new_bus" loads assets/img/map_new_bus.jpg, which then gets the WebView's zoom controls.
	 */
	private void loadHtmlImage(String img) {
		webview.loadDataWithBaseURL("file:///android_asset/img/", "<htm><img src='" + img + ".jpg' /></html>", "text/html", "utf-8", null);
	}

	/**
	 * Shared by all four buttons. Each button must be a ViewGroup whose first child is a TextView;
	 * that label becomes the shortcut name, which creerRaccourci matches against the plan strings.
	 * Returning true consumes the press so the click handler doesn't also fire.
	 */
	private final View.OnLongClickListener onlongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			String nom = ((TextView)((ViewGroup)view).getChildAt(0)).getText().toString();
			creerRaccourci(nom);
			return true;
		}
	};

	private final View.OnClickListener onClickMetroButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The map switch runs 250 ms later on a Handler bound to the calling (UI) thread. The
			// getView check drops the work if the view was destroyed during that gap.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getView() == null)
						return;

					webview.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.layoutText).setVisibility(View.GONE);
					// Run after hiding the text layout so that, in landscape, the filter bar now
					// hides as well.
					changeConfig(getResources().getConfiguration().orientation);
					loadHtmlImage("map_new_metro");
					// Enabling three buttons and disabling the tapped one keeps exactly one button
					// disabled, marking the map on screen.
					buttonBus.setEnabled(true);
					buttonMetro.setEnabled(false);
					buttonTrains.setEnabled(true);
					buttonNoctilien.setEnabled(true);
					MyApp.getInstance(getContext()).sendAppView();
				}
			}, 250);
		}
	};

	private final View.OnClickListener onClickTrainButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same sequence as the metro handler, loading the train map and disabling the train
			// button.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getView() == null)
						return;

					webview.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.layoutText).setVisibility(View.GONE);
					changeConfig(getResources().getConfiguration().orientation);
					loadHtmlImage("map_new_rer");
					buttonMetro.setEnabled(true);
					buttonTrains.setEnabled(false);
					buttonBus.setEnabled(true);
					buttonNoctilien.setEnabled(true);
					MyApp.getInstance(getContext()).sendAppView();
				}
			}, 250);
		}
	};

	private final View.OnClickListener onClickBusButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same sequence as the metro handler, loading the bus map and disabling the bus
			// button.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getView() == null)
						return;

					webview.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.layoutText).setVisibility(View.GONE);
					changeConfig(getResources().getConfiguration().orientation);
					loadHtmlImage("map_new_bus");
					buttonBus.setEnabled(false);
					buttonMetro.setEnabled(true);
					buttonTrains.setEnabled(true);
					buttonNoctilien.setEnabled(true);
					MyApp.getInstance(getContext()).sendAppView();
				}
			}, 250);
		}
	};

	private final View.OnClickListener onClickNoctilienButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same sequence as the metro handler, loading the noctilien map and disabling its
			// button.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getView() == null)
						return;

					webview.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.layoutText).setVisibility(View.GONE);
					changeConfig(getResources().getConfiguration().orientation);
					loadHtmlImage("map_new_noctilien");
					buttonBus.setEnabled(true);
					buttonMetro.setEnabled(true);
					buttonTrains.setEnabled(true);
					buttonNoctilien.setEnabled(false);
					MyApp.getInstance(getContext()).sendAppView();
				}
			}, 250);
		}
	};

	/**
	 * Picks the icon and "type" extra by comparing nom with the metro, trains and bus strings. Any
	 * other name falls through to the noctilien icon and type.
	 */
	public void creerRaccourci(String nom) {
		Intent shortcutIntent = new Intent();

		Intent intent = new Intent();
		// Targets MainActivity by package and class name. NEW_TASK plus CLEAR_TOP let it start
		// from the launcher and drop activities above an existing instance.
		intent.setClassName("com.Telnorex", MainActivity.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", nom);

		IconCompat shortcutIcon = null;

		// Each branch fills both the IconCompat for the pinned path and the icon extra for the
		// legacy broadcast, because which path runs is only decided further down.
		if (getResources().getString(R.string.planMetro).equals(nom)) {
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.icone_metro);
			intent.putExtra("type", "type_metro");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icone_metro));
		} else if (getResources().getString(R.string.planTrains).equals(nom)) {
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.icone_train);
			intent.putExtra("type", "type_train");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icone_train));
		} else if (getResources().getString(R.string.planBus).equals(nom)) {
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.icone_bus);
			intent.putExtra("type", "type_bus");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icone_bus));
		} else{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.icone_noctilien);
			intent.putExtra("type", "type_noctilien");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icone_noctilien));
		}

		// The toast shows before the request is made, whatever the launcher later does with it.
		Toast.makeText(mContext, R.string.ToastRaccourci, Toast.LENGTH_SHORT).show();

		// Above API 25 (N_MR1), the pin request goes through ShortcutManagerCompat. The shortcut
		// id is the label itself, so pinning the same plan twice reuses one id.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			// Shortcut intents require an action, so ACTION_MAIN is set before building.
			intent.setAction(Intent.ACTION_MAIN);
			ShortcutInfoCompat pinShortcutInfo = new ShortcutInfoCompat.Builder(mContext, nom).setShortLabel(nom).setIcon(shortcutIcon).setIntent(intent).build();
			ShortcutManagerCompat.requestPinShortcut(getContext(), pinShortcutInfo, null);
		} else {
			// Older launchers get the install-shortcut broadcast, carrying the launch intent, the
			// name and the icon resource.
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nom);
			shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			mContext.sendBroadcast(shortcutIntent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the filter-bar rule for the new orientation.
		changeConfig(newConfig.orientation);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tabplans, container, false);
		// The receiver is registered on the host activity and is unregistered in onDestroyView, so
		// each view recreation pairs one register with one unregister.
		IntentFilter filter = new IntentFilter("hideTabTelnoRex");
		filter.addAction("showTabTelnoRex");
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Any exception from unregistering is swallowed, so teardown always reaches
		// super.onDestroyView.
		try { getActivity().unregisterReceiver(receiver); } catch (Exception e) { }
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		// The host must be a MasterHorairesActivity or the cast throws. The favourites control is
		// hidden while this tab is shown.
		MyApp.getInstance(getContext()).sendAppView();
		((MasterHorairesActivity)getActivity()).setFavorisVisible(false);
		super.onResume();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// mContext is captured here, so creerRaccourci works only after the view exists.
		mContext = getActivity();
		buttonMetro = rootView.findViewById(R.id.MetroLayout);
		buttonTrains = rootView.findViewById(R.id.TrainsLayout);
		buttonBus = rootView.findViewById(R.id.BusLayout);
		buttonNoctilien = rootView.findViewById(R.id.NoctilienLayout);
		buttonMetro.setOnClickListener(onClickMetroButton);
		buttonTrains.setOnClickListener(onClickTrainButton);
		buttonBus.setOnClickListener(onClickBusButton);
		buttonNoctilien.setOnClickListener(onClickNoctilienButton);
		buttonMetro.setOnLongClickListener(onlongClick);
		buttonTrains.setOnLongClickListener(onlongClick);
		buttonBus.setOnLongClickListener(onlongClick);
		buttonNoctilien.setOnLongClickListener(onlongClick);

		// Here getView() is the rootView inflated in onCreateView. The map starts at 70 percent
		// scale with pinch and on-screen zoom controls enabled.
		webview = getView().findViewById(R.id.webview);
		webview.setInitialScale(70);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(true);
		// Applies the orientation rule once for the starting layout.
		changeConfig(getResources().getConfiguration().orientation);
	}
}
