/*
 * Fragment that lets the user pick a station, fetches its long-distance schedule through
 * DataManager, and shows it in a grid. Tapping the station button opens a choice dialog that sets
 * `index`, starts `getListGrandesLignes(code, handlerRetour)` and shows the loading panel.
 * `handlerRetour` then receives 1, 2 or 3 and either rebuilds the grid from DataManager's stored
 * list or shows an error. `index` is shared by the dialog, refresh, favourite and reminder paths
 * as a position into the parallel name and code arrays. `onCreateView` must run before
 * `onViewCreated`, because the button, grid and `root` are looked up there.
 */
package com.Telnorex.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Telnorex.R;
import com.Telnorex.adapter.Horaires3Adapter;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.dialog.DialogRappelPartage;
import com.Telnorex.dialog.DialogTutoGlisser;
import com.Telnorex.dialog.DialogTutoRappel;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType2;
import com.Telnorex.model.HoraireType3;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one station position `index` into `objectsText`/`objectsCode`, and a static reference to
 * the most recently created instance.
 */
public class HorairesGrandesLignes extends Fragment {



    /**
     * The list.
     */
    private GridView list;

    /**
     * The object text.
     */
    private String[] objectsText;

    /**
     * The object code.
     */
    private String[] objectsCode;

    /**
     * The mContext.
     */
    private Context mContext;

    /**
     * The spinner metro.
     */
    private Button spinnerMetro;

    /**
     * The self.
     */
    private static HorairesGrandesLignes self;

    /**
     * Pull-to-refresh container; if the layout lacks it, `onCreateView` returns no view.
     */
    private SwipeRefreshLayout refresher;

    /**
     * The index.
     */
    private int index = 0;
    /**
     * Inflated layout; the loading, error and grid helpers look up their views through it.
     */
    private View root;
    /**
     * A pull gesture reloads the schedule for the station at the current `index`.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefresh =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                }
            };

    /**
     * Receives DataManager's result code in `msg.what` on the looper of the thread that constructs
     * the fragment.
     */
    private Handler handlerRetour = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached or its view destroyed; `getString`
            // and the casts to the activity would fail then, so the message is dropped.
            if (getActivity() == null || getView() == null) {
                return;
            }
            // 1: success, 2: station unavailable, 3: network error
            switch (msg.what) {
                case 1:
                    // At most one tutorial runs per successful load, in a fixed order: the
                    // tutorial activity, then the reminder dialog, then the swipe dialog, each
                    // flagged so it appears once.
                    SharedPreferences prefs = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
                    if (!prefs.getBoolean("tutoFavoris", false))
                    {
                        SharedPreferences.Editor edit = prefs.edit();
                        startActivity(new Intent(mContext, TutoActivity.class));
                        edit.putBoolean("tutoFavoris", true);
                        edit.apply();
                    }
                    else if (!prefs.getBoolean("tutoPartage1", false))
                    {
                        DialogFragment dlg = DialogTutoRappel.newInstance();
                        // The flag is written only when the dialog is actually shown, so a
                        // finishing activity leaves it pending for the next load.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dlg.show(getChildFragmentManager(), "Rappel");
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("tutoPartage1", true);
                            edit.apply();
                        }
                    }
                    else if (!prefs.getBoolean("tutoGlisser", false))
                    {
                        DialogFragment dlg = DialogTutoGlisser.newInstance();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dlg.show(getChildFragmentManager(), "Glisser");
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("tutoGlisser", true);
                            edit.apply();
                        }
                    }

                    // Records a search analytics event before the results are shown.
                    MyApp.getInstance(getContext()).sendAppEvent(getContext(), "Recherche", "GrandesLignes");
                    hideLoad();
                    ((MasterHorairesActivity) getActivity()).showInter();
                    refresher.setRefreshing(false);
                    // Rebuilds the grid from the list DataManager has just stored.
                    refreshGares(Calendar.getInstance());
                    break;
                case 2:
                    // Errors keep the grid hidden and replace the spinner with the message;
                    // refreshing stops so another pull can retry.
                    showError(getString(R.string.gareNoDispo));
                    refresher.setRefreshing(false);
                    break;
                case 3:
                    showError(getString(R.string.generalErreurReseau));
                    refresher.setRefreshing(false);
                    break;
            }
        }
    };
    /**
     * Handles the refresh and favourite actions registered in `onViewCreated`.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() == null)
                return;
            if (intent.getAction().equals("ClickRefresh")) {
                refreshList();
            } else if (intent.getAction().equals("ClickFavoris")) {
                // The `isFavoris` extra carries the current state: false adds the station, true
                // removes it. The favourite is keyed by the button text and the code at `index`.
                if (!intent.getBooleanExtra("isFavoris", false)) {
                    Toast.makeText(getActivity(), R.string.gareAjoutFavoris, Toast.LENGTH_SHORT).show();
                    ((MasterHorairesActivity) getActivity()).setFavoris(true);
                    DataManager.getInstance(getActivity()).addFavoris(new Favoris(spinnerMetro.getText().toString(), objectsCode[index]));
                } else {
                    DataManager.getInstance(getActivity()).supprimerFavoris(new Favoris(spinnerMetro.getText().toString(), objectsCode[index]));
                    ((MasterHorairesActivity) getActivity()).setFavoris(false);
                    Toast.makeText(getActivity(), R.string.gareSupressFavoris, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Find index with name.
     *
     * @param name the name
     * @return the int
     */
    private int findIndexwithName(String name) {
        // Linear scan of the station names; an unknown name returns 0, so it falls back to the
        // first station.
        for (int i = 0; i < objectsText.length; i++) {
            if (name.equals(objectsText[i]))
                return i;
        }
        return 0;
    }

    /**
     * Gets the self.
     *
     * @return the self
     */
    public static HorairesGrandesLignes getSelf() {
        // Holds whichever instance last ran `onCreateView`, or null before any has.
        return self;
    }

    /**
     * Inits the config.
     *
     * @param orientation the orientation
     */
    private void initConfig(int orientation) {
        // Without a view, `list` may not be set yet, so the call does nothing.
        if (getView() == null || getActivity() == null)
            return;

        // Landscape shows two columns and any other orientation one; an existing adapter is also
        // told the orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            list.setNumColumns(2);
            if (list.getAdapter() != null)
                ((Horaires3Adapter) list.getAdapter()).setOrientation(orientation);
        } else {
            list.setNumColumns(1);
            if (list.getAdapter() != null)
                ((Horaires3Adapter) list.getAdapter()).setOrientation(orientation);
        }
    }

    /**
     * Sets the self.
     *
     * @param self the new self
     */
    public static void setSelf(HorairesGrandesLignes self) {
        HorairesGrandesLignes.self = self;
    }

    /**
     * Creates the dialog.
     */
    protected void createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setTitle(R.string.gareChoisirBis);
        // The current `index` is pre-checked in the list.
        builder.setSingleChoiceItems(objectsText, index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // `index` is updated before the request, so the reply, refreshes and
                        // favourite actions all use the new station.
                        index = which;
                        spinnerMetro.setText(objectsText[which]);
                        ((MasterHorairesActivity) getActivity()).setFavoris(DataManager.getInstance(getActivity()).getIsFavoris(objectsText[which]));
                        DataManager.getInstance(getActivity()).getListGrandesLignes(objectsCode[index], handlerRetour);
                        // The loading panel stays up until `handlerRetour` gets a result.
                        showLoad();
                    }
                }
        );
        builder.create().show();
    }

    /**
     * Hide load.
     */
    protected void hideLoad() {
        // Hides the loading or error panel and shows the grid.
        root.findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);
        root.findViewById(R.id.listGl).setVisibility(View.VISIBLE);
    }

    /**
     * Initiate favoris.
     *
     * @param fav the fav
     */
    public void initiateFavoris(Favoris fav) {
        // The favourite's departure name is mapped back to a position; a name not in the array
        // gives 0.
        index = findIndexwithName(fav.getDepart());
        ((MasterHorairesActivity) getActivity()).setFavoris(true);
        showLoad();
        spinnerMetro.setText(fav.getDepart());
        DataManager.getInstance(getActivity()).getListGrandesLignes(objectsCode[index], handlerRetour);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the column count when the orientation changes.
        initConfig(newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabgrandeslignes, container, false);
        root = v;
        // Publishes this instance through `getSelf`.
        setSelf(this);
        mContext = getActivity();
        // Each new view starts at the first station.
        index = 0;
        // The two arrays are parallel: the same position gives a station's label and its request
        // code.
        objectsText = getResources().getStringArray(R.array.gareMouvTitle);
        objectsCode = getResources().getStringArray(R.array.gareMouvCode);
        ((TextView) root.findViewById(R.id.spinnerBus)).setText(R.string.gareChoisir);
        ((MasterHorairesActivity) getActivity()).setFavorisVisible(false);
        spinnerMetro = root.findViewById(R.id.spinnerBus);
        list = root.findViewById(R.id.listGl);
        initConfig(getResources().getConfiguration().orientation);
        refresher = root.findViewById(R.id.swipeLayout);
        // With no swipe container, null is returned, leaving the fragment without a view.
        if (refresher != null) {
            refresher
                    .setColorSchemeResources(R.color.primaryDarkColor);
            refresher.setOnRefreshListener(onRefresh);
        } else
            v = null;
        return v;
    }

    @Override
    public void onDestroyView() {
        try {
            // Any failure to unregister, such as the receiver not being registered, is ignored so
            // view teardown continues.
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        // Records a screen-view analytics event each time the fragment resumes.
        MyApp.getInstance(getContext()).sendAppView(getContext(), "HorairesGrandesLignes");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in `onDestroyView`, so it lives only as long as the
        // view.
        IntentFilter iF = new IntentFilter("ClickRefresh");
        iF.addAction("ClickFavoris");
        mContext.registerReceiver(receiver, iF);
        spinnerMetro.setOnClickListener(onClickSpinnerButton);
        // A `Favoris` passed in the `fav` argument loads that station's schedule immediately.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable("fav") != null)
            initiateFavoris((Favoris) bundle.getSerializable("fav"));
    }

    /**
     * Refresh gares.
     *
     * @param currentTime the current time
     */
    protected void refreshGares(final Calendar currentTime) {
        // Takes DataManager's last fetched list and gives the grid a new adapter for it.
        List<HoraireType3> l = DataManager.getInstance(getActivity()).getListGrandesLignes();
        Horaires3Adapter adapt = new Horaires3Adapter(mContext, l);
        list.setAdapter(adapt);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                SimpleDateFormat format;
                Calendar cal = null;
                // Tries each known date format in order, keeping the first that parses; failures
                // are printed and the next format is tried. If none parse, `cal` stays null.
                Iterator<SimpleDateFormat> iterator = DataManager.getInstance(getActivity()).getListDateFormat().iterator();
                while (iterator.hasNext()) {
                    format = iterator.next();
                    try {
                        Date d = format.parse(((HoraireType3) parent.getItemAtPosition(position)).getTime().trim());
                        cal = Calendar.getInstance();
                        cal.setTime(d);
                        // Keeps the parsed time of day but moves it to today; e.g. "14:30" parsed
                        // onto an epoch date becomes 14:30 on the current day and year.
                        cal.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reminder title, e.g. "Station , Direction Lyon": the station button text
                // followed by the direction of the tapped item.
                String titre = spinnerMetro.getText().toString() + " , " + getString(R.string.generalDirection) + " " + ((HoraireType2) parent.getItemAtPosition(position)).getDirection();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The reminder dialog opens only when the time parsed and the "rappel" preference
                // is not turned off (it defaults to on).
                if (cal != null && prefs.getBoolean("rappel", true)) {
                    DialogFragment dlg = DialogRappelPartage.newInstance(cal, titre, new Favoris(spinnerMetro.getText().toString(), objectsCode[index]));
                    // A finishing or missing activity cannot host the dialog.
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    dlg.show(getChildFragmentManager(), "DialogRappelGrandesLignes");
                }
            }
        });
    }

    /**
     * Refresh list.
     */
    protected void refreshList() {
        // Reloads the station at the current `index`, which is the first station until the user
        // picks one.
        showLoad();
        DataManager.getInstance(getActivity()).getListGrandesLignes(objectsCode[index], handlerRetour);
    }

    /**
     * Show error.
     *
     * @param errorMessage the error message
     */
    protected void showError(String errorMessage) {
        root.findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
        root.findViewById(R.id.listGl).setVisibility(View.GONE);
        // The spinner is hidden so only the message is left in the panel.
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.loading_message)).setText(errorMessage);
    }

    /**
     * Show load.
     */
    protected void showLoad() {
        root.findViewById(R.id.LinearLayoutLoading).setVisibility(View.VISIBLE);
        root.findViewById(R.id.listGl).setVisibility(View.GONE);
        // Loading state: the spinner and the loading text replace the grid.
        root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.loading_message)).setText(R.string.generalChargementHoraires);
    }

    /**
     * Field initializers run at construction, so this listener exists before `onViewCreated`
     * attaches it.
     */
    private View.OnClickListener onClickSpinnerButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createDialog();
        }
    };
}
