/*
 * Fragment that takes a bus line from the user, loads that line's stops, lets the user pick one,
 * and lists the timetable for the chosen stop. Typing a line, either with the search button or the
 * keyboard's search action, asks DataManager for the stops through handlerRetourArret. Picking a
 * stop in showDialogArret stores its code and requests the timetable through handlerRetour, which
 * builds the list in refreshData. When the fragment opens from arguments or a favorite,
 * handlerRetourArretFavoris turns the stored stop name back into a code before the same timetable
 * request. The handlers, the broadcast receiver and the dialogs all share listeArret, code, index
 * and the line field's text.
 */
package com.Telnorex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Telnorex.R;
import com.Telnorex.adapter.ArretBusAdapter;
import com.Telnorex.adapter.SectionAdapter;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.dialog.DialogRappelPartage;
import com.Telnorex.dialog.DialogTutoGlisser;
import com.Telnorex.dialog.DialogTutoRappel;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Bus;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.model.LevenshteinDistance;
import com.Telnorex.model.Section;
import com.Telnorex.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

public class HorairesBus extends Fragment {

    private EditText ligneBus = null;
    private ImageView search = null;
    private RelativeLayout layoutArret = null;
    private List<Bus> listeArret = null;
    private Button arret = null;
    private ListView mListView = null;
    /**
     * Position preselected in the stop dialog; it is set to 0 each time a new stop list arrives.
     */
    private int index = 0;
    /**
     * Code of the chosen stop, used for timetable requests and favorites; while it is null
     * refreshList does nothing.
     */
    private String code = null;
    /**
     * Both this field and mContext hold the host activity from onCreateView, so they stay usable
     * in callbacks after getActivity() may have returned null.
     */
    private Activity activity = null;
    private View rootView = null;
    private SwipeRefreshLayout refresher = null;
    private Context mContext = null;

    /**
     * Si orientation paysage ou portrait
     * @param orientation 2 = paysage
     */
    private void initConfig(int orientation) {
        // Called from onConfigurationChanged and onViewCreated, so it returns early when there is
        // no view or activity left to resize.
        if (getView() == null || getActivity() == null) {
            return;
        }
        // Landscape lays the search area out horizontally with an 80dp minimum height and shows
        // the separator; any other orientation stacks it vertically at 120dp and hides the
        // separator.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getView().findViewById(R.id.sepBus).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_recherche).setMinimumHeight(Utils
                    .convertDpToPixel(getActivity(), 80));
            ((LinearLayout)getView().findViewById(R.id.layout_recherche)).setOrientation(LinearLayout.HORIZONTAL);
        }
        else {
            getView().findViewById(R.id.sepBus).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_recherche).setMinimumHeight(Utils
                    .convertDpToPixel(getActivity(), 120));
            ((LinearLayout)getView().findViewById(R.id.layout_recherche)).setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Si le téléphone a une connexion à Internet
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means the device has no network at all, which counts as not
        // connected.
        if (activeNetworkInfo == null) {
            return false;
        }
        else
            return activeNetworkInfo.isConnected();
    }

    /**
     * Initialisation à partir d'un Bundle d'arguments
     * @param idBus Ligne de bus
     * @param title Nom de l'arrêt
     */
    private void setBus(final String idBus, final String title) {
        ligneBus.setText(idBus+"");
        // The line map button stays hidden until a "LigneBus-<line>" broadcast for this line
        // reaches the receiver.
        rootView.findViewById(R.id.ligne).setVisibility(View.GONE);
        try {
            // The same receiver also listens for this line-specific action so it can show the map
            // link; a failed registration is only printed and the rest of setup goes on.
            ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("LigneBus-"
                    +ligneBus.getText().toString()), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        arret.setText(title);
        // The favorites handler is used here because only a stop name (title) is known, and that
        // handler maps the name back to a stop code.
        DataManager.getInstance(getActivity()).getBusArret(handlerRetourArretFavoris,
                ligneBus.getText().toString().trim());
        // Stop picker and list stay hidden and the loading view stays shown until the handler
        // runs.
        layoutArret.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.layoutBasRecherche).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);

    }

    /**
     * Pull-to-refresh reloads the timetable for the current stop code, if there is one.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshList();
        }
    };

    /**
     * Called only from handlerRetourArretFavoris, right after listeArret has been refilled. For
     * example, a stop named "Gare&nbsp;Nord" is compared as "GareNord", so the text passed in must
     * already be in that cleaned form.
     */
    protected String findCodeWithArret(String nomArret) {
        String res = null;
        if (nomArret == null) {
            return null;
        }
        for (int i = 0; i < listeArret.size(); i++) {
            // Names are compared after removing the entity text &raquo; and &nbsp;, the same
            // cleaning applied to the button text when a stop is picked. This returns the first
            // match's code, or null when nomArret is null or nothing matches.
            if (listeArret.get(i).getNom().replaceAll("&raquo;", "").replaceAll("&nbsp;", "")
                    .equals(nomArret)){
                res = listeArret.get(i).getCode();
                break;
            }
        }
        return res;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handlerRetourArret = new Handler() {

        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity or lost its view;
            // touching the views then would fail.
            if (getActivity() == null || getView() == null) return;
            // Resets the stop button to its prompt because a new line was entered and any earlier
            // stop no longer applies.
            arret.setText(getString(R.string.busChoisirArret));
            // Takes a snapshot of DataManager's list into a new list, which the dialog and the
            // name lookup then read.
            listeArret = new ArrayList<>(DataManager.getInstance(getActivity()).getListeArret());
            rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
            // The stop picker appears only when at least one stop came back; an empty list gives a
            // toast instead.
            if (listeArret.size() != 0)
                layoutArret.setVisibility(View.VISIBLE);
            else
                Toast.makeText(mContext, R.string.busErreurArret, Toast.LENGTH_SHORT).show();
            index = 0;
        }

    };

    @SuppressLint("HandlerLeak")
    private final Handler handlerRetourArretFavoris = new Handler() {

        public void handleMessage(Message msg) {
            if (getView() == null || getActivity() == null) return;
            // Unlike handlerRetourArret, this one keeps the stop name already on the button,
            // because that name came from the arguments or the favorite.
            listeArret = new ArrayList<>(DataManager.getInstance(getActivity()).getListeArret());
            ((MasterHorairesActivity)getActivity()).setFavorisVisible(true);

            rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
            if (listeArret.size() != 0)
                layoutArret.setVisibility(View.VISIBLE);
            else
                Toast.makeText(mContext, R.string.busErreurArret, Toast.LENGTH_SHORT).show();
            // First tries an exact match on the cleaned stop name shown on the button.
            code = findCodeWithArret(arret.getText().toString());
            if (code != null) {
                mListView.setVisibility(View.INVISIBLE);
                // Posting the call to the refresher lets the spinner turn on once the layout can
                // show it.
                refresher.post(new Runnable() {
                    @Override
                    public void run() {
                        refresher.setRefreshing(true);
                    }
                });
                DataManager.getInstance(getActivity()).getBus(ligneBus.getText().toString().trim(), handlerRetour, code);
            }
            else {
                // Fallback when the exact name is not found: the stop names are cleaned the same
                // way, and LevenshteinDistance.getBestString picks one of them for the stored
                // text.
                List<String> tempArretString = new ArrayList<>();
                for (int i = 0; i < listeArret.size(); i++) {
                    tempArretString.add(listeArret.get(i).getNom().replaceAll("&raquo;", "")
                            .replaceAll("&nbsp;", ""));
                }
                String tempArret = LevenshteinDistance.getBestString(arret.getText().toString(), tempArretString);
                code = findCodeWithArret(tempArret);
                if (code != null) {
                    // The button takes the matched name, so a favorite saved later uses the stop's
                    // current spelling.
                    arret.setText(tempArret);
                    mListView.setVisibility(View.INVISIBLE);
                    refresher.post(new Runnable() {
                        @Override
                        public void run() {
                            refresher.setRefreshing(true);
                        }
                    });
                    DataManager.getInstance(getActivity()).getBus(ligneBus.getText().toString().trim(), handlerRetour, code);
                } else
                    Toast.makeText(mContext, R.string.busErreurArret, Toast.LENGTH_SHORT).show();
            }
            index = 0;
        }

    };

    /**
     * Timetable reply: what 1 means success, 2 means no timetable is available and 3 means a
     * network error.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handlerRetour = new Handler() {

        public void handleMessage(Message msg) {

            if (getActivity() == null || getView() == null) {
                return;
            }

            if (msg.what == 1) { //Reussite
                // Each successful load shows at most one tutorial, in a fixed order: TutoActivity
                // first, then the reminder dialog, then the swipe dialog. So the first success
                // opens TutoActivity, the second the reminder tutorial and the third the swipe
                // tutorial. Each flag is saved when its tutorial is shown.
                final SharedPreferences preferences = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
                if (!preferences.getBoolean("tutoFavoris", false)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    startActivity(new Intent(mContext, TutoActivity.class));
                    editor.putBoolean("tutoFavoris", true);
                    editor.apply();
                }
                else if (!preferences.getBoolean("tutoPartage1", false)) {
                    DialogFragment dialog = DialogTutoRappel.newInstance();
                    // A dialog is shown and its flag saved only while the activity is alive and
                    // not finishing; otherwise the same tutorial is tried again on the next
                    // success.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show(getChildFragmentManager(), "Rappel");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("tutoPartage1", true);
                        editor.apply();
                    }
                }
                else if (!preferences.getBoolean("tutoGlisser", false)) {
                    DialogFragment dialog = DialogTutoGlisser.newInstance();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show(getChildFragmentManager(), "Glisser");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("tutoGlisser", true);
                        editor.apply();
                    }
                }
                MyApp.getInstance(getContext()).sendAppEvent();

                ((MasterHorairesActivity)getActivity()).showInter();

                // The spinner stops before the list is rebuilt, and the current time becomes the
                // base for any reminder set from a row.
                refresher.setRefreshing(false);
                refreshData(Calendar.getInstance());
            }
            else if (msg.what == 2) {   //Erreur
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
     * Handles three kinds of actions: ClickRefresh and ClickFavoris, registered in onViewCreated,
     * and "LigneBus-<line>", registered each time a line is searched.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (getView() == null) return;
            if (intent.getAction().equals("ClickRefresh")) {
                refreshList();
            }
            else if (intent.getAction().equals("ClickFavoris")) {
                // The isFavoris extra tells the current state: false adds the current line, stop
                // name and code as a favorite, and true removes them.
                if (!intent.getBooleanExtra("isFavoris", false)) {
                    Toast.makeText(getActivity(), R.string.busAjoutFavoris,
                            Toast.LENGTH_SHORT).show();
                    DataManager.getInstance(getActivity()).addFavoris(new Favoris(
                            ligneBus.getText().toString().trim(), arret.getText().toString(), code));
                    ((MasterHorairesActivity)getActivity()).setFavoris(true);
                }
                else {
                    // The toast and the icon change only when DataManager reports that the
                    // favorite was removed.
                    if (DataManager.getInstance(getActivity()).supprimerFavoris(
                            new Favoris(ligneBus.getText().toString().trim(),
                                    arret.getText().toString(), code))) {
                        Toast.makeText(getActivity(), R.string.busSupressFavoris,
                                Toast.LENGTH_SHORT).show();
                        ((MasterHorairesActivity)getActivity()).setFavoris(false);
                    }
                }
            }
            else if (intent.getAction().contains("-") && intent.getAction().split("-").length >= 2 &&
                    intent.getAction().split("-")[1].equals(ligneBus.getText().toString().trim())) {
                // The action must carry the current line after its hyphen, so "LigneBus-12"
                // matches line "12". It then shows the map button, which opens the broadcast's
                // url.
                rootView.findViewById(R.id.ligne).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ligne).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The map page is opened only with a live connection; otherwise a toast
                        // explains why.
                        if (isConnected()) {
                            startActivity(new Intent(getActivity(),
                                    WebViewActivity.class).putExtra("url", intent.getStringExtra("url")));
                        }
                        else
                            Toast.makeText(getActivity(), R.string.busConnectePlan,
                                    Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

    };

    private final View.OnClickListener onArretClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDialogArret();
        }
    };

    private final View.OnTouchListener onTouchLigne = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Releasing or cancelling a touch on the line field clears the whole search: panels
            // are hidden, the stop code is dropped, the line text is emptied and the favorite icon
            // is hidden, so the user starts over.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                rootView.findViewById(R.id.layoutBasRecherche).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                layoutArret.setVisibility(View.GONE);
                arret.setText(R.string.busChoisirArret);
                code = null;
                ligneBus.setText("");
                rootView.findViewById(R.id.ligne).setVisibility(View.GONE);
                ((MasterHorairesActivity)getActivity()).setFavorisVisible(false);
                mListView.setVisibility(View.GONE);
            }
            // Returning false leaves the touch unconsumed, so the EditText still gets focus and
            // the keyboard.
            return false;
        }
    };

    private final View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The keyboard is hidden before loading so it does not cover the results.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(arret.getWindowToken(), 0);
            layoutArret.setVisibility(View.GONE);
            // Lines are searched in upper case, and the receiver filter below is built from this
            // upper-cased text.
            ligneBus.setText(ligneBus.getText().toString().toUpperCase());
            rootView.findViewById(R.id.layoutBasRecherche).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ligne).setVisibility(View.GONE);
            try {
                ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("LigneBus-"
                        + ligneBus.getText().toString()), ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mListView.setVisibility(View.INVISIBLE);
            // Stops are requested with the trimmed line; the reply goes to handlerRetourArret,
            // which shows the picker.
            DataManager.getInstance(getActivity()).getBusArret(handlerRetourArret,
                    ligneBus.getText().toString().trim());
        }
    };

    private final TextView.OnEditorActionListener onLigneEditorListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Only the keyboard's search action starts a lookup. It does the same work as the
            // search button, but it neither hides the keyboard nor hides the list.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ligneBus.setText(ligneBus.getText().toString().toUpperCase());
                rootView.findViewById(R.id.layoutBasRecherche).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ligne).setVisibility(View.GONE);
                try {
                    ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("LigneBus-"
                            + ligneBus.getText().toString().trim()), ContextCompat.RECEIVER_NOT_EXPORTED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataManager.getInstance(getActivity()).getBusArret(handlerRetourArret,
                        ligneBus.getText().toString().trim());
            }
            // Returning false lets the keyboard's default handling of the action go on.
            return false;
        }
    };

    /**
     * Initialisation des favoris
     * @param fav favori à afficher
     */
    public void initiateFavoris(final Favoris fav) {
        ((MasterHorairesActivity) getActivity()).setFavoris(true);
        // Same setup as setBus, but the line and stop name come from the Favoris object and the
        // favorite icon is switched on at once.
        ligneBus.setText(fav.getId());
        rootView.findViewById(R.id.ligne).setVisibility(View.GONE);
        try {
            ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("LigneBus-"
                    +ligneBus.getText().toString()), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored departure name is resolved to a code by handlerRetourArretFavoris, which
        // reads the stop button's text.
        DataManager.getInstance(getActivity()).getBusArret(handlerRetourArretFavoris,
                ligneBus.getText().toString().trim());
        arret.setText(fav.getDepart());
        layoutArret.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.layoutBasRecherche).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the search layout for the new orientation, since the view is kept when the
        // configuration changes.
        initConfig(newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.tabbus, container, false);
        // Stores the host activity for later use by listeners that run after this callback.
        activity  = getActivity();
        mContext = getActivity();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregisters every filter this receiver was registered with; if it was never
            // registered, the exception is ignored.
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
        // Refresh and favorite actions are received from the start, while line-specific actions
        // are added only when a line is searched.
        IntentFilter filter = new IntentFilter("ClickRefresh");
        filter.addAction("ClickFavoris");
        // On enregistre le receiver avec les filtres
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        layoutArret = rootView.findViewById(R.id.layout_arret);
        ligneBus = rootView.findViewById(R.id.ligneBus);
        search = rootView.findViewById(R.id.okBus);
        arret = rootView.findViewById(R.id.spinnerBus);
        mListView = rootView.findViewById(R.id.listBus);
        ligneBus.setOnTouchListener(onTouchLigne);
        arret.setOnClickListener(onArretClickListener);
        search.setOnClickListener(onOkClickListener);
        ligneBus.setOnEditorActionListener(onLigneEditorListener);
        // Applies the orientation that is current when the view is created; later changes come
        // through onConfigurationChanged.
        initConfig(getResources().getConfiguration().orientation);
        refresher = rootView.findViewById(R.id.swipeLayout);
        // Arguments are read only when the swipe layout exists, because every load path uses
        // refresher.
        if (refresher != null) {
            refresher.setColorSchemeResources(R.color.primaryDarkColor);
            refresher.setOnRefreshListener(onRefresh);

            Bundle params = getArguments();
            if (params != null) {
                // An "idBus" argument opens a line and stop by name; without it the arguments must
                // hold a Favoris under "fav".
                if (params.getString("idBus") != null) {
                    setBus(params.getString("idBus"), params.getString("title"));
                }
                else {
                    initiateFavoris((Favoris)params.getSerializable("fav"));
                }
            }
        }
    }

    protected void refreshData(final Calendar today) {
        mListView.setVisibility(View.VISIBLE);
        // Sections come from DataManager, which filled them before handlerRetour received success.
        List<Section> sections = DataManager.getInstance(getActivity()).getListSections();
        mListView.setAdapter(new SectionAdapter(mContext, sections));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only timetable rows of type HoraireType1 can set a reminder; taps on other rows
                // are ignored.
                if (!(adapterView.getItemAtPosition(position) instanceof HoraireType1)) {
                    return;
                }
                // The time text keeps only word characters, whitespace and dots. The Scanner then
                // splits on anything that is not a letter, digit, comma, dot or hyphen, so its
                // first token is the wait time. For example, "12 min" gives the token "12", while
                // "14h30" gives no number and no dialog.
                String tempo = ((HoraireType1) adapterView.getItemAtPosition(position)).getTime()
                        .trim()
                        .replaceAll("[^\\w\\s\\.]", "").trim();
                Scanner scanner = new Scanner(tempo);
                scanner.useDelimiter("[^\\p{Alnum},\\.-]");
                // Reminder text: the line, a stop label, the stop name with HTML rendered, then
                // the direction with HTML rendered.
                String rappelText = ligneBus.getText().toString() + getString(R.string.busPassageArret)
                        + Html.fromHtml(arret.getText().toString())
                        + " , " + getString(R.string.generalDirection) + Html.fromHtml(((HoraireType1) adapterView
                        .getItemAtPosition(position))
                        .getDirection());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // A dialog appears only when the first token reads as a number and the "rappel"
                // preference is on; the preference is on when it was never set.
                if (scanner.hasNextDouble() && prefs.getBoolean("rappel", true)) {
                    // The reminder time is the moment the list was built plus the waiting minutes,
                    // and the int cast drops any fraction.
                    final Calendar reveil = (Calendar)today.clone();
                    reveil.add(Calendar.MINUTE, (int)scanner.nextDouble());
                    DialogFragment dialog = DialogRappelPartage.newInstance(reveil, rappelText,
                            new Favoris(ligneBus.getText().toString().trim(), arret.getText().toString(), code));
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show(getChildFragmentManager(), "DialogRappelBus");
                    }
                }
            }
        });
    }

    /**
     * Refreshes only once a stop code is known; it is reached from pull-to-refresh and from the
     * ClickRefresh broadcast.
     */
    public void refreshList() {
        if (code != null) {
            refresher.post(new Runnable() {
                @Override
                public void run() {
                    refresher.setRefreshing(true);
                }
            });
            DataManager.getInstance(getActivity()).getBus(ligneBus.getText().toString().trim(), handlerRetour, code);
        }
    }

    public void showDialogArret() {
        AlertDialog.Builder choixArret = new AlertDialog.Builder(mContext);
        choixArret.setTitle(R.string.busChoisirArretBis);
        ArretBusAdapter adapter = new ArretBusAdapter(listeArret, mContext);
        // The dialog preselects index, which is 0 after each stop load and the last chosen
        // position after that.
        choixArret.setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picks outside the current stop list are ignored, and the dialog stays open.
                if (listeArret != null && which < listeArret.size()) {
                    dialog.dismiss();
                    index = which;
                    code = listeArret.get(which).getCode();
                    // The stop name is cleaned of "&raquo;" and "&nbsp;" in the same way that
                    // findCodeWithArret compares names.
                    arret.setText(listeArret.get(which).getNom().replace("&raquo;", "").replace("&nbsp;", ""));
                    mListView.setVisibility(View.INVISIBLE);
                    refresher.post(new Runnable() {
                        @Override
                        public void run() {
                            refresher.setRefreshing(true);
                        }
                    });
                    // Uses the chosen item's code directly, which is the same value just stored in
                    // code.
                    DataManager.getInstance(getActivity()).getBus(ligneBus.getText().toString()
                            .trim(), handlerRetour, listeArret.get(which).getCode());
                    ((MasterHorairesActivity)getActivity()).setFavoris(
                            DataManager.getInstance(getActivity()).getIsFavorisBus(arret.getText()
                                    .toString(), ligneBus.getText().toString()));
                }
            }
        });
        choixArret.create().show();
    }


    protected void showError(String txt) {
        // Uses getContext() rather than mContext, so it reads the fragment's current context.
        Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT).show();
    }

}
