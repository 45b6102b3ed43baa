/*
 * Shows traffic-information web pages in a WebView with pull-to-refresh, choosing the page by an
 * index into the trafic string array. A button opens a single-choice dialog: indices 0 to 5 reload
 * the WebView in place, and higher ones send a deep-link intent to MainActivity. The current index
 * is kept in trafic so a swipe refresh reloads the same page. A static self reference gives other
 * code the live instance.
 */
package com.Telnorex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Telnorex.R;
import com.Telnorex.master.MyApp;

public class TraficActivity extends Fragment {

	private View rootView;
	private WebView webview;
	private SwipeRefreshLayout refresher;
	/**
	 * Index of the page shown. It starts at 0 and is updated by every afficherTrafic call.
	 */
	private int trafic = 0;
	/**
	 * Set in onCreate and not cleared here, so getSelf returns the most recently created instance.
	 */
	private static TraficActivity self;

	/**
	 * Labels from R.array.trafic, indexed by the same value that selects the URL.
	 */
	private String[] objects;
	private Button spinner;

	public static TraficActivity getSelf() {
		return self;
	}

	private final SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refresh();
		}
	};

	/**
	 * Drives the refresh spinner from page loads: on when a page starts, off when it finishes.
	 * Links load back into the same WebView.
	 */
	private class TraficWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			refresher.setRefreshing(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			refresher.setRefreshing(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Stores the index, shows its label and loads the matching URL. For example, 2 sets the button
	 * text to objects[2] and loads the case 2 page. The index must be within objects, and values
	 * outside 0 to 5 leave url empty.
	 */
	private void afficherTrafic(int newtrafic) {
		trafic = newtrafic;
		refresher.setRefreshing(true);
		spinner.setText(objects[newtrafic]);

		String url = "";

		switch (newtrafic) {
			case 0:
				url = "https://www.ratp.fr/infos-trafic";
				break;
			case 1:
				url = "https://www.ratp.fr/infos-trafic/metro";
				break;
			case 2:
				url = "https://www.ratp.fr/infos-trafic/rer";
				break;
			case 3:
				url = "https://www.ratp.fr/infos-trafic/busratp";
				break;
			case 4:
				url = "https://www.ratp.fr/infos-trafic/tram";
				break;
			case 5:
				url = "https://transilien.mobi/trafic";
				break;
			default:
				break;
		}
		webview.loadUrl(url);
	}

	protected void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.metroChoisirBis);
		// The current index is preselected, and the dialog is dismissed before the page load
		// starts.
		builder.setSingleChoiceItems(R.array.trafic, trafic, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Entries from index 6 on are not loaded here. They go to the host as a deep-link
				// intent, so the host must be a MainActivity.
				if (which < 6) {
					spinner.setText(getResources().getStringArray(R.array.trafic)[which]);
					refresh(which);
				} else {
					Intent intent = new Intent();
					intent.setData(Uri.parse("telnorex://webapp/https://transilien.mobi/trafic"));
					((MainActivity)getActivity()).executeGlobalIntent(intent);
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// self is assigned before super.onCreate, so getSelf sees this instance even while
		// creation is still running.
		self = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		objects = getResources().getStringArray(R.array.trafic);
		rootView = inflater.inflate(R.layout.tabtrafic, container, false);
		return rootView;

	}

	@Override
	public void onResume() {
		MyApp.getInstance(getContext()).sendAppView();
		super.onResume();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		webview = rootView.findViewById(R.id.trafic_webview);
		// Caching is turned off so each refresh fetches the page again, and JavaScript and DOM
		// storage are enabled for the loaded pages.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new TraficWebViewClient());
		webview.setWebChromeClient(new WebChromeClient());

		spinner = view.findViewById(R.id.spinnerTrafic);
		spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog();
			}
		});

		refresher = rootView.findViewById(R.id.swipeLayout);
		// The first page loads only when the swipe layout exists, because afficherTrafic and the
		// page client both use refresher.
		if (refresher != null) {
			refresher.setColorSchemeResources(R.color.primaryDarkColor);
			refresher.setOnRefreshListener(onRefresh);
			refresh(0);
		}
	}

	/**
	 * Switches the page by index; the no-argument form reloads the current index and is what the
	 * swipe listener calls.
	 */
	public void refresh(int newtrafic) {
		afficherTrafic(newtrafic);
	}

	public void refresh() {
		afficherTrafic(trafic);
	}
}
