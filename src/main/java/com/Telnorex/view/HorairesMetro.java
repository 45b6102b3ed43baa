/*
 * Lets the user pick a metro or tram line from a grid, then one of its stations and one of its two
 * directions, and shows the next departures for that choice. Every way of completing the choice
 * ends in refreshList: the station dialog, the radio buttons, a swipe, the "ClickRefresh"
 * broadcast, or the arguments a favourite or shortcut passes in. refreshList does nothing until
 * line, station and direction are all set, then asks DataManager for times with handlerRetour as
 * the callback. handlerRetour stops the spinner, and on success it runs the first-run tutorials
 * and rebuilds the list through refreshData. ligne, stations and arret hold the current choice,
 * and choisirLigne resets them.
 */
package com.Telnorex.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Telnorex.R;
import com.Telnorex.adapter.Horaires1Adapter;
import com.Telnorex.adapter.ItemMetroAdapter;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.dialog.DialogRappelPartage;
import com.Telnorex.dialog.DialogTutoGlisser;
import com.Telnorex.dialog.DialogTutoRappel;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.ActionItem;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Metro and tram times: a line from the grid, a station of that line, a direction between its
 * two termini (direction1 is sent as "A", direction2 as "R"), then the next departures.
 */
public class HorairesMetro extends Fragment {

    /**
     * Inflated layout, kept so that later handlers can look up the line image and the metro layout
     * after onCreateView has returned.
     */
    private View rootView;
    /**
     * Set in onCreateView from the activity and used for preferences and dialogs. The receiver is
     * registered and unregistered on this same context.
     */
    private Context mContext;
    private GridView grid;
    private ListView mListView;
    private Button station;
    private RadioGroup radioGroup;
    private RadioButton direction1;
    private RadioButton direction2;
    private SwipeRefreshLayout refresher;
    /**
     * Lines shown in the grid; choisirLigne and the argument lookups work with positions in this
     * list.
     */
    private List<ActionItem> lignes;
    /**
     * Current line; null until one is chosen, which keeps refreshList from sending a request.
     */
    private ActionItem ligne;
    /**
     * Station names of the current line, loaded in choisirLigne; the station dialog indexes into
     * this array.
     */
    private String[] stations;
    /**
     * Chosen station name; null again after every new line choice.
     */
    private String arret;

    /**
     * A swipe goes through the same guard as every other refresh, so with an incomplete choice it
     * only stops the spinner.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
        }
    };

    /**
     * Created on the main thread, so DataManager's reply is handled there and may touch views.
     * Messages that arrive after the fragment has lost its activity or view are dropped.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handlerRetour = new Handler() {

        public void handleMessage(Message msg) {
            if (getActivity() == null || getView() == null) {
                return;
            }

            // 1 success, 2 no times, 3 network error; any other value leaves the spinner running.
            if (msg.what == 1) {
                // One tutorial is shown per successful load, in this order: the tutorial activity,
                // then the reminder dialog, then the swipe dialog. Each flag is set once its
                // tutorial has been shown, so the next load moves on to the next one.
                final SharedPreferences preferences = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
                if (!preferences.getBoolean("tutoFavoris", false)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    startActivity(new Intent(mContext, TutoActivity.class));
                    editor.putBoolean("tutoFavoris", true);
                    editor.apply();
                }
                else if (!preferences.getBoolean("tutoPartage1", false)) {
                    DialogFragment dialog = DialogTutoRappel.newInstance();
                    // The dialog flags are written only when the dialog was actually shown, so a
                    // load during a finishing activity leaves that tutorial for a later load.
                    if (!getActivity().isFinishing()) {
                        dialog.show(getChildFragmentManager(), "Rappel");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("tutoPartage1", true);
                        editor.apply();
                    }
                }
                else if (!preferences.getBoolean("tutoGlisser", false)) {
                    DialogFragment dialog = DialogTutoGlisser.newInstance();
                    if (!getActivity().isFinishing()) {
                        dialog.show(getChildFragmentManager(), "Glisser");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("tutoGlisser", true);
                        editor.apply();
                    }
                }
                MyApp.getInstance(getContext()).sendAppEvent();

                ((MasterHorairesActivity)getActivity()).showInter();

                // The spinner stops before the list is rebuilt. refreshData gets the time of this
                // reply, which later serves as the base for reminders.
                refresher.setRefreshing(false);
                refreshData(Calendar.getInstance());
            }
            else if (msg.what == 2) {
                showError(getString(R.string.busNoDispo));
                refresher.setRefreshing(false);
            }
            else if (msg.what == 3) {
                showError(getString(R.string.generalErreurReseau));
                refresher.setRefreshing(false);
            }
        }
    };

    /**
     * Action-bar broadcasts from the hosting activity: "ClickRefresh" reloads the times, and
     * "ClickFavoris" toggles the favourite for the current line, station and direction.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getView() is null between onDestroyView and the next view; broadcasts arriving then
            // are ignored.
            if (getView() == null) return;
            if (intent.getAction().equals("ClickRefresh")) {
                refreshList();
            }
            else if (intent.getAction().equals("ClickFavoris") && getDirection() != null) {
                // isFavoris carries the star's state before the tap. False adds the favourite;
                // true removes it, and the star is switched off only if DataManager reports the
                // removal. A tap with no direction checked is ignored by the condition above.
                if (!intent.getBooleanExtra("isFavoris", false)) {
                    Toast.makeText(getActivity(), R.string.busAjoutFavoris, Toast.LENGTH_SHORT).show();
                    DataManager.getInstance(getActivity()).addFavoris(getFavoris());
                    ((MasterHorairesActivity)getActivity()).setFavoris(true);
                }
                else if (DataManager.getInstance(getActivity()).supprimerFavoris(arret, ligne.getLigne(), getDirection())) {
                    Toast.makeText(getActivity(), R.string.busSupressFavoris, Toast.LENGTH_SHORT).show();
                    ((MasterHorairesActivity)getActivity()).setFavoris(false);
                }
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener onChangeDir = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Unchecks (and clearCheck) fire too; only a newly checked direction loads.
            if (isChecked) {
                refreshList();
            }
        }
    };

    /**
     * "A" for the first terminus, "R" for the second, null while none is chosen.
     */
    private String getDirection() {
        if (direction1.isChecked()) return "A";
        if (direction2.isChecked()) return "R";
        return null;
    }

    /**
     * A type-0 favourite: the name carries the terminus in parentheses, as Favoris reads it back.
     */
    private Favoris getFavoris() {
        String terminus = direction1.isChecked() ? ligne.getDirection1() : ligne.getDirection2();
        // The terminus is taken from whichever direction is checked; callers reach this after a
        // direction has been chosen.
        return new Favoris(arret + " (" + terminus + ")", arret, terminus, DataManager.TYPE_METRO, getDirection(), ligne.getLigne());
    }

    /**
     * Shows the chosen line with its stations (string array named as its small icon) and termini.
     */
    private void choisirLigne(int position) {
        // position is an index into lignes, coming from a grid tap or an argument lookup.
        ligne = lignes.get(position);
        // The station list is a string-array resource whose entry name is the same as the line's
        // icon resource, so the icon's name is used to look the array up.
        stations = getResources().getStringArray(getResources().getIdentifier(
                getResources().getResourceEntryName(ligne.getIcon()), "array", mContext.getPackageName()));
        // Station and direction are reset so that the previous line's choice cannot start a
        // request for the new line.
        arret = null;
        station.setText(R.string.busChoisirArret);
        // clearCheck fires onChangeDir only with isChecked false, so it does not cause a reload.
        radioGroup.clearCheck();
        direction1.setText(ligne.getDirection1());
        direction2.setText(ligne.getDirection2());
        ((ImageView) rootView.findViewById(R.id.imageLigne)).setImageResource(ligne.getIconHd());
        // Switches from the grid to the line view. The list stays invisible until a load succeeds,
        // and the favourite star is hidden for the new line.
        grid.setVisibility(View.GONE);
        rootView.findViewById(R.id.layoutMetro).setVisibility(View.VISIBLE);
        refresher.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        ((MasterHorairesActivity)getActivity()).setFavorisVisible(false);
    }

    /**
     * Choosing a station loads at once, but refreshList only sends a request if a direction is
     * already checked.
     */
    private void choisirArret(String nom) {
        arret = nom;
        station.setText(nom);
        refreshList();
    }

    private final AdapterView.OnItemClickListener onLigneClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            choisirLigne(position);
        }
    };

    private final View.OnClickListener onStationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder choixArret = new AlertDialog.Builder(mContext);
            choixArret.setTitle(R.string.busChoisirArretBis);
            // The current station is preselected; indexOf gives -1 when none is chosen, which
            // leaves no item checked.
            choixArret.setSingleChoiceItems(stations, Arrays.asList(stations).indexOf(arret),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    choisirArret(stations[which]);
                }
            });
            choixArret.create().show();
        }
    };

    /**
     * Back to the line grid when the line icon is tapped.
     */
    private final View.OnClickListener onImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the direction makes any later refresh stop at refreshList's guard. ligne
            // and arret are kept, but picking a line from the grid resets them through
            // choisirLigne.
            radioGroup.clearCheck();
            grid.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layoutMetro).setVisibility(View.GONE);
            refresher.setVisibility(View.GONE);
            ((MasterHorairesActivity)getActivity()).setFavorisVisible(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tabmetro, container, false);
        // Taken here, before onViewCreated uses it to register the receiver.
        mContext = getActivity();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering throws if the receiver was never registered; that case is swallowed so
            // that the view teardown always runs.
            mContext.unregisterReceiver(receiver);
        } catch (Exception ignored) {}
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        MyApp.getInstance(getContext()).sendAppView();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("ClickRefresh");
        filter.addAction("ClickFavoris");
        // Registered for each view and removed in onDestroyView. Because it is not exported, only
        // broadcasts from within the app reach it.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        lignes = DataManager.getInstance(getActivity()).initListMetro();
        grid = rootView.findViewById(R.id.gridMetro);
        grid.setAdapter(new ItemMetroAdapter(mContext, lignes));
        grid.setOnItemClickListener(onLigneClick);
        mListView = rootView.findViewById(R.id.listMetro);
        station = rootView.findViewById(R.id.spinnerStation);
        station.setOnClickListener(onStationClick);
        rootView.findViewById(R.id.imageLigne).setOnClickListener(onImageClick);
        radioGroup = rootView.findViewById(R.id.radioGroup1);
        direction1 = rootView.findViewById(R.id.direction1);
        direction2 = rootView.findViewById(R.id.direction2);
        // Both buttons share one listener. Switching from one to the other fires it twice,
        // unchecked then checked, and only the checked call loads.
        direction1.setOnCheckedChangeListener(onChangeDir);
        direction2.setOnCheckedChangeListener(onChangeDir);
        refresher = rootView.findViewById(R.id.swipeLayout);
        refresher.setColorSchemeResources(R.color.primaryDarkColor);
        refresher.setOnRefreshListener(onRefresh);

        // Either idMetro ("metro1", "tram3a", ...) with the station as title, or a type-0 "fav".
        Bundle b = getArguments();
        if (b != null) {
            // A shortcut's idMetro is turned into a grid position. An unknown id gives null, which
            // leaves the grid shown.
            if (b.getString("idMetro") != null) {
                Integer position = DataManager.getInstance(getActivity()).getItemMetroId(b.getString("idMetro"));
                if (position != null) {
                    choisirLigne(position);
                    // This does not load yet, because clearCheck in choisirLigne left no
                    // direction; the user still has to pick one.
                    choisirArret(b.getString("title"));
                }
            }
            else {
                // Without idMetro the arguments are expected to hold a favourite. Its id selects
                // the line, and -1 from the lookup means an unknown line, which leaves the grid
                // shown.
                Favoris fav = (Favoris) b.getSerializable("fav");
                int position = DataManager.getInstance(getActivity()).getPositionActionItemWithId(fav.getId());
                if (position != -1) {
                    choisirLigne(position);
                    choisirArret(fav.getDepart());
                    // Checking the direction loads the times.
                    (fav.getDirection().equals("A") ? direction1 : direction2).setChecked(true);
                }
            }
        }
    }

    /**
     * Shows the times DataManager holds from the last getListMetro reply. today is the moment the
     * reply was handled, so reminders count minutes from load time, not from tap time.
     */
    protected void refreshData(final Calendar today) {
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(new Horaires1Adapter(mContext, DataManager.getInstance(getActivity()).getListMetro()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HoraireType1 horaire = (HoraireType1) adapterView.getItemAtPosition(position);
                // As in HorairesBus: the leading number of the time ("4 min") is read as minutes.
                String tempo = horaire.getTime().trim().replaceAll("[^\\w\\s\\.]", "").trim();
                Scanner scanner = new Scanner(tempo);
                scanner.useDelimiter("[^\\p{Alnum},\\.-]");
                String rappelText = arret + " , " + getString(R.string.generalDirection) + " "
                        + Html.fromHtml(horaire.getDirection());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // A reminder is offered only when the time starts with a number and the "rappel"
                // preference is on; the preference defaults to on.
                if (scanner.hasNextDouble() && prefs.getBoolean("rappel", true)) {
                    final Calendar reveil = (Calendar)today.clone();
                    // For "4 min" loaded at 12:00 the reminder is set for 12:04. The cast drops
                    // any fractional minutes.
                    reveil.add(Calendar.MINUTE, (int)scanner.nextDouble());
                    DialogFragment dialog = DialogRappelPartage.newInstance(reveil, rappelText, getFavoris());
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show(getChildFragmentManager(), "DialogRappelMetro");
                    }
                }
            }
        });
    }

    /**
     * Nothing is requested until a line, a station and a direction are chosen.
     */
    public void refreshList() {
        final String direction = getDirection();
        if (ligne == null || arret == null || direction == null) {
            // Stops a spinner the user may have started by swiping.
            refresher.setRefreshing(false);
            return;
        }
        // Old times are hidden during the load; only a successful reply in handlerRetour shows the
        // list again.
        mListView.setVisibility(View.INVISIBLE);
        // Posted to the view's queue so that the spinner is set after the current layout pass,
        // including when the call comes from onViewCreated.
        refresher.post(new Runnable() {
            @Override
            public void run() {
                refresher.setRefreshing(true);
            }
        });
        // The times come back later through handlerRetour, while the star is updated at once from
        // the stored favourites.
        DataManager.getInstance(getActivity()).getListMetro(ligne.getLigne(), "next", direction, arret, handlerRetour);
        ((MasterHorairesActivity)getActivity()).setFavoris(
                DataManager.getInstance(getActivity()).getIsFavoris(arret, ligne.getLigne(), direction));
    }

    protected void showError(String txt) {
        Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT).show();
    }
}
