/*
 * A fragment for searching train and RER timetables by station. The departure field offers train
 * stations plus the resource station list, and the arrival field offers only train stations. A
 * departure tagged "[rerA]" or "[rerB]" puts the view in RER mode, where picking a direction
 * starts the search. Any other departure puts it in train mode, where the arrival or the search
 * button starts it. Each search goes to DataManager with handlerRetour, and the handler either
 * fills the GridView from DataManager's cached lists or shows an error. Which search panel is
 * visible is the shared mode flag that refreshList and getFavoris read. The views and listeners
 * are set in onCreateView and onViewCreated, and the broadcast receiver and handler assume both
 * have run.
 */
package com.Telnorex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.Telnorex.R;
import com.Telnorex.adapter.AutoCompleteAdapter;
import com.Telnorex.adapter.Horaires2Adapter;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.dialog.DialogListTransilienFragment;
import com.Telnorex.dialog.DialogRappelPartage;
import com.Telnorex.dialog.DialogTutoGlisser;
import com.Telnorex.dialog.DialogTutoRappel;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType2;
import com.Telnorex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every listener and helper below casts getActivity() to MasterHorairesActivity, so the fragment
 * must be hosted by that activity.
 */
public class HorairesTransilien extends Fragment {

	/**
	 * Shows the spinner while a DataManager request is pending; every result code in handlerRetour
	 * turns it off.
	 */
	private SwipeRefreshLayout refresher;

	private AutoCompleteTextView departAutoComplete;

	private AutoCompleteTextView arriveeAutoComplete;

	/**
	 * Visible only in RER mode. Together with rechercheTransilien, its visibility is the only
	 * record of which search mode is active.
	 */
	private RelativeLayout rechercheRer;

	private RelativeLayout rechercheTransilien;

	private ImageView buttonRechercheTransilien;

	private RadioGroup radioGroup;

	private RadioButton direction1;

	private RadioButton direction2;

	private Context mContext;

	private Activity activity;

	/**
	 * Departure choices: the train station keys come first, followed by the resource array
	 * entries. It is filled in onCreateView.
	 */
	private String[] gareTous;

	/**
	 * Arrival choices: only the keys of DataManager.listTransiliens.
	 */
	private String[] gareTransilien;

	private View root;

	private GridView list;

	/**
	 * Pull-to-refresh replays whatever search the current mode describes, by way of refreshList.
	 */
	private final OnRefreshListener onRefresh = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			HorairesTransilien.this.refreshList();
		}
	};

	/**
	 * Receives DataManager's result for every search. 0 means RER schedules are ready, 1 means
	 * train schedules are ready, 2 means no trains and 3 means a network error. Any other code is
	 * ignored.
	 */
	private final Handler handlerRetour = new Handler() {

		// Traitement de l'état de la réponse du serveur
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// A result can arrive after the fragment has left its activity or lost its view;
			// touching views then would fail, so the message is dropped.
			if (HorairesTransilien.this.getActivity() == null
					|| HorairesTransilien.this.getView() == null) {
				return;
			}

			// At most one tutorial is shown per RER result, in a fixed order. The first result
			// starts TutoActivity, the second shows the reminder dialog, the third shows the swipe
			// dialog, and later results show none.
			if (msg.what == 0) {
				SharedPreferences settings = HorairesTransilien.this.mContext
						.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);

				if (!settings.getBoolean("tutoFavoris", false)) {
					Editor editor = settings.edit();
					HorairesTransilien.this.startActivity(new Intent(HorairesTransilien.this.mContext,
							TutoActivity.class));
					editor.putBoolean("tutoFavoris", true);
					editor.apply();
				} else if (!settings.getBoolean("tutoPartage1", false)) {
					// The flag is written only if the dialog was actually shown, so a result that
					// arrives while the activity is finishing leaves this tutorial pending for the
					// next result.
					DialogFragment newFragment = DialogTutoRappel.newInstance();
					if (HorairesTransilien.this.getActivity() != null
							&& !HorairesTransilien.this.getActivity().isFinishing()) {
						newFragment.show(HorairesTransilien.this.getChildFragmentManager(), "Rappel");
						Editor editor = settings.edit();
						editor.putBoolean("tutoPartage1", true);
						editor.apply();
					}
				} else if (!settings.getBoolean("tutoGlisser", false)) {
					DialogFragment newFragment = DialogTutoGlisser.newInstance();
					if (HorairesTransilien.this.getActivity() != null
							&& !HorairesTransilien.this.getActivity().isFinishing()) {
						newFragment.show(HorairesTransilien.this.getChildFragmentManager(), "Glisser");
						Editor editor = settings.edit();
						editor.putBoolean("tutoGlisser", true);
						editor.apply();
					}
				}
				MyApp.getInstance(HorairesTransilien.this.getContext()).sendAppEvent();
				((MasterHorairesActivity) HorairesTransilien.this.getActivity()).showInter();
				HorairesTransilien.this.refresher.setRefreshing(false);
				HorairesTransilien.this.refreshRer();
			} else if (msg.what == 1) {
				// Train results check only the first tutorial. The reminder and swipe tutorials
				// are reached only through RER results.
				SharedPreferences settings = HorairesTransilien.this.mContext
						.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);

				if (!settings.getBoolean("tutoFavoris", false)) {
					Editor editor = settings.edit();
					HorairesTransilien.this.startActivity(new Intent(HorairesTransilien.this.mContext,
							TutoActivity.class));
					editor.putBoolean("tutoFavoris", true);
					editor.apply();
				}

				MyApp.getInstance(HorairesTransilien.this.getContext()).sendAppEvent();
				((MasterHorairesActivity) HorairesTransilien.this.getActivity()).showInter();
				HorairesTransilien.this.refresher.setRefreshing(false);
				HorairesTransilien.this.refreshTrains();
			} else if (msg.what == 2) {
				// Both error codes leave the list and its adapter untouched, so the list keeps
				// whatever visibility the triggering search left it with.
				showError(getString(R.string.trainsNoDispo));
				HorairesTransilien.this.refresher.setRefreshing(false);
			} else if (msg.what == 3) {
				showError(getString(R.string.generalErreurReseau));
				HorairesTransilien.this.refresher.setRefreshing(false);
			}
		}
	};

	/**
	 * Registered in onViewCreated for the "ClickRefresh" and "ClickFavoris" actions, and
	 * unregistered in onDestroyView.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts delivered while the view is gone are ignored, because every branch reads
			// the search fields.
			if (getView() == null) {
				return;
			}
			if (intent.getAction().equals("ClickRefresh")) {
				refreshList();
			} else if (intent.getAction().equals("ClickFavoris")) {

				// The isFavoris extra describes the current state. When it is false, the current
				// search is added as a favorite. When it is true, the favorite is removed, and the
				// toast and star change happen only if supprimerFavoris reports success.
				if (!intent.getBooleanExtra("isFavoris", false)) {
					Toast.makeText(HorairesTransilien.this.getActivity(), R.string.trainsAjoutFavoris,
							Toast.LENGTH_SHORT).show();
					DataManager.getInstance(getActivity())
							.addFavoris(HorairesTransilien.this.getFavoris());
					((MasterHorairesActivity) HorairesTransilien.this.getActivity())
							.setFavoris(true);
				} else {
					if (DataManager.getInstance(getActivity())
							.supprimerFavoris(HorairesTransilien.this.getFavoris())) {
						Toast.makeText(HorairesTransilien.this.getActivity(),
								R.string.trainsSupressFavoris, Toast.LENGTH_SHORT).show();
						((MasterHorairesActivity) HorairesTransilien.this.getActivity())
								.setFavoris(false);
					}
				}
			} else {
				// Any other action is read as carrying a serialized Favoris under "favoris", and
				// the view is rebuilt from it.
				initiateFavoris((Favoris) intent.getSerializableExtra("favoris"));
			}
		}
	};

	/**
	 * Choosing a departure only sets up the mode; no request is sent until a direction, an arrival
	 * or the search button is chosen.
	 */
	private final OnItemClickListener onDepartSelected = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			final InputMethodManager imm = (InputMethodManager) HorairesTransilien.this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.departAutoComplete.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.arriveeAutoComplete.getWindowToken(), 0);

			// The list stays hidden until the next successful result calls refreshRer or
			// refreshTrains.
			String itemSelected = (String) parent.getItemAtPosition(position);

			HorairesTransilien.this.list.setVisibility(View.INVISIBLE);

			// The tag in the suggestion text picks the mode. For example, "X [rerB]" shows the RER
			// panel with the two line B directions, while an untagged name shows the train panel.
			if (itemSelected.contains("[rerA]") || itemSelected.contains("[rerB]")) {
				HorairesTransilien.this.rechercheTransilien.setVisibility(View.GONE);
				HorairesTransilien.this.rechercheRer.setVisibility(View.VISIBLE);
				HorairesTransilien.this.radioGroup.setVisibility(View.VISIBLE);

				if (itemSelected.contains("[rerA]")) {
					// These labels are also compared against favorites in initiateFavoris and
					// stored through getFavoris, so changing them changes which saved favorites
					// match.
					HorairesTransilien.this.direction1.setText("Marne La Vall\u00e9e - Boissy ");
					HorairesTransilien.this.direction2
							.setText("Cergy - Poissy - St Germain");
				} else {
					HorairesTransilien.this.direction1
							.setText("Robinson - St Remy les Chevreuse");
					HorairesTransilien.this.direction2.setText("Aeroport Ch.de Gaulle 2 - Mitry");
				}
			}  else {
				// Train mode re-enables the arrival field and hides the swap button until an
				// arrival is chosen.
				HorairesTransilien.this.rechercheTransilien.setVisibility(View.VISIBLE);
				HorairesTransilien.this.rechercheRer.setVisibility(View.GONE);
				HorairesTransilien.this.arriveeAutoComplete.setFocusableInTouchMode(true);
				HorairesTransilien.this.arriveeAutoComplete.setEnabled(true);
				HorairesTransilien.this.changeLayoutTransilien(false);
				HorairesTransilien.this.radioGroup.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Each tap on the departure field starts a fresh search. It clears both fields, hides the
	 * favorite star, hides both panels and unchecks the directions. Returning false lets the text
	 * view still process the touch for focus and the cursor.
	 */
	private final OnTouchListener onTouchDepart = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
					|| motionEvent.getAction() == MotionEvent.ACTION_UP) {
				HorairesTransilien.this.departAutoComplete.setText("");

				// The keyboard is requested 250 ms later rather than at once. showKeyboard checks
				// the context because the fragment may have been detached by then.
				new Handler().postDelayed(this::showKeyboard, 250);

				HorairesTransilien.this.arriveeAutoComplete.setText("");
				((MasterHorairesActivity) HorairesTransilien.this.getActivity())
						.setFavorisVisible(false);
				// The adapter is rebuilt over gareTous so the suggestions start from the full
				// station list again.
				HorairesTransilien.this.departAutoComplete.setAdapter(new AutoCompleteAdapter(
						HorairesTransilien.this.mContext, HorairesTransilien.this.gareTous));
				changeLayoutTransilien(false);
				HorairesTransilien.this.rechercheTransilien.setVisibility(View.GONE);
				HorairesTransilien.this.rechercheRer.setVisibility(View.GONE);
				// Clearing the check fires onChangeDir with isChecked false, which returns without
				// searching.
				HorairesTransilien.this.radioGroup.clearCheck();
			}
			return false;
		}

		private void showKeyboard() {
			if (getContext() != null) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(departAutoComplete, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	};

	/**
	 * Tapping the arrival field clears it and hides the swap button. Returning false keeps normal
	 * text-field touch handling.
	 */
	private final OnTouchListener onTouchArrivee = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
					|| motionEvent.getAction() == MotionEvent.ACTION_UP) {

				changeLayoutTransilien(false);
				HorairesTransilien.this.arriveeAutoComplete.setText("");
			}

			return false;
		}
	};

	/**
	 * Shows the swap button only when an arrival is set. The departure field's right padding
	 * widens to 40 dp while the button is shown and returns to 2 dp when it is hidden, with 2 dp
	 * on the left in both cases.
	 */
	private void changeLayoutTransilien(boolean isArrivee) {

		if (isArrivee ) {
			getView().findViewById(R.id.buttonImport).setVisibility(View.VISIBLE);
			departAutoComplete.setPadding(Utils.convertDpToPixel(mContext, 2), 0, Utils.convertDpToPixel(mContext, 40), 0);
		} else {
			getView().findViewById(R.id.buttonImport).setVisibility(View.GONE);
			departAutoComplete.setPadding(Utils.convertDpToPixel(mContext, 2), 0, Utils.convertDpToPixel(mContext, 2), 0);
		}
	}

	/**
	 * Selecting an arrival starts the train search for the departure/arrival pair and sets the
	 * favorite star from whether that pair is saved.
	 */
	private final OnItemClickListener onArriveeSelected = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			final InputMethodManager imm = (InputMethodManager) HorairesTransilien.this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.departAutoComplete.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.arriveeAutoComplete.getWindowToken(), 0);

			changeLayoutTransilien(true);

			HorairesTransilien.this.refresher.setRefreshing(true);

			HorairesTransilien.this.list.setVisibility(View.INVISIBLE);

			DataManager.getInstance(HorairesTransilien.this.getActivity()).getListTrains(
					HorairesTransilien.this.departAutoComplete.getText().toString(),
					HorairesTransilien.this.arriveeAutoComplete.getText().toString(),
					HorairesTransilien.this.handlerRetour);
			((MasterHorairesActivity) HorairesTransilien.this.getActivity()).setFavoris(DataManager
					.getInstance(HorairesTransilien.this.getActivity()).getIsFavoris(
							HorairesTransilien.this.departAutoComplete.getText().toString(),
							HorairesTransilien.this.arriveeAutoComplete.getText().toString()));

		}
	};

	/**
	 * Shared by both direction buttons. A direction change in RER mode starts the RER search.
	 */
	private final CompoundButton.OnCheckedChangeListener onChangeDir = new CompoundButton.OnCheckedChangeListener() {
		/**
		 * Lors du changement de direction du RER
		 */
		@Override
		public void onCheckedChanged(CompoundButton compoundButton,
									 boolean isChecked) {

			// Switching directions fires twice: an unchecked event for the old button, which is
			// ignored, and a checked event for the new one. Checks made while the RER panel is
			// hidden are also ignored.
			if (isChecked) {
				if (HorairesTransilien.this.rechercheRer.getVisibility() != View.VISIBLE) {
					return;
				}
			} else {
				return;
			}

			// direction1 maps to "R" and direction2 to "A". The line is "B" only when the
			// departure contains "rerB"; otherwise it is "A".
			String direction = (compoundButton == HorairesTransilien.this.direction1) ? "R"
					: "A";
			String ligne = HorairesTransilien.this.departAutoComplete.getText().toString().contains(
					"rerB") ? "B" : "A";

			HorairesTransilien.this.list.setVisibility(View.INVISIBLE);
			HorairesTransilien.this.refresher.setRefreshing(true);
			// The station is sent without its tag, so "X [rerA]" becomes "X". The favorite lookup,
			// by contrast, uses the full tagged text and the direction label.
			DataManager.getInstance(HorairesTransilien.this.getActivity()).getListRer(
					HorairesTransilien.this.departAutoComplete.getText().toString()
							.replace(" [rerA]", "").replace(" [rerB]", ""), direction, ligne,
					HorairesTransilien.this.handlerRetour);
			((MasterHorairesActivity) HorairesTransilien.this.getActivity())
					.setFavoris(DataManager.getInstance(
							HorairesTransilien.this.getActivity()).getIsFavoris(
							HorairesTransilien.this.departAutoComplete.getText().toString(), ligne,
							compoundButton.getText().toString()));
		}
	};

	/**
	 * The explicit search button re-runs the train search with the current fields. Unlike a new
	 * arrival choice, it leaves the list visible.
	 */
	private final OnClickListener onRechercheTransilien = new OnClickListener() {

		/**
		 * Lors de la demande d'actualisation de l'affichage Transilien
		 */
		@Override
		public void onClick(View view) {
			final InputMethodManager imm = (InputMethodManager) HorairesTransilien.this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.departAutoComplete.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.arriveeAutoComplete.getWindowToken(), 0);
			HorairesTransilien.this.refresher.setRefreshing(true);
			DataManager.getInstance(HorairesTransilien.this.getActivity()).getListTrains(
					HorairesTransilien.this.departAutoComplete.getText().toString(),
					HorairesTransilien.this.arriveeAutoComplete.getText().toString(),
					HorairesTransilien.this.handlerRetour);
			((MasterHorairesActivity) HorairesTransilien.this.getActivity()).setFavoris(DataManager
					.getInstance(HorairesTransilien.this.getActivity()).getIsFavoris(
							HorairesTransilien.this.departAutoComplete.getText().toString(),
							HorairesTransilien.this.arriveeAutoComplete.getText().toString()));
		}
	};

	/**
	 * Swaps departure and arrival through a temporary copy, then searches the reversed trip. For
	 * example, with departure A and arrival B, the request and the favorite lookup use B to A.
	 */
	private final OnClickListener onChangeTransilien = new OnClickListener() {

		/**
		 * Inverse le départ et l'arrivée puis relance la recherche Transilien
		 */
		@Override
		public void onClick(View view) {
			final InputMethodManager imm = (InputMethodManager) HorairesTransilien.this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.departAutoComplete.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					HorairesTransilien.this.arriveeAutoComplete.getWindowToken(), 0);

			HorairesTransilien.this.list.setVisibility(View.INVISIBLE);
			HorairesTransilien.this.refresher.setRefreshing(true);

			final String temp = HorairesTransilien.this.arriveeAutoComplete.getText().toString();
			HorairesTransilien.this.arriveeAutoComplete.setText(HorairesTransilien.this.departAutoComplete.getText()
					.toString());
			HorairesTransilien.this.departAutoComplete.setText(temp);

			HorairesTransilien.this.departAutoComplete.clearFocus();
			HorairesTransilien.this.arriveeAutoComplete.clearFocus();

			DataManager.getInstance(HorairesTransilien.this.getActivity()).getListTrains(
					HorairesTransilien.this.departAutoComplete.getText().toString(),
					HorairesTransilien.this.arriveeAutoComplete.getText().toString(),
					HorairesTransilien.this.handlerRetour);
			((MasterHorairesActivity) HorairesTransilien.this.getActivity()).setFavoris(DataManager
					.getInstance(HorairesTransilien.this.getActivity()).getIsFavoris(
							HorairesTransilien.this.departAutoComplete.getText().toString(),
							HorairesTransilien.this.arriveeAutoComplete.getText().toString()));
		}
	};

	/**
	 * Builds the favorite for the current search, choosing the form by which panel is visible.
	 */
	private Favoris getFavoris() {
		if (this.rechercheTransilien.getVisibility() == View.VISIBLE) {
			// With no arrival, the label is just the departure. Otherwise it is "departure
			// (arrival)". In both cases departure and arrival are stored separately.
			if (this.arriveeAutoComplete.getText().toString().equals("")) {
				return new Favoris(this.departAutoComplete.getText().toString(),
						this.departAutoComplete.getText().toString(), DataManager.TYPE_TRAIN, this.arriveeAutoComplete.getText()
						.toString());
			} else {
				return new Favoris(this.departAutoComplete.getText().toString() + " ("
						+ this.arriveeAutoComplete.getText().toString() + ")", this.departAutoComplete
						.getText().toString(), DataManager.TYPE_TRAIN, this.arriveeAutoComplete.getText().toString());
			}
		} else {
			// The line here is "A" when the text contains "rerA" and "B" otherwise. For tagged
			// names, this matches the "rerB" test used by the searches.
			final String ligne = this.departAutoComplete.getText().toString().contains("rerA") ? "A"
					: "B";
			// The label is "departure (direction label)", for example "X [rerB] (Aeroport Ch.de
			// Gaulle 2 - Mitry)". When neither direction is checked, direction2 is used.
			if (this.direction1.isChecked()) {
				return new Favoris(this.departAutoComplete.getText().toString() + " ("
						+ this.direction1.getText().toString() + ")", this.departAutoComplete
						.getText().toString(), this.direction1.getText().toString(), DataManager.TYPE_TRAIN, this.direction1
						.getText().toString(), ligne);
			} else {
				return new Favoris(this.departAutoComplete.getText().toString() + " ("
						+ this.direction2.getText().toString() + ")", this.departAutoComplete
						.getText().toString(), this.direction2.getText().toString(), DataManager.TYPE_TRAIN, this.direction2
						.getText().toString(), ligne);
			}
		}
	}

	/**
	 * Initialise la vue en fonction de l'orientation de l'écran
	 *
	 * @param orientation
	 *          L'orientation de l'écran
	 */
	private void initConfig(int orientation) {
		// Called both from onViewCreated and on configuration changes; without a view or activity
		// there is nothing to lay out.
		if (getView() == null || getActivity() == null) {
			return;
		}
		// Landscape uses two grid columns and shows the separator. The header row becomes
		// horizontal at a minimum of 80 dp, and the departure and search blocks get weight 1 so
		// they share the width.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.list.setNumColumns(2);
			getView().findViewById(R.id.sepTransilien).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.layoutTransilien1)
					.setMinimumHeight(Utils.convertDpToPixel(getActivity(), 80));
			((LinearLayout) getView().findViewById(R.id.layoutTransilien1))
					.setOrientation(LinearLayout.HORIZONTAL);

			// The layout params are changed in place and then set again, so the view picks up the
			// new weight and height.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getView()
					.findViewById(R.id.layout_depart).getLayoutParams();
			p.weight = 1;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getView().findViewById(R.id.layout_depart).setLayoutParams(p);
			p = (LinearLayout.LayoutParams) getView().findViewById(R.id.rechercheTransilien)
					.getLayoutParams();
			p.weight = 1;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getView().findViewById(R.id.rechercheTransilien).setLayoutParams(p);
			p = (LinearLayout.LayoutParams) getView().findViewById(R.id.rechercheRer)
					.getLayoutParams();
			p.weight = 1;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getView().findViewById(R.id.rechercheRer).setLayoutParams(p);
		} else {
			// Portrait uses one column and hides the separator. The header row becomes vertical at
			// a minimum of 120 dp, and weight 0 lets each block take its own height.
			this.list.setNumColumns(1);
			getView().findViewById(R.id.sepTransilien).setVisibility(View.GONE);
			getView().findViewById(R.id.layoutTransilien1)
					.setMinimumHeight(Utils.convertDpToPixel(getActivity(), 120));
			((LinearLayout) getView().findViewById(R.id.layoutTransilien1))
					.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getView()
					.findViewById(R.id.layout_depart).getLayoutParams();
			p.weight = 0;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getView().findViewById(R.id.layout_depart).setLayoutParams(p);
			p = (LinearLayout.LayoutParams) getView().findViewById(R.id.rechercheTransilien)
					.getLayoutParams();
			p.weight = 0;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getView().findViewById(R.id.rechercheTransilien).setLayoutParams(p);
			p = (LinearLayout.LayoutParams) getView().findViewById(R.id.rechercheRer)
					.getLayoutParams();
			p.weight = 0;
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getView().findViewById(R.id.rechercheRer).setLayoutParams(p);
		}
	}

	/**
	 * Lance la recherche Transilien pour le départ donné
	 *
	 * @param ligneTransilien
	 *          Le nom de départ Transilien affiché à l'écran
	 */
	private void setTransilien(String ligneTransilien) {

		// Used when the fragment is opened with "idTransilien" arguments. The given title becomes
		// the departure, and the arrival keeps its current text, which is empty on a fresh view.
		this.departAutoComplete.setText(ligneTransilien);
		this.rechercheTransilien.setVisibility(View.VISIBLE);
		this.radioGroup.setVisibility(View.GONE);
		final InputMethodManager imm = (InputMethodManager) this.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.departAutoComplete.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.arriveeAutoComplete.getWindowToken(), 0);
		// The star is set before the request, from the departure/arrival pair as they stand now.
		this.refresher.setRefreshing(true);
		((MasterHorairesActivity) this.getActivity()).setFavoris(DataManager.getInstance(
				this.getActivity()).getIsFavoris(
				this.departAutoComplete.getText().toString(),
				this.arriveeAutoComplete.getText().toString()));
		DataManager.getInstance(this.getActivity()).getListTrains(
				this.departAutoComplete.getText().toString(),
				this.arriveeAutoComplete.getText().toString(), this.handlerRetour);
	}

	/**
	 * Initialise la vue à partir d'un favori
	 *
	 * @param fav
	 *          Le favori à afficher
	 */
	public void initiateFavoris(Favoris fav) {
		// Restores a saved search. RER favorites start their request indirectly through
		// onChangeDir, while train favorites start it here.
		this.departAutoComplete.setText(fav.getDepart());
		this.arriveeAutoComplete.setText(fav.getArriver());


		this.departAutoComplete.clearFocus();
		this.arriveeAutoComplete.clearFocus();

		this.list.setVisibility(View.INVISIBLE);
		// Setting the spinner is posted to the refresher's queue rather than applied at once.
		refresher.post(new Runnable() {
			@Override
			public void run() {
				HorairesTransilien.this.refresher.setRefreshing(true);
			}
		});

		if (fav.getDepart().contains("[rerA]") || fav.getDepart().contains("[rerB]")) {
			// Clearing first makes the later setChecked a real change, so onChangeDir fires even
			// when the same direction was already checked. The panel is made visible before that,
			// so the listener does not ignore the event.
			this.radioGroup.clearCheck();
			this.rechercheTransilien.setVisibility(View.GONE);
			this.rechercheRer.setVisibility(View.VISIBLE);
			this.radioGroup.setVisibility(View.VISIBLE);
			if (this.departAutoComplete.getText().toString().contains("[rerA]")) {
				this.direction1.setText("Marne La Vall\u00e9e - Boissy ");
				this.direction2.setText("Cergy - Poissy - St Germain");
			} else {
				this.direction1.setText("Robinson - St Remy les Chevreuse");
				this.direction2.setText("Aeroport Ch.de Gaulle 2 - Mitry");
			}
			// A favorite whose direction matches the first label checks direction1; any other
			// direction checks direction2.
			if (fav.getDirection().equals(this.direction1.getText().toString())) {
				this.direction1.setChecked(true);
			} else {
				this.direction2.setChecked(true);
			}
		} else {
			// The swap button appears only when the favorite has a non-blank arrival.
			if (fav.getArriver() != null && !fav.getArriver().trim().equals("")) {
				changeLayoutTransilien(true);
			}
			this.rechercheTransilien.setVisibility(View.VISIBLE);
			this.radioGroup.setVisibility(View.GONE);
			final InputMethodManager imm = (InputMethodManager) this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.departAutoComplete.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(this.arriveeAutoComplete.getWindowToken(), 0);
			DataManager.getInstance(this.getActivity()).getListTrains(
					this.departAutoComplete.getText().toString(),
					this.arriveeAutoComplete.getText().toString(), this.handlerRetour);
		}
		((MasterHorairesActivity) this.getActivity()).setFavoris(true);
	}

	/**
	 * Lors de la détection d'un changement d'orientation de l'écran
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only when the hosting activity handles configuration changes itself;
		// the layout is then adjusted without recreating the view.
		super.onConfigurationChanged(newConfig);
		initConfig(newConfig.orientation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.mContext = this.getActivity();
		this.activity = this.getActivity();

		// The train station names are the map's keys, in the map's iteration order.
		final Object[] listId = DataManager.listTransiliens.keySet().toArray();
		this.gareTransilien = new String[listId.length];

		for (int j = 0; j < listId.length; j++) {
			this.gareTransilien[j] = listId[j].toString();
		}

		final String[] gares = this.getResources().getStringArray(R.array.gare_tous);
		// Concatenates the two lists. For example, 3 keys and 2 resource names give a length of 5,
		// with indexes 0–2 taken from the keys and indexes 3–4 from gares[k - 3].
		this.gareTous = new String[this.gareTransilien.length + gares.length];
		for (int k = 0; k < this.gareTous.length; k++) {
			if (k < this.gareTransilien.length) {
				this.gareTous[k] = this.gareTransilien[k];
			} else {
				this.gareTous[k] = gares[k - this.gareTransilien.length];
			}
		}

		this.root = inflater.inflate(R.layout.tabtransilien, container, false);

		// Both panels and the direction group start hidden, so no mode is active until a departure
		// is chosen.
		this.root.findViewById(R.id.rechercheRer).setVisibility(View.GONE);
		this.root.findViewById(R.id.rechercheTransilien).setVisibility(View.GONE);
		this.root.findViewById(R.id.radioGroup1).setVisibility(View.GONE);
		this.departAutoComplete = this.root.findViewById(R.id.depart);
		this.arriveeAutoComplete = this.root.findViewById(R.id.arrivee);
		this.rechercheRer = this.root.findViewById(R.id.rechercheRer);
		this.rechercheTransilien = this.root.findViewById(R.id.rechercheTransilien);
		this.buttonRechercheTransilien = this.root.findViewById(R.id.buttonRechercheTransilien);
		this.radioGroup = this.root.findViewById(R.id.radioGroup1);
		this.direction1 = this.root.findViewById(R.id.direction1);
		this.direction2 = this.root.findViewById(R.id.direction2);
		this.list = this.root.findViewById(R.id.listTrains);

		// Starts with no direction checked, so the first check always fires onChangeDir.
		this.radioGroup.clearCheck();

		/*
		 * OnRefreshListener via le pull
		 */
		this.refresher = this.root.findViewById(R.id.swipeLayout);

		// If the layout has no swipe layout, null is returned and Android then skips
		// onViewCreated, so nothing is wired.
		if (this.refresher != null) {
			this.refresher.setColorSchemeResources(R.color.primaryDarkColor);

			this.refresher.setOnRefreshListener(this.onRefresh);

			return this.root;
		}

		return null;
	}

	/**
	 * Lors de la fermeture du fragment
	 */
	@Override
	public void onDestroyView() {
		// Unregistering a receiver that was never registered throws, for instance when
		// onViewCreated did not run; that case is swallowed.
		try {
			this.mContext.unregisterReceiver(this.receiver);
		} catch (Exception e) {
			// Receiver non enregistré
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Reports a view to the app each time the fragment resumes.
		MyApp.getInstance(getContext()).sendAppView();
		super.onResume();
	}

	/**
	 * Initialise la vue et les AutoCompleteFilter du départ/arrivée
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Applies the layout for the orientation in force when the view is created; later changes
		// arrive through onConfigurationChanged.
		initConfig(getResources().getConfiguration().orientation);

		final IntentFilter receiverfilter = new IntentFilter("ClickRefresh");
		receiverfilter.addAction("ClickFavoris");

		// Not exported, so only broadcasts sent from within this app reach the receiver.
		ContextCompat.registerReceiver(this.mContext, this.receiver, receiverfilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		// The departure field gets every station, while the arrival field only gets train
		// stations, since RER searches use a direction instead.
		this.departAutoComplete.setAdapter(new AutoCompleteAdapter(this.mContext, this.gareTous));

		this.departAutoComplete.setOnItemClickListener(this.onDepartSelected);
		this.arriveeAutoComplete.setAdapter(new AutoCompleteAdapter(this.mContext,
				this.gareTransilien));
		this.departAutoComplete.setOnTouchListener(this.onTouchDepart);
		this.arriveeAutoComplete.setOnItemClickListener(this.onArriveeSelected);
		this.direction1.setOnCheckedChangeListener(this.onChangeDir);
		this.direction2.setOnCheckedChangeListener(this.onChangeDir);
		this.buttonRechercheTransilien.setOnClickListener(this.onRechercheTransilien);
		view.findViewById(R.id.buttonImport).setOnClickListener(this.onChangeTransilien);

		((MasterHorairesActivity) this.getActivity()).setFavorisVisible(false);

		this.arriveeAutoComplete.setOnTouchListener(this.onTouchArrivee);

		// With "idTransilien" set, a train search starts for the "title" argument. With other
		// arguments, the "fav" favorite is restored. Without arguments, the view stays empty.
		final Bundle params = this.getArguments();

		if (params != null) {
			if (params.getString("idTransilien") != null) {
				this.setTransilien(params.getString("title"));
			} else {
				this.initiateFavoris((Favoris) params.getSerializable("fav"));
			}
		}
	}

	/**
	 * Lors de la demande d'actualisation de l'affichage Transilien
	 */
	public void refreshList() {
		// The spinner is posted as in initiateFavoris. This method does not hide the list, so old
		// results stay visible until new ones arrive.
		refresher.post(new Runnable() {
			@Override
			public void run() {
				HorairesTransilien.this.refresher.setRefreshing(true);
			}
		});

		if (this.rechercheTransilien.getVisibility() == View.VISIBLE) {
			DataManager.getInstance(this.getActivity()).getListTrains(
					this.departAutoComplete.getText().toString(),
					this.arriveeAutoComplete.getText().toString(), this.handlerRetour);
		} else {
			// Mirrors onChangeDir: direction1 gives "R" and anything else gives "A", including
			// when no direction is checked.
			final String direction = this.direction1.isChecked() ? "R" : "A";
			final String ligne = this.departAutoComplete.getText().toString().contains("rerB") ? "B"
					: "A";
			DataManager.getInstance(this.getActivity()).getListRer(
					this.departAutoComplete.getText().toString().replace(" [rerA]", "")
							.replace(" [rerB]", ""), direction, ligne, this.handlerRetour);
		}
	}

	/**
	 * Shows the RER results cached by DataManager after a what=0 message.
	 */
	protected void refreshRer() {

		this.list.setVisibility(View.VISIBLE);

		final List<HoraireType2> horaires = DataManager.getInstance(this.getActivity()).getListRer();
		this.list.setAdapter(new Horaires2Adapter(this.mContext, horaires));
		// A tap offers a reminder for that departure. The time string is tried against each of
		// DataManager's formats until one parses, then moved to today's day and year. For example,
		// if a format reads "14:35" alone, the reminder is for 14:35 today.
		this.list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Calendar cale = null;

				for (final SimpleDateFormat tempSdf : DataManager.getInstance(
						HorairesTransilien.this.getActivity()).getListDateFormat()) {
					try {
						final Date date = tempSdf.parse(((HoraireType2) adapter.getItemAtPosition(position))
								.getTime().trim());
						cale = Calendar.getInstance();
						cale.setTime(date);
						cale.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
						cale.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));

						break;
					} catch (final Exception e) {
					}
				}
				// The tags are removed from the station name, and the direction goes through
				// Html.fromHtml so any markup in it is rendered as text.
				final String name = HorairesTransilien.this.departAutoComplete.getText().toString()
						.replace("[rerA]", "").replace("[rerB]", "")
						+ " , direction "
						+ Html.fromHtml(((HoraireType2) adapter.getItemAtPosition(position))
						.getDirection());

				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HorairesTransilien.this.mContext);

				// Reminders default to on. With them off, or with no time parsed, a tap in the RER
				// list does nothing.
				final boolean rappel = prefs.getBoolean("rappel", true);
				if (cale != null && rappel) {
					final DialogFragment newFragment = DialogRappelPartage.newInstance(cale, name,
							HorairesTransilien.this.getFavoris());
					newFragment.show(HorairesTransilien.this.getChildFragmentManager(), "DialogRappelRER");
				}
			}
		});
	}

	/**
	 * Shows the train results cached by DataManager after a what=1 message.
	 */
	protected void refreshTrains() {

		final List<HoraireType2> horaires = DataManager.getInstance(this.getActivity()).getListTrains();
		this.list.setAdapter(new Horaires2Adapter(this.mContext, horaires));

		this.list.setVisibility(View.VISIBLE);

		// A tap offers a reminder, or otherwise the list of stops. The time is parsed the same way
		// as in refreshRer, and the dialog is chosen by whether a time parsed and whether
		// reminders are enabled.
		this.list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Calendar cale = null;

				for (final SimpleDateFormat tempSdf : DataManager.getInstance(
						HorairesTransilien.this.getActivity()).getListDateFormat()) {
					try {
						final Date date = tempSdf.parse(((HoraireType2) adapter.getItemAtPosition(position))
								.getTime().trim());
						cale = Calendar.getInstance();
						cale.setTime(date);
						cale.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
						cale.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));

						break;
					} catch (final Exception e) {
					}
				}

				final HoraireType2 train = (HoraireType2) adapter.getItemAtPosition(position);

				final String name = HorairesTransilien.this.departAutoComplete.getText().toString()
						+ " , " + HorairesTransilien.this.getString(R.string.generalDirection) + " "
						+ train.getDirection();

				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HorairesTransilien.this.mContext);

				final boolean rappel = prefs.getBoolean("rappel", true);
				if (cale != null && rappel) {
					DialogFragment newFragment;
					final Favoris favoris = HorairesTransilien.this.getFavoris();
					// When the train has stops, the reminder dialog also receives them along with
					// the departure's code from DataManager.getCode.
					if (train.getDesserts() != null && !train.getDesserts().isEmpty()) {

							newFragment = DialogRappelPartage.newInstance(cale, name, favoris,
									DataManager.getCode(HorairesTransilien.this.departAutoComplete.getText()
											.toString()), train.getDesserts());
					} else {
						newFragment = DialogRappelPartage.newInstance(cale, name, favoris);
					}

					// Dialogs are not shown while the activity is finishing.
					if (HorairesTransilien.this.getActivity() != null && !HorairesTransilien.this.getActivity().isFinishing()) {
						newFragment.show(HorairesTransilien.this.getChildFragmentManager(), "DialogRappel");
					}
					// Returns so the stop list is not shown as well as the reminder.
					return;
				}

				// Pas de création d'un rappel donc affichage de la liste des
				// stops du Transilien
				DialogFragment newFragment = DialogListTransilienFragment.newInstance(
						train.getDesserts(),
						DataManager.getCode(HorairesTransilien.this.departAutoComplete.getText()
								.toString()));

				if (HorairesTransilien.this.getActivity() != null && !HorairesTransilien.this.getActivity().isFinishing()) {
					newFragment.show(HorairesTransilien.this.getChildFragmentManager(), "DialogRappelTransilien");
				}
			}
		});
	}

	/**
	 * Error messages from handlerRetour are shown as short toasts.
	 */
	protected void showError(String message) {
		Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
