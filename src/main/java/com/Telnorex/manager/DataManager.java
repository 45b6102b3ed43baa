/*
 * Central holder for the app's transit data: a lazily created singleton keeps the last context and
 * serves favourites, station and line lookup tables, and next-departure lists for metro, RER,
 * train and bus. Favourites live as JSON in shared preferences, are loaded on the first
 * getListFavoris call, and each change is written back through enregistrer. The train code and bus
 * line tables are read from raw resources on background threads guarded by loading flags, and
 * callers poll those flags for up to 10 seconds. Departure requests build a JSON body, run an
 * AsyncTask that posts it, then store or forward the parsed list and report a result code to the
 * handler last passed in; the id-taking request methods also start a 17-second cancel timer.
 */
package com.Telnorex.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.Telnorex.R;
import com.Telnorex.adapter.Horaires1Adapter;
import com.Telnorex.custom.TagList;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.ActionItem;
import com.Telnorex.model.AmazeItem;
import com.Telnorex.model.Bus;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.model.HoraireType2;
import com.Telnorex.model.Item;
import com.Telnorex.model.Section;
import com.Telnorex.util.MetroMap;
import com.Telnorex.util.RerMap;
import com.Telnorex.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static DataManager instance = null;
    /**
     * Context kept from the latest getInstance call with a non-null argument; every resource,
     * preference, toast, analytics and broadcast call here goes through it, so the first
     * getInstance call needs a non-null context.
     */
    private static Context mContext;

    /**
     * Line key to a position: each value equals the index of the matching entry in the list
     * initListMetro builds, for example tram5 maps to 21, the position of BT5. Keys not put here,
     * such as tram4, make getItemMetroId return null.
     */
    private final HashMap<String, Integer> hashMapLocation;

    /**
     * Last metro list from an id-0 request, replaced whole by updateMetroTask or by a request with
     * an empty ligne.
     */
    private List<HoraireType1> listMetro;
    /**
     * Handler for metro results. Each request overwrites it and the tasks read it only when they
     * finish, so results reach whichever handler was set last.
     */
    private Handler handlerMetro;
    public static final int TYPE_METRO = 0;

    private List<HoraireType2> listTrain;
    /**
     * Station name to train codes, each code cut to at most 7 characters and several codes for one
     * name joined with '/'; filled by initTransiliens on a background thread and read by getCode.
     */
    public static ConcurrentHashMap<String, String> listTransiliens = new ConcurrentHashMap<>();
    /**
     * Same form as listTransiliens but built from MyApp.PATCH_TRAINS; getCode looks here first, so
     * an entry here overrides the resource entry of the same name.
     */
    public static ConcurrentHashMap<String, String> listTransiliensPatch = new ConcurrentHashMap<>();
    /**
     * Raised when the initTransiliens thread ends, whether or not loading worked; getListTrains
     * polls it.
     */
    private boolean isTransilienOk;
    /**
     * Guards against starting a second loader thread while one is still running.
     */
    private boolean isTransilienIniting;
    /**
     * Shared by the RER and train requests, with the same last-set rule as handlerMetro.
     */
    private Handler handlerTrains;
    private List<HoraireType2> listRer;
    public static final int TYPE_TRAIN = 1;

    /**
     * Bus sections for the screen fed by getBus(ligne, handler, depart); replaced by
     * updateBusAppliTask under the MyApp.NEW_SYSTEM_BUS_DATE rule.
     */
    private TagList<Section> listSections1 = new TagList<>();
    /**
     * Stops of the line asked for in getBusArret, rebuilt on each call.
     */
    private List<Bus> listArretBus;
    /**
     * Upper-cased bus line code to line id, from the arrayLines entries of the bus resource; the
     * request methods look it up with the trimmed line name.
     */
    public static ConcurrentHashMap<String, String> busMap = new ConcurrentHashMap<>();
    /**
     * Upper-cased line code to its direction ids as one comma-separated string, which the bus
     * tasks split into one or two request directions.
     */
    public static ConcurrentHashMap<String, String> busMapDirection = new ConcurrentHashMap<>();
    /**
     * Line id back to line code, used to label location items with the lines that serve each stop.
     */
    public static ConcurrentHashMap<String, String> busMapReversed = new ConcurrentHashMap<>();
    /**
     * Stops read from the bus resource, each with its name, position and the ids of the lines that
     * serve it; null until initNewSystem has loaded it.
     */
    private List<AmazeItem> listAmazeItems;
    private Handler handlerBus;
    /**
     * isNewSystemLoading stops a second loader thread; isNewSystemLoaded is raised when the loader
     * ends, even after a failure, and callers poll it.
     */
    private boolean isNewSystemLoading;
    private boolean isNewSystemLoaded;
    public static final int TYPE_BUS = 2;

    private List<Favoris> listFavoris;
    private Handler handlerEnregistrer;
    /**
     * Set at the end of initListFavoris so getListFavoris reads preferences only once.
     */
    private boolean favHasBeenInitialized = false;

    private List<ActionItem> listActionItem;

    private List<Item> listLocation;

    /**
     * Date patterns, filled lazily by getListDateFormat.
     */
    private List<SimpleDateFormat> listFormat;

    /**
     * Starts with empty lists so the getters return empty rather than null before any request
     * finishes.
     */
    public DataManager() {
        this.listMetro = new ArrayList<HoraireType1>();
        this.listTrain = new ArrayList<HoraireType2>();
        this.listRer = new ArrayList<HoraireType2>();
        this.listArretBus = new ArrayList<Bus>();
        this.listFavoris = new ArrayList<Favoris>();
        this.listActionItem = new ArrayList<ActionItem>();
        this.listLocation = new ArrayList<Item>();
        hashMapLocation = new HashMap<String, Integer>();
        this.hashMapLocation.put("metro1", 0);
        this.hashMapLocation.put("metro2", 1);
        this.hashMapLocation.put("metro3", 2);
        this.hashMapLocation.put("metro3b", 3);
        this.hashMapLocation.put("metro4", 4);
        this.hashMapLocation.put("metro5", 5);
        this.hashMapLocation.put("metro6", 6);
        this.hashMapLocation.put("metro7", 7);
        this.hashMapLocation.put("metro7b", 8);
        this.hashMapLocation.put("metro8", 9);
        this.hashMapLocation.put("metro9", 10);
        this.hashMapLocation.put("metro10", 11);
        this.hashMapLocation.put("metro11", 12);
        this.hashMapLocation.put("metro12", 13);
        this.hashMapLocation.put("metro13", 14);
        this.hashMapLocation.put("metro14", 15);
        this.hashMapLocation.put("tram1", 16);
        this.hashMapLocation.put("tram2", 17);
        this.hashMapLocation.put("tram3a", 18);
        this.hashMapLocation.put("tram3b", 19);
        this.hashMapLocation.put("tram5", 21);
        this.hashMapLocation.put("tram7", 23);
        this.listFormat = new ArrayList<SimpleDateFormat>();
    }

    /**
     * Run 17 seconds after a metro request: an unfinished task is cancelled, which keeps AsyncTask
     * from calling its onPostExecute, so -1 is the only message the handler gets for it.
     */
    private void cancelUnfinishedMetroTask(updateMetroTask task) {
        if (task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            handlerMetro.sendEmptyMessage(-1);
        }
    }

    /**
     * Closes quietly and accepts null; the loaders call it in finally after already closing the
     * stream, which has no effect on a closed stream.
     */
    private void closeStream(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Writes the whole favourite list, in list order, as an object whose LISTE_FAVORIS array holds
     * one record per favourite, and stores its text under FAVORIS in the TelnoRex preferences;
     * initListFavoris reads the same keys back. apply() queues the write to disk asynchronously.
     */
    private void enregistrer() {
        JSONObject json = new JSONObject();
        JSONArray jArray = new JSONArray();
        int i = 0;
        try {
            while (i < listFavoris.size()) {
                JSONObject favoris = new JSONObject();
                favoris.put("NOM", listFavoris.get(i).getNom());
                favoris.put("NOM_INITIAL", listFavoris.get(i).getNomInitial());
                favoris.put("NOM_DEF", listFavoris.get(i).getNomDefinitif());
                favoris.put("TYPE", listFavoris.get(i).getType());
                favoris.put("DIRECTION", listFavoris.get(i).getDirection());
                favoris.put("DEPART", listFavoris.get(i).getDepart());
                favoris.put("ARRIVE", listFavoris.get(i).getArriver());
                favoris.put("ID", listFavoris.get(i).getId());
                jArray.put(i, favoris);
                i++;
            }
            json.accumulate("LISTE_FAVORIS", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences pref = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("FAVORIS", json.toString());
        edit.apply();
    }

    /**
     * Returns the first code for a station name: the patch map wins over the resource map, and a
     * value such as c1/c2, built from two entries with the same name, yields c1. It gives null
     * when neither map holds the name, which getListTrains turns into message -1.
     */
    public static synchronized String getCode(String gare) {
        if (listTransiliensPatch != null && listTransiliensPatch.get(gare) != null) {
            String code = listTransiliensPatch.get(gare);
            String[] codes = code.split("/");
            if (codes.length > 0)
                return codes[0];
        }
        if (listTransiliens != null && listTransiliens.get(gare) != null) {
            String code = listTransiliens.get(gare);
            String[] codes = code.split("/");
            if (codes.length > 0)
                return codes[0];
        }
        return null;
    }

    /**
     * Lazily creates the shared instance; a non-null context replaces the stored one even when the
     * instance already exists.
     */
    public static DataManager getInstance(Context context) {
        if (context != null)
            mContext = context;
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * Rebuilds listFavoris from the FAVORIS preference, starting the train code loader first so it
     * runs in the background meanwhile. Missing or unreadable text throws JSONException, which is
     * recorded and clears the stored key, and the list stays empty. A missing LISTE_FAVORIS array
     * also leaves it empty, while a single bad record is recorded and skipped so the rest still
     * load.
     */
    private void initListFavoris() {
        initTransiliens();
        listFavoris = new ArrayList<Favoris>();
        SharedPreferences pref = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
        JSONObject json = null;
        try {
            json = new JSONObject(pref.getString("FAVORIS", ""));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            pref.edit().remove("FAVORIS").apply();
        }
        if (json != null) {
            try {
                JSONArray favoris = json.getJSONArray("LISTE_FAVORIS");
                for (int i = 0; i < favoris.length(); i++) {
                    Favoris fav = null;
                    try {
                        JSONObject jsonfav = favoris.getJSONObject(i);
                        // NOM_INITIAL is optional and becomes null; every other field is required,
                        // and a missing one throws and drops only this record.
                        fav = new Favoris(jsonfav.getString("NOM"),
                                jsonfav.optString("NOM_INITIAL", null),
                                jsonfav.getString("NOM_DEF"),
                                jsonfav.getString("DEPART"),
                                jsonfav.getString("ARRIVE"),
                                jsonfav.getInt("TYPE"),
                                jsonfav.getString("DIRECTION"),
                                jsonfav.getString("ID"));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Exception adding fav 204 "+favoris));
                    }
                    if (fav != null)
                        listFavoris.add(fav);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Exception loading fav list 209"));
            }
        }
        if (listFavoris == null) {
            listFavoris = new ArrayList<Favoris>();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("List is NULL Impossible"));
        }
        // remove(null) takes out one null per pass, so the loop repeats until none are left.
        while (listFavoris.contains(null)) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Removing null. This should not happen 214"));
            listFavoris.remove(null);
        }
        // From here on getListFavoris returns this list without reading preferences again.
        favHasBeenInitialized = true;
        MyApp.getInstance(mContext).setUpShortcuts(mContext);
    }

    /**
     * Starts one loader thread when none is running and the code map is empty; a call while
     * loading, or after a load that filled the map, does nothing. Callers do not wait here and
     * poll isTransilienOk instead.
     */
    private synchronized void initTransiliens() {
        if (!isTransilienIniting && (listTransiliens == null || listTransiliens.size() == 0)) {
            isTransilienOk = false;
            isTransilienIniting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    JSONArray jArray = null;
                    // The whole resource is read into one string before it is parsed as a JSON
                    // array; any failure leaves jArray null.
                    try {
                        is = mContext.getResources().openRawResource(R.raw.allcodes_transilien);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        is.close();
                        jArray = new JSONArray(sb.toString());
                    } catch (Exception e) {
                    } finally {
                        closeStream(is);
                    }
                    try {
                        // A null jArray throws on length() and leaves this new map empty, so
                        // getCode then gives null for every name. Example: two entries named A
                        // with codes 1234567890 and 7654321 give A mapped to 1234567/7654321.
                        listTransiliens = new ConcurrentHashMap<String, String>();
                        for (int i = 0; i < jArray.length(); i++) {
                            String key = jArray.optJSONObject(i).optString("name");
                            String value = jArray.optJSONObject(i).optString("codeTR3A");
                            if(value.length()>7)value=value.substring(0,7);
                            if (listTransiliens.containsKey(key))
                                listTransiliens.put(key, listTransiliens.get(key) + "/" + value);
                            else
                                listTransiliens.put(key, value);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Rebuilt on every load; when MyApp.PATCH_TRAINS is null or empty it stays
                        // empty and getCode uses only the resource map.
                        listTransiliensPatch = new ConcurrentHashMap<String, String>();
                        if(MyApp.PATCH_TRAINS!=null&&!MyApp.PATCH_TRAINS.isEmpty()){
                           JSONArray jPatch=new JSONArray(MyApp.PATCH_TRAINS);
                            for (int i = 0; i < jPatch.length(); i++) {
                                String key = jPatch.optJSONObject(i).optString("name");
                                String value = jPatch.optJSONObject(i).optString("codeTR3A");
                                if(value.length()>7)value=value.substring(0,7);
                                if (listTransiliensPatch.containsKey(key))
                                    listTransiliensPatch.put(key, listTransiliensPatch.get(key) + "/" + value);
                                else
                                    listTransiliensPatch.put(key, value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when reading or parsing failed, so polling callers stop waiting,
                    // possibly with an empty map. The patch map above is built before this flag is
                    // raised.
                    isTransilienOk = true;
                    // Cleared last, so a later call can start a new load if the map came out
                    // empty.
                    isTransilienIniting = false;
                }
            }).start();
        }
    }

    /**
     * Adds one direction's departures to mapList, grouped by destination name, and returns 1, or 2
     * when the JSON lacks the expected fields. Live stops give waiting times such as 4 min, or
     * TERMINE when the field is absent; without live stops the theoretical times are used. The bus
     * tasks call it once per direction with the same map, so both directions merge into it.
     */
    private int parseBusDirJson(HashMap<String, ArrayList<HoraireType1>> mapList, JSONObject json) {
        try {
            JSONArray jArray = json.optJSONArray("nextStops");
            if (jArray != null && jArray.length() > 0) {
                for (int j = 0; j < jArray.length(); j++) {
                    String dir = jArray.getJSONObject(j).optString("destinationName", "");
                    // Entries without a destination name are skipped.
                    if (!dir.isEmpty()) {
                        if (!mapList.containsKey(dir))
                            mapList.put(dir, new ArrayList<HoraireType1>());
                        ArrayList<HoraireType1> temp = mapList.get(dir);
                        String time = jArray.getJSONObject(j).optString("waitingTimeInMinutes", "TERMINE");
                        if (!time.equals("TERMINE")) time += " min";
                        temp.add(new HoraireType1(dir, time));
                        mapList.put(dir, temp);
                    }
                }
            } else {
                // now is taken before the loop, so a time that fails to parse becomes a slightly
                // later moment and then fails the check below.
                Date now = new Date();
                JSONArray horaires = json.getJSONArray("theoreticalNextStops");
                for (int j = 0; j < horaires.length(); j++) {
                    String dir = horaires.getJSONObject(j).optString("destinationName", "");
                    if (!dir.isEmpty()) {
                        if (!mapList.containsKey(dir))
                            mapList.put(dir, new ArrayList<HoraireType1>());
                        ArrayList<HoraireType1> temp = mapList.get(dir);
                        SimpleDateFormat formatMetro = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Date d;
                        try {
                            d = formatMetro.parse(horaires.getJSONObject(j).optString("dateTime", ""));
                        } catch (Exception e) {
                            d = new Date();
                        }
                        // Keeps only departures more than a minute ahead: at 12:00, one due at
                        // 12:03 is shown as 12:03 and one due at 12:00:30 is dropped. The
                        // destination key stays in the map even when none of its times pass.
                        if (d.getTime() - 60 * 1000 > now.getTime()) {
                            String date = DateFormat.format("kk:mm", d).toString();
                            temp.add(new HoraireType1(dir, date));
                        }
                        mapList.put(dir, temp);
                    }
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * A null favourite is recorded and not added; otherwise the list is saved at once, on the
     * calling thread.
     */
    public void addFavoris(Favoris favoris) {
        if (favoris != null) {
            listFavoris.add(favoris);
            enregistrer();
        } else {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Can't add a null fav"));
        }
    }

    /**
     * Requests next buses for one stop; the result arrives as a message whose what is id and whose
     * obj is the sorted list. If the bus tables are not loaded it starts initNewSystem and blocks
     * the calling thread for up to 50 × 200 ms = 10 s waiting for them.
     */
    public void getBus(String ligne, final String depart, Handler handler, int id) {
        handlerBus = handler;
        final updateBusTask task = new updateBusTask();
        // After 17 s an unfinished task is cancelled and -1 sent; a cancelled AsyncTask skips
        // onPostExecute, so no list message follows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                    handlerBus.sendEmptyMessage(-1);
                }
            }
        }, 17 * 1000);
        // Each request logs a select-content analytics event with the stop and line before any
        // network work.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "bus");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, depart);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ligne);
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        if (!isNewSystemLoaded) {
            initNewSystem();
            int i = 0;
            while (i < 50 && !isNewSystemLoaded) {
                i++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // __DIR__ is left in the body for updateBusTask to fill with each direction id of the
        // line. A line missing from busMap gives an empty lineId.
        String json = "{\"stopAreaId\":\"__CODE__\",\"lineId\":\"__LINE__\",\"directionId\":\"__DIR__\",\"mode\":\"__MODE__\"}";
        json = json.replace("__CODE__", depart);
        json = json.replace("__MODE__", "next");
        json = json.replace("__LINE__", busMap.containsKey(ligne.trim()) ? busMap.get(ligne.trim()) : "");
        // The task receives the body, the id as text and the untrimmed line name, which it uses to
        // look up busMapDirection.
        Utils.execute(task, new String[]{json, id + "", ligne});
    }

    /**
     * Lists the stops served by a line: message 1 when the line is known, followed by a plan
     * lookup, or message 3 with an empty list when it is not. The wait for the bus tables runs on
     * the calling thread, the search on a new one.
     */
    public void getBusArret(final Handler handler, final String ligne) {
        handlerBus = handler;
        if (!isNewSystemLoaded) {
            initNewSystem();
            int i = 0;
            while (i < 50 && !isNewSystemLoaded) {
                i++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        new Thread(new Runnable() {
            public void run() {
                if (busMap.containsKey(ligne.trim())) {
                    String code = busMap.get(ligne.trim());
                    listArretBus = new ArrayList<Bus>();
                    // A stop is kept when its line id list contains the line's id; order follows
                    // the resource.
                    for (int i = 0; i < listAmazeItems.size(); i++) {
                        if (listAmazeItems.get(i).getListLinesId().contains(code)) {
                            Bus bus = new Bus(listAmazeItems.get(i).getId(), listAmazeItems.get(i).getName());
                            listArretBus.add(bus);
                        }
                    }
                    handlerBus.sendEmptyMessage(1);
                    // Runs on this background thread because getLigneBus makes blocking network
                    // calls.
                    getLigneBus(ligne);
                } else {
                    listArretBus = new ArrayList<Bus>();
                    handlerBus.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Finds the first favourite whose definitive name equals fav; fav must not be null.
     */
    public Favoris getFavoris(String fav) {
        for (int i = 0; i < listFavoris.size(); i++)
            if (fav.equals(listFavoris.get(i).getNomDefinitif()))
                return listFavoris.get(i);
        return null;
    }

    /**
     * arret is compared with the favourite's departure and ligne with its id, together with the
     * direction.
     */
    public boolean getIsFavoris(String arret, String ligne, String direction) {
        for (Favoris favoris : listFavoris)
            if (favoris.getDepart().equals(arret) && favoris.getId().equals(ligne) && favoris.getDirection().equals(direction))
                return true;
        return false;
    }

    /**
     * Like getIsFavoris with a direction, but a favourite in any direction matches.
     */
    public boolean getIsFavorisBus(String arret, String ligne) {
        for (Favoris favoris : listFavoris)
            if (favoris.getDepart().equals(arret) && favoris.getId().equals(ligne))
                return true;
        return false;
    }

    /**
     * Null for keys not put in the constructor.
     */
    public Integer getItemMetroId(String id) {
        return this.hashMapLocation.get(id);
    }

    /**
     * Looks up the plan PDF of a bus line and broadcasts a viewer URL for it under the action
     * LigneBus- plus the number, after removing every B. Names without n try the path with the
     * banlieue segment, then the paris segment after a 404; any other status, errors included,
     * counts as found. Nothing is broadcast when the last check gives 404.
     */
    public void getLigneBus(String num) {
        num = num.replace("B", "");
        if (!num.toLowerCase().contains("n")) {
            String lien = "http://www.ratp.fr/informer/picts/plans/pdf/bus___TYPE__/__CENTAINE__/__LIGNE__.pdf";
            String centaine = "";
            // centaine groups three-digit lines by hundreds: 183 gives 100 and the path
            // /100/183.pdf, while shorter numbers leave the segment empty.
            if (num.length() == 3) centaine = num.charAt(0) + "00";
            lien = lien.replace("__TYPE__", "banlieue");
            lien = lien.replace("__CENTAINE__", centaine);
            lien = lien.replace("__LIGNE__", num);
            int res = ApiManager.callAPIResponse(lien);
            if (res == HttpURLConnection.HTTP_NOT_FOUND) {
                lien = "http://www.ratp.fr/informer/picts/plans/pdf/bus___TYPE__/__CENTAINE__/__LIGNE__.pdf";
                lien = lien.replace("__TYPE__", "paris");
                lien = lien.replace("__CENTAINE__", centaine);
                lien = lien.replace("__LIGNE__", num);
                res = ApiManager.callAPIResponse(lien);
            }
            if (res != HttpURLConnection.HTTP_NOT_FOUND) {
                lien = "https://docs.google.com/gview?embedded=true&url=" + lien + "&a=bi&pagenumber=1&w=__WIDTH__";
                // The width parameter is 1.5 times the screen height in pixels, cast to int: a
                // 1920-pixel screen gives 2880.
                lien = lien.replace("__WIDTH__", "" + (int) (mContext.getResources().getDisplayMetrics().heightPixels * 1.5));
                mContext.sendBroadcast(new Intent("LigneBus-" + num).putExtra("url", lien));
            }
        } else {
            // Every n is removed after lower-casing, so N12 becomes 12 and the broadcast action
            // becomes LigneBus-N12.
            num = num.toLowerCase().replace("n", "");
            String lien = "http://www.ratp.fr/informer/picts/plans/pdf/noctilien/n__LIGNE__.pdf";
            lien = lien.replace("__LIGNE__", num);
            if (ApiManager.callAPIResponse(lien) != HttpURLConnection.HTTP_NOT_FOUND) {
                lien = "https://docs.google.com/gview?embedded=true&url=" + lien + "&a=bi&pagenumber=1&w=__WIDTH__";
                lien = lien.replace("__WIDTH__", "" + (int) (mContext.getResources().getDisplayMetrics().heightPixels * 1.5));
                mContext.sendBroadcast(new Intent("LigneBus-N" + num).putExtra("url", lien));
            }
        }
    }

    /**
     * Built once, on first use or after the list was emptied; the patterns match times like 14h05
     * and 14:05 and a day/month/year date followed by 14:05, where kk counts hours from 1 to 24.
     */
    public List<SimpleDateFormat> getListDateFormat() {
        if (listFormat == null || listFormat.isEmpty()) {
            listFormat = new ArrayList<SimpleDateFormat>();
            listFormat.add(new SimpleDateFormat("kk'h'mm"));
            listFormat.add(new SimpleDateFormat("kk':'mm"));
            listFormat.add(new SimpleDateFormat("kk':'mm"));
            listFormat.add(new SimpleDateFormat("dd/MM/yyyy kk:mm"));
        }
        return listFormat;
    }

    /**
     * Loads favourites from preferences on the first call; later calls return the same live list,
     * which the add, rename and delete methods change.
     */
    public List<Favoris> getListFavoris() {
        if (listFavoris == null || !favHasBeenInitialized) {
            initListFavoris();
        }
        return listFavoris;
    }

    /**
     * List filled by getListLocation(Handler), empty until that has run.
     */
    public List<Item> getListLocation() {
        return this.listLocation;
    }

    /**
     * An empty ligne clears listMetro and reports 1 without sending a request. MetroMap.mapLines
     * must hold ligne, and a station missing from MetroMap.map sends an empty stopAreaId.
     */
    public void getListMetro(final String ligne, final String type2, final String dest, String gare, Handler handler, int id) {
        handlerMetro = handler;
        if (ligne.equals("")) {
            listMetro = new ArrayList<HoraireType1>();
            handlerMetro.sendEmptyMessage(1);
        } else {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "metro");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, ligne);
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, type2);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, gare);
            params.putString("destination", dest);
            FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            String code = MetroMap.map.get(gare);
            String line = MetroMap.mapLines.get(ligne).getLineId();
            String json = "{\"stopAreaId\":\"__CODE__\",\"lineId\":\"__LINE__\",\"directionId\":\"__DIR__\",\"mode\":\"__MODE__\"}";
            json = json.replace("__CODE__", code == null ? "" : code);
            json = json.replace("__LINE__", line == null ? "" : line);
            json = json.replace("__DIR__", MetroMap.getDir(ligne, dest));
            json = json.replace("__MODE__", "next");

            // The timer runs on a Handler made on the calling thread, so that thread needs a
            // Looper. With id 0 the list is stored in listMetro; any other id receives it in the
            // message instead.
            updateMetroTask execution = new updateMetroTask();
            new Handler().postDelayed(() -> cancelUnfinishedMetroTask(execution), 17 * 1000);
            Utils.execute(execution, new String[]{json, id + ""});
        }
    }

    /**
     * Last RER list from an id-0 request.
     */
    public List<HoraireType2> getListRer() {
        return listRer;
    }

    public List<Section> getListSections() {
        return listSections1;
    }

    public List<HoraireType2> getListTrains() {
        return listTrain;
    }

    public List<Bus> getListeArret() {
        return listArretBus;
    }

    /**
     * Index of the first action item for ligne in the list from initListMetro, or -1; before
     * initListMetro runs the list is empty and the result is -1.
     */
    public int getPositionActionItemWithId(String ligne) {
        for (int i = 0; i < listActionItem.size(); i++) {
            if (listActionItem.get(i).getLigne().equals(ligne)) return i;
        }
        return -1;
    }

    /**
     * Rebuilds the line list on every call in the order the hashMapLocation values point into,
     * metro lines first and then trams. Each item holds the two icons, a label, the two end
     * stations and an id string that is empty for each tram.
     */
    public List<ActionItem> initListMetro() {
        listActionItem = new ArrayList<ActionItem>();
        listActionItem.add(new ActionItem(R.drawable.metro1big, R.drawable.metro1, "M1", "La Défense", "Château de Vincennes", "62"));
        listActionItem.add(new ActionItem(R.drawable.metro2big, R.drawable.metro2, "M2", "Porte Dauphine", "Nation", "67"));
        listActionItem.add(new ActionItem(R.drawable.metro3big, R.drawable.metro3, "M3", "Pont de Levallois Bécon", "Gallieni", "68"));
        listActionItem.add(new ActionItem(R.drawable.metro3bbig, R.drawable.metro3b, "69", "Gambetta", "Porte des Lilas", "69"));
        listActionItem.add(new ActionItem(R.drawable.metro4big, R.drawable.metro4, "M4", "Mairie de Montrouge", "Porte de Clignancourt", "70"));
        listActionItem.add(new ActionItem(R.drawable.metro5big, R.drawable.metro5, "M5", "Place d'Italie", "Bobigny Pablo Picasso", "71"));
        listActionItem.add(new ActionItem(R.drawable.metro6big, R.drawable.metro6, "M6", "Charles de Gaulle - Etoile", "Nation", "72"));
        listActionItem.add(new ActionItem(R.drawable.metro7big, R.drawable.metro7, "M7", "Mairie d'Ivry - Villejuif Louis Aragon", "La Courneuve 8 mai 1945", "73"));
        listActionItem.add(new ActionItem(R.drawable.metro7bbig, R.drawable.metro7b, "74", "Louis Blanc", "Pré Saint Gervais", "74"));
        listActionItem.add(new ActionItem(R.drawable.metro8big, R.drawable.metro8, "M8", "Pointe du Lac", "Balard", "172562"));
        listActionItem.add(new ActionItem(R.drawable.metro9big, R.drawable.metro9, "M9", "Mairie de Montreuil", "Pont de Sèvres", "76"));
        listActionItem.add(new ActionItem(R.drawable.metro10big, R.drawable.metro10, "M10", "Gare d'Austerlitz", "Boulogne Pont de Saint-Cloud", "63"));
        listActionItem.add(new ActionItem(R.drawable.metro11big, R.drawable.metro11, "M11", "Châtelet", "Mairie des Lilas", "64"));
        listActionItem.add(new ActionItem(R.drawable.metro12big, R.drawable.metro12, "M12", "Front Populaire", "Mairie d'Issy", "65"));
        listActionItem.add(new ActionItem(R.drawable.metro13big, R.drawable.metro13, "M13", "Asnières-Gennevilliers Les Courtilles - Saint-Denis-Université", "Châtillon-Montrouge", "66"));
        listActionItem.add(new ActionItem(R.drawable.metro14big, R.drawable.metro14, "M14", "Mairie de Saint-Ouen", "Olympiades", "55098"));
        listActionItem.add(new ActionItem(R.drawable.tram1big, R.drawable.tram1, "BT1", "Asnières - Quatre Routes", "Gare de Noisy le Sec", ""));
        listActionItem.add(new ActionItem(R.drawable.tram2big, R.drawable.tram2, "BT2", "Pont de Bezons", "Porte de Versailles", ""));
        listActionItem.add(new ActionItem(R.drawable.tram3abig, R.drawable.tram3a, "BT3a", "Porte de Vincennes", "Pont du Garigliano", ""));
        listActionItem.add(new ActionItem(R.drawable.tram3bbig, R.drawable.tram3b, "BT3b", "Porte d'Asnières", "Porte de Vincennes", ""));
        listActionItem.add(new ActionItem(R.drawable.tram4, R.drawable.tram4, "BT4", "Gare d'Aulnay-sous-Bois -  Hôpital de Montfermeil", "Gare de Bondy", ""));
        listActionItem.add(new ActionItem(R.drawable.tram5big, R.drawable.tram5, "BT5", "Garges - Sarcelles", "Marché de Saint-Denis", ""));
        listActionItem.add(new ActionItem(R.drawable.tram6big, R.drawable.tram6, "BT6", "Viroflay Rive Droite", "Chatillon-Montrouge", ""));
        listActionItem.add(new ActionItem(R.drawable.tram7big, R.drawable.tram7, "BT7", "Porte de l'Essonne", "Villejuif Louis Aragon", ""));
        listActionItem.add(new ActionItem(R.drawable.tram8big, R.drawable.tram8, "BT8", "Villetaneuse Epinay", "Porte de Paris", ""));
        listActionItem.add(new ActionItem(R.drawable.tram9, R.drawable.tram9, "BT9", "Porte de Choisy", "Orly - Gaston Viens", ""));
        listActionItem.add(new ActionItem(R.drawable.tram11, R.drawable.tram11, "BT11", "Le Bourget", "Epinay sur Seine", ""));
        return listActionItem;
    }

    /**
     * Starts one loader for the bus tables when none runs and the stop list is empty. It fills
     * listAmazeItems from array and the three line maps from arrayLines, then raises
     * isNewSystemLoaded even after a failure, so waiting callers resume with whatever was loaded.
     */
    public synchronized void initNewSystem() {
        if (!isNewSystemLoading && (listAmazeItems == null || listAmazeItems.size() == 0)) {
            isNewSystemLoaded = false;
            isNewSystemLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    JSONObject json = null;
                    try {
                        is = mContext.getResources().openRawResource(R.raw.allcodes_bus_noctilien);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        is.close();
                        json = new JSONObject(sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeStream(is);
                    }
                    try {
                        JSONArray listeAnswer = json.getJSONArray("array");
                        listAmazeItems = new ArrayList<AmazeItem>();
                        for (int i = 0; i < listeAnswer.length(); i++)
                            listAmazeItems.add(new AmazeItem(listeAnswer.getJSONObject(i)));
                        JSONArray arrayLines = json.getJSONArray("arrayLines");
                        // busMap and busMapReversed are swapped for new maps, while
                        // busMapDirection is added to in place.
                        busMap = new ConcurrentHashMap<String, String>();
                        busMapReversed = new ConcurrentHashMap<String, String>();
                        for (int i = 0; i < arrayLines.length(); i++) {
                            // Codes are upper-cased here, so a lookup with a lower-case line name
                            // misses.
                            String key = arrayLines.getJSONObject(i).getString("code").toUpperCase();
                            busMap.put(key, arrayLines.getJSONObject(i).getString("id"));
                            busMapDirection.put(key, arrayLines.getJSONObject(i).getString("direction_id"));
                            busMapReversed.put(arrayLines.getJSONObject(i).getString("id"), key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isNewSystemLoaded = true;
                    isNewSystemLoading = false;
                }
            }).start();
        }
    }

    /**
     * Saves the favourite list as it now stands on a new thread, with no message when done.
     */
    public void inverseFavoris() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                enregistrer();
            }
        }).start();
    }

    /**
     * Renames the favourite at position, which must be in range, then saves through
     * enregistrerTask; the handler gets message 0 once the write has been queued.
     */
    public void renommerFavoris(int position, String nom, Handler handler) {
        listFavoris.get(position).setNom(nom);
        handlerEnregistrer = handler;
        Utils.execute(new enregistrerTask(), new String[0]);
    }

    /**
     * Accepts bytes from sauvegardeExterne, decoded with the platform charset. Any JSON object is
     * stored as the new FAVORIS text and reloaded at once, so one without LISTE_FAVORIS loads as
     * an empty list; text that is not a JSON object leaves the stored favourites untouched and
     * returns false.
     */
    public boolean restaurationExterne(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes));
            SharedPreferences pref = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("FAVORIS", json.toString());
            edit.apply();
            initListFavoris();
            Toast.makeText(mContext, R.string.ToastRestaurationOk, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(mContext, R.string.ToastRestaurationErr, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Can't restore fav"));
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the stored favourites as UTF-8 JSON text, or null when the preference is missing or
     * not a JSON object.
     */
    public byte[] sauvegardeExterne() {
        SharedPreferences pref = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject(pref.getString("FAVORIS", ""));
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * position must be in range; the save runs in the background and the handler gets message 0
     * afterwards.
     */
    public void supprimerFavoris(int position, Handler handler) {
        listFavoris.remove(position);
        handlerEnregistrer = handler;
        Utils.execute(new enregistrerTask(), new String[0]);
    }

    /**
     * Fills listLocation on a new thread from three sources in order: bus stops with their line
     * codes, metro and tram places, then train stations. listLocation is replaced at the start, so
     * a reader during the build sees a partial list.
     */
    public void getListLocation(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isNewSystemLoaded) {
                    initNewSystem();
                    int i = 0;
                    while (i < 50 && !isNewSystemLoaded) {
                        i++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // Each stop's label is its known line codes each followed by '/': ids mapping
                    // to 42 and N12 give 42/N12/. Ids missing from busMapReversed are skipped.
                    listLocation = new ArrayList<Item>();
                    for (int i = 0; i < listAmazeItems.size(); i++) {
                        List<String> list = listAmazeItems.get(i).getListLinesId();
                        StringBuilder builder = new StringBuilder();

                        for (String code : list) {
                            if (busMapReversed.get(code) != null)
                                builder.append(busMapReversed.get(code) + "/");
                        }
                        Item item = new Item(listAmazeItems.get(i).getName(), listAmazeItems.get(i).getLat(), listAmazeItems.get(i).getLon(), builder.toString());
                        listLocation.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InputStream is = null;
                JSONArray jArray = null;
                try {
                    is = mContext.getResources().openRawResource(R.raw.places_metro_tram);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    jArray = new JSONObject(sb.toString()).getJSONArray("LISTE");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeStream(is);
                }
                try {
                    // A null jArray from a failed read throws here, so no metro or tram places are
                    // added, but the train step still runs.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject element = jArray.getJSONObject(i);
                        Item item = new Item(element.getString("NOM"), (float) element.getDouble("LATITUDE"), (float) element.getDouble("LONGITUDE"), element.getString("LIGNE"));
                        listLocation.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeStream(is);
                }
                try {
                    is = mContext.getResources().openRawResource(R.raw.allcodes_transilien);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    jArray = new JSONArray(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeStream(is);
                }
                // positions holds latitude,longitude, and entries with an empty value are skipped.
                // Message 0 is sent only when this loop ends without exception, so a failure here
                // leaves the caller with no message.
                try {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject element = jArray.getJSONObject(i);
                        String nom = element.getString("name");
                        String positions = element.getString("positions");
                        if (positions.length() >= 1) {
                            String[] result = positions.split(",");
                            Item item = new Item(nom, Float.parseFloat(result[0]), Float.parseFloat(result[1]));
                            listLocation.add(item);
                        }
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requests next RER departures for one station; ligne must be a key of RerMap.mapLines. As
     * with the metro request, id 0 stores the list in listRer and other ids receive it in the
     * message.
     */
    public void getListRer(String gare, final String dest, String ligne, Handler handler, int id) {
        handlerTrains = handler;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "rer");
        try {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, RerMap.map.get(gare));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ligne);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, gare);
        params.putString("destination", dest);
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        String code = RerMap.map.get(gare);
        String line = RerMap.mapLines.get(ligne).getLineId();
        String json = "{\"stopAreaId\":\"__CODE__\",\"lineId\":\"__LINE__\",\"directionId\":\"__DIR__\",\"mode\":\"__MODE__\"}";
        json = json.replace("__CODE__", code == null ? "" : code);
        json = json.replace("__LINE__", line == null ? "" : line);
        json = json.replace("__MODE__", "next");
        json = json.replace("__DIR__", RerMap.getDir(ligne, dest));
        // Cancelling after 17 s sends -1 in place of a result, since onPostExecute is then
        // skipped.
        final updateRERTask task = new updateRERTask();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                    handlerTrains.sendEmptyMessage(-1);
                }
            }
        }, 17 * 1000);
        Utils.execute(task, new String[]{json, id + ""});
    }

    /**
     * Requests next trains from depart, optionally to arriver. It waits on the calling thread up
     * to 10 s for the code maps, then sends -1 when either station has no code. The body names the
     * departure and carries the codes of both stations.
     */
    public void getListTrains(String depart, String arriver, Handler handler, int id) {
        handlerTrains = handler;
        if (!isTransilienOk) {
            initTransiliens();
            int i = 0;
            while (i < 50 && !isTransilienOk) {
                i++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (getCode(depart) == null) {
            handlerTrains.sendEmptyMessage(-1);
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "train");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, depart);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, depart);
        params.putString("destination", arriver);
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        String code = getCode(depart);
        String json = "";
        // A blank arriver asks for every departure from the station; otherwise both codes are
        // sent.
        if (!arriver.trim().equals("")) {
            if (getCode(arriver) == null) {
                handlerTrains.sendEmptyMessage(-1);
                return;
            }
            json = "{\"departure\":\"" + depart + "\"," +
                    "\"uicDeparture\":\"" + code + "\"," +
                    "\"uicArrival\":\"" + getCode(arriver) + "\"," +
                    "\"pmr\":false}";
        } else {
            json = "{\"departure\":\"" + depart + "\"," +
                    "\"uicDeparture\":\"" + code + "\"," +
                    "\"pmr\":false}";
        }
        // lien is handed to the task, which posts only the json body from its third parameter.
        String lien = "https://www.transilien.com/fr/horaires/prochains-departs?" + json;
        final updateTrainTask task = new updateTrainTask();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                    handlerTrains.sendEmptyMessage(-1);
                }
            }
        }, 17 * 1000);
        Utils.execute(task, new String[]{lien, id + "", json});
    }

    /**
     * Matches a train favourite by departure and arrival; both arguments must be non-null.
     */
    public boolean getIsFavoris(String depart, String arriver) {
        for (int i = 0; i < listFavoris.size(); i++) {
            if (depart.equals(listFavoris.get(i).getDepart()) && arriver.equals(listFavoris.get(i).getArriver())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first favourite with the same definitive name and saves at once. Returning right
     * after remove keeps the for-each from going on over a changed list, which would throw
     * ConcurrentModificationException.
     */
    public boolean supprimerFavoris(Favoris favoris) {
        for (Favoris fav : listFavoris) {
            if (fav.getNomDefinitif().equals(favoris.getNomDefinitif())) {
                listFavoris.remove(fav);
                enregistrer();
                return true;
            }
        }
        return false;
    }

    /**
     * Same removal by departure, line id and direction; the immediate return is needed for the
     * same reason.
     */
    public boolean supprimerFavoris(String depart, String num, String dir) {
        for (Favoris favoris : listFavoris)
            if (favoris.getDepart().equals(depart) && favoris.getId().equals(num) && favoris.getDirection().equals(dir)) {
                listFavoris.remove(favoris);
                enregistrer();
                return true;
            }
        return false;
    }

    /**
     * Variant feeding listSections1, with no timeout and always id 0; updateBusAppliTask turns the
     * reply into one section per destination.
     */
    public void getBus(String ligne, Handler handler, final String depart) {
        handlerBus = handler;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "bus");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, depart);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ligne);
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        if (!isNewSystemLoaded) {
            initNewSystem();
            int i = 0;
            while (i < 50 && !isNewSystemLoaded) {
                i++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        String json = "{\"stopAreaId\":\"__CODE__\",\"lineId\":\"__LINE__\",\"directionId\":\"__DIR__\",\"mode\":\"__MODE__\"}";
        json = json.replace("__CODE__", depart);
        json = json.replace("__MODE__", "next");
        json = json.replace("__LINE__", busMap.containsKey(ligne.trim()) ? busMap.get(ligne.trim()) : "");
        Utils.execute(new updateBusAppliTask(), new String[]{json, "0", ligne});
    }

    /**
     * Variant with id 0 and no timeout, so the handler always gets a result code from
     * updateRERTask.
     */
    public void getListRer(String gare, final String dest, String ligne, Handler handler) {
        handlerTrains = handler;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "rer");
        try {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, RerMap.map.get(gare));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ligne);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, gare);
        params.putString("destination", dest);
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        String code = RerMap.map.get(gare);
        String line = RerMap.mapLines.get(ligne).getLineId();
        String json = "{\"stopAreaId\":\"__CODE__\",\"lineId\":\"__LINE__\",\"directionId\":\"__DIR__\",\"mode\":\"__MODE__\"}";
        json = json.replace("__CODE__", code == null ? "" : code);
        json = json.replace("__LINE__", line == null ? "" : line);
        json = json.replace("__MODE__", "next");
        json = json.replace("__DIR__", RerMap.getDir(ligne, dest));
        Utils.execute(new updateRERTask(), new String[]{json, "0"});
    }

    /**
     * Like the other getListTrains, always with id 0.
     */
    public void getListTrains(String depart, String arriver, Handler handler) {
        getListTrains(depart, arriver, handler, 0);
    }

    /**
     * Variant with id 0 and no cancel timer.
     */
    public void getListMetro(String ligne, String type2, String dest, String gare, Handler handler) {
        handlerMetro = handler;
        if (ligne.equals("")) {
            listMetro = new ArrayList<HoraireType1>();
            handlerMetro.sendEmptyMessage(1);
        } else {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "metro");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, ligne);
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, type2);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, gare);
            params.putString("destination", dest);
            FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            String code = MetroMap.map.get(gare);
            String line = MetroMap.mapLines.get(ligne).getLineId();
            String json = "{\"stopAreaId\":\"__CODE__\",\"lineId\":\"__LINE__\",\"directionId\":\"__DIR__\",\"mode\":\"__MODE__\"}";
            json = json.replace("__CODE__", code == null ? "" : code);
            json = json.replace("__LINE__", line == null ? "" : line);
            json = json.replace("__DIR__", MetroMap.getDir(ligne, dest));
            json = json.replace("__MODE__", "next");
            Utils.execute(new updateMetroTask(), new String[]{json, "0"});
        }
    }

    public List<HoraireType1> getListMetro() {
        return listMetro;
    }

    /**
     * Saves favourites off the main thread, then tells handlerEnregistrer with message 0 from
     * onPostExecute, which runs on the main thread.
     */
    private class enregistrerTask extends AsyncTask<String, Object, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            enregistrer();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (handlerEnregistrer != null)
                handlerEnregistrer.sendEmptyMessage(0);
            super.onPostExecute(result);
        }

    }

    /**
     * Posts the next-stops body and turns the reply into a list. Returns 1 on success, 2 when the
     * reply lacks the expected fields and 3 when no reply came back.
     */
    private class updateMetroTask extends AsyncTask<String, Object, Integer> {

        /**
         * Read from the second parameter in doInBackground; decides in onPostExecute where the
         * list goes.
         */
        private int id;
        private ArrayList<HoraireType1> list;

        protected Integer doInBackground(String... params) {
            JSONObject horaires = null;
            id = Integer.parseInt(params[1]);
            horaires = ApiManager.callAPIPostBis("https://bff.bonjour-ratp.fr/next-stops/view",params[0]);

            list = new ArrayList<HoraireType1>();
            if (horaires != null) {
                try {
                    SimpleDateFormat formatMetro = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    // A reply with first and last stop times, rather than next stops, gives one
                    // row per direction with both times joined by '/'.
                    if(horaires.has("firstLastStopsOnLineDirections")) {
                        JSONArray horairesTerminus = horaires.getJSONArray("firstLastStopsOnLineDirections");
                        for(int i=0;i<horairesTerminus.length();i++) {
                            JSONArray listDest = horairesTerminus.getJSONObject(i).getJSONArray("firstLastStops");
                            String dest=listDest.getJSONObject(0).getJSONObject("destination").getString("name");
                            String fs= listDest.getJSONObject(0).getString("firstStopTime");
                            String ls= listDest.getJSONObject(0).getString("lastStopTime");
                            // From ...T05:30:00+01:00 the split on T leaves 05:30:00+01:00, the
                            // split on :00+ leaves 05:30, and the colon swap gives 05h30.
                            fs=fs.split("T")[1].split(":00\\+")[0].replace(":","h");
                            ls=ls.split("T")[1].split(":00\\+")[0].replace(":","h");
                            list.add(new HoraireType1(dest,fs+"/"+ls));
                        }
                    }else {
                        JSONArray nextStops = horaires.optJSONArray("nextStops");
                        if (nextStops!=null&&nextStops.length()>0) {
                            for (int i = 0; i < nextStops.length(); i++) {
                                // The destination name falls back to the direction name when
                                // absent.
                                String dest = nextStops.getJSONObject(i).optString("destinationName", nextStops.getJSONObject(i).optString("directionName"));
                                String time = nextStops.getJSONObject(i).optString("waitingTimeInMinutes", "TERMINE");
                                if (!time.equals("TERMINE"))
                                    time += " min";
                                list.add(new HoraireType1(dest,time));
                            }
                        }else {
                            // Same rule as in parseBusDirJson: only times more than a minute ahead
                            // are listed.
                            Date now = new Date();
                            JSONArray horairesMetro = horaires.getJSONArray("theoreticalNextStops");
                            for (int i = 0; i < horairesMetro.length(); i++) {
                                String dest = horairesMetro.getJSONObject(i).optString("destinationName", horairesMetro.getJSONObject(i).optString("directionName"));
                                Date d;
                                try {
                                    d = formatMetro.parse(horairesMetro.getJSONObject(i).optString("dateTime", ""));
                                } catch (Exception e) {
                                    d = new Date();
                                }
                                if (d.getTime() - 60 * 1000 > now.getTime()) {
                                    String date = DateFormat.format("kk:mm", d).toString();
                                    list.add(new HoraireType1(dest,date));
                                }
                            }
                        }
                    }
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            } else {
                return 3;
            }
        }

        /**
         * For id 0 the list becomes listMetro and an empty list is reported as 2 unless there was
         * no reply (3). Other ids get a message with what set to id and the list as obj, whatever
         * the result code.
         */
        public void onPostExecute(Integer resultCode) {
            if (id == 0) {
                listMetro = list;
                if (listMetro.size()==0 && resultCode != 3)
                    handlerMetro.sendEmptyMessage(2);
                else
                    handlerMetro.sendEmptyMessage(resultCode);
            } else {
                Message msg = new Message();
                msg.what = id;
                msg.obj = list;
                handlerMetro.sendMessage(msg);
            }
        }
    }

    /**
     * RER version of the metro task; returns 0 on success, 2 for a reply without the expected
     * fields and 3 for none. Because success is 0 rather than 1, an id-0 handler receives 0 for a
     * non-empty RER list.
     */
    private class updateRERTask extends AsyncTask<String, Object, Integer> {

        private List<HoraireType2> list;
        private int id;

        public updateRERTask() {
            super();
            list = new ArrayList<HoraireType2>();
            id = 0;
        }

        protected Integer doInBackground(String... params) {
            JSONObject horaires = null;
            id = Integer.parseInt(params[1]);
            horaires = ApiManager.callAPIPostBis("https://bff.bonjour-ratp.fr/next-stops/view",params[0]);
            list = new ArrayList<HoraireType2>();
            if (horaires != null) {
                try {
                    JSONArray nextStops = horaires.optJSONArray("nextStops");
                    // The live list is used only when it has more than 100 entries; otherwise
                    // theoretical times are listed, each row holding destination, an empty
                    // platform, the service pattern name and a kk:mm time more than a minute
                    // ahead.
                    if (nextStops!=null&&nextStops.length()>100) {
                        for (int i = 0; i < nextStops.length(); i++) {
                            String time = nextStops.getJSONObject(i).optString("waitingTimeInMinutes", "TERMINE");
                            if (!time.equals("TERMINE"))
                                time += " min";
                            list.add(new HoraireType2(nextStops.getJSONObject(i).getString("destinationName"), "", nextStops.getJSONObject(i).getString("servicePatternName"), time));
                        }
                    } else {
                            JSONArray horairesRER = horaires.optJSONArray("theoreticalNextStops");
                            Date now = new Date();
                            SimpleDateFormat formatMetro = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            // A reply without theoretical stops gives an empty list, which
                            // onPostExecute reports as 2 for id 0.
                            if (horairesRER != null)
                                for (int i = 0; i < horairesRER.length(); i++) {
                                    Date d;
                                    try {
                                        d = formatMetro.parse(horairesRER.getJSONObject(i).optString("dateTime", ""));
                                    } catch (Exception e) {
                                        d = new Date();
                                    }
                                    if (d.getTime() - 60 * 1000 > now.getTime()) {
                                        String date = DateFormat.format("kk:mm", d).toString();
                                        list.add(new HoraireType2(horairesRER.getJSONObject(i).getString("destinationName"), "", horairesRER.getJSONObject(i).getString("servicePatternName"), date));
                                    }
                                }

                    }
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            } else {
                return 3;
            }
        }

        public void onPostExecute(Integer resultCode) {
            if (id == 0) {
                listRer = list;
                if (listRer.size() == 0 && resultCode != 3)
                    handlerTrains.sendEmptyMessage(2);
                else
                    handlerTrains.sendEmptyMessage(resultCode);
            } else {
                Message msg = new Message();
                msg.what = id;
                msg.obj = list;
                handlerTrains.sendMessage(msg);
            }
        }
    }

    /**
     * Posts the train request body and builds one row per train: destination, platform, mission
     * code, time and the list of stations served. Returns 1, 2 or 3 as the metro task does.
     */
    private class updateTrainTask extends AsyncTask<String, Object, Integer> {

        private ArrayList<HoraireType2> list;
        private int id;

        public updateTrainTask() {
            super();
            list = new ArrayList<HoraireType2>();
        }

        protected Integer doInBackground(String... params) {
            JSONObject horaires = null;
            id = Integer.parseInt(params[1]);
            horaires = ApiManager.callAPIPost("https://www.transilien.com/api/nextDeparture/search", params[2]);
            if (horaires != null) {
                try {
                    list = new ArrayList<HoraireType2>();
                    JSONArray nextTrainsList = horaires.getJSONArray("nextTrainsList");
                    for (int i = 0; i < nextTrainsList.length(); i++) {
                        JSONArray deservedStations = nextTrainsList.getJSONObject(i).getJSONArray("deservedStations");
                        List<HoraireType1> stations = new ArrayList<HoraireType1>();
                        for (int j = 0; j < deservedStations.length(); j++) {
                            JSONObject station = deservedStations.getJSONObject(j);
                            stations.add(new HoraireType1(station.getString("label"), station.getString("time")));
                        }
                        // Cancelled takes precedence over delayed; in both cases a localized text
                        // replaces the departure time.
                        boolean canceled = nextTrainsList.getJSONObject(i).optBoolean("canceled", false);
                        boolean delayed = nextTrainsList.getJSONObject(i).optBoolean("delayed", false);
                        String time = "";
                        if (canceled)
                            time = mContext.getString(R.string.canceled);
                        else if (delayed)
                            time = mContext.getString(R.string.delayed);
                        else
                            time = nextTrainsList.getJSONObject(i).getString("departureTime");
                        list.add(new HoraireType2(nextTrainsList.getJSONObject(i).getString("destinationMission"), nextTrainsList.getJSONObject(i).getString("platform"), nextTrainsList.getJSONObject(i).getString("codeMission"), time, stations));
                    }
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            } else {
                return 3;
            }
        }

        /**
         * Same delivery as the metro task, into listTrain for id 0.
         */
        public void onPostExecute(Integer resultCode) {
            if (id == 0) {
                listTrain = list;
                if (listTrain.size() == 0 && resultCode != 3)
                    handlerTrains.sendEmptyMessage(2);
                else
                    handlerTrains.sendEmptyMessage(resultCode);
            } else {
                Message msg = new Message();
                msg.what = id;
                msg.obj = list;
                handlerTrains.sendMessage(msg);
            }
        }
    }

    /**
     * Asks for each direction of a line in turn and keeps the first departure per destination,
     * then sorts them. A failed direction ends the task with 2 or 3, and a second direction is
     * asked only when the line has one.
     */
    private class updateBusTask extends AsyncTask<String, Object, Integer> {

        private TagList<HoraireType1> list;
        private int id;

        public updateBusTask() {
            super();
            list = new TagList<HoraireType1>();
            id = 0;
        }

        protected Integer doInBackground(String... params) {
            id = Integer.parseInt(params[1]);
            HashMap<String, ArrayList<HoraireType1>> map = new HashMap<String, ArrayList<HoraireType1>>();
            // Direction ids come from busMapDirection under the line name; each one replaces
            // __DIR__ in a copy of the body.
            String[] ligneDir = busMapDirection.get(params[2]).split(",");
            JSONObject dir1 = ApiManager.callAPIPostBis("https://bff.bonjour-ratp.fr/next-stops/view",params[0].replace("__DIR__", ligneDir[0]));
            if (dir1 != null) {
                int numReturn = parseBusDirJson(map, dir1);
                if (numReturn != 1)
                    return numReturn;
            } else {
                return 3;
            }
            if (ligneDir.length > 1) {
                JSONObject dir2 = ApiManager.callAPIPostBis("https://bff.bonjour-ratp.fr/next-stops/view",params[0].replace("__DIR__", ligneDir[1]));
                if (dir2 != null) {
                    int numReturn = parseBusDirJson(map, dir2);
                    if (numReturn != 1)
                        return numReturn;
                } else {
                    return 3;
                }
            }
            // Empty destination lists are skipped, so a destination without upcoming times shows
            // nothing.
            for (Map.Entry<String, ArrayList<HoraireType1>> entrySet : map.entrySet())
                if (entrySet.getValue() != null && entrySet.getValue().size() > 0)
                    list.add(entrySet.getValue().get(0));
            return 1;
        }

        /**
         * The list is sent as what = id whatever the result code; it is filled only after every
         * direction succeeded, so a failure arrives as an empty list rather than a code.
         */
        @Override
        public void onPostExecute(Integer resultCode) {
            Collections.sort(list);
            Message msg = new Message();
            msg.what = id;
            msg.obj = list;
            handlerBus.sendMessage(msg);
        }
    }

    /**
     * Like updateBusTask, but keeps every time and wraps each destination in a Section with its
     * own adapter.
     */
    private class updateBusAppliTask extends AsyncTask<String, Object, Integer> {

        private final TagList<Section> listSection;
        private int id;
        private final HashMap<String, ArrayList<HoraireType1>> mapList;

        public updateBusAppliTask() {
            super();
            listSection = new TagList<>();
            mapList = new HashMap<String, ArrayList<HoraireType1>>();
            id = 0;
        }

        @Override
        protected Integer doInBackground(String... params) {
            id = Integer.parseInt(params[1]);
            String[] ligneDir = busMapDirection.get(params[2]).split(",");
            JSONObject dir1 = ApiManager.callAPIPostBis("https://bff.bonjour-ratp.fr/next-stops/view", params[0].replace("__DIR__", ligneDir[0]));
            if (dir1 != null) {
                int numReturn = parseBusDirJson(mapList, dir1);
                if (numReturn != 1)
                    return numReturn;
            } else {
                return 3;
            }
            if (ligneDir.length > 1) {
                JSONObject dir2 = ApiManager.callAPIPostBis("https://bff.bonjour-ratp.fr/next-stops/view",params[0].replace("__DIR__", ligneDir[1]));
                if (dir2 != null) {
                    int numReturn = parseBusDirJson(mapList, dir2);
                    if (numReturn != 1)
                        return numReturn;
                } else {
                    return 3;
                }
            }
            // Destinations whose times were all in the past still get a section, with an empty
            // adapter.
            for (Map.Entry<String, ArrayList<HoraireType1>> entrySet : mapList.entrySet())
                listSection.add(new Section(entrySet.getKey(), new Horaires1Adapter(mContext, entrySet.getValue(), false, true)));
            return 1;
        }

        @Override
        public void onPostExecute(Integer resultCode) {
            if (id == 0) {
                // Any result other than 1 always replaces the sections, even with an empty list.
                // After a success the current sections are kept only when they are non-empty,
                // their tag date is later than the new tag and both keys match; with the flag off
                // the new sections always take over.
                if (MyApp.NEW_SYSTEM_BUS_DATE) {
                    // Keep the current sections only when they are newer data for the same key
                    if (resultCode != 1 || listSections1.size() == 0 || listSections1.getTagDate() <= listSection.getTag() || !listSections1.getKey().equals(listSection.getKey()))
                        listSections1 = listSection;
                } else
                    listSections1 = listSection;
                // An empty section list is reported as 2 unless no reply came back (3); a task
                // with an id other than 0 sends no message at all.
                if (listSections1.size() == 0 && resultCode != 3)
                    handlerBus.sendEmptyMessage(2);
                else
                    handlerBus.sendEmptyMessage(resultCode);
            }
        }
    }
}
