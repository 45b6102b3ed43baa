/*
 * Refreshes the app's home-screen widgets with upcoming departures for the favourite saved for
 * each widget. onStart chooses the widget ids, either every id of GlobalAppWidgetProvider or only
 * the one passed as "appId". For each id it reads the favourite name stored under that id in the
 * "Widget" preferences, draws a loading state with click intents, and asks DataManager for
 * schedules through updateAppWidget, passing the shared handler and the widget id. The handler
 * treats msg.what as the widget id, builds a TagList from msg.obj and calls refreshView, which
 * draws up to two rows and then stops the service. onCreate puts the service in the foreground
 * before any of this runs.
 */
package com.Telnorex.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.Telnorex.R;
import com.Telnorex.custom.TagList;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.util.Utils;

import java.util.ArrayList;

public class UpdateWidgetService extends Service {
    /**
     * Receives schedule results. msg.what must be a widget id, because it is used as the
     * preferences key, and msg.obj holds the departures.
     */
    private final Handler handler = new Handler() {

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {


            TagList<HoraireType1> listTags=null;

            Object obj = msg.obj;
            // Accepts either a TagList or a plain ArrayList, copying the latter into a new
            // TagList. Any other object, including null, leaves listTags null, so refreshView
            // hides every row.
            if (obj instanceof TagList<?>) {
                listTags = (TagList<HoraireType1>) obj;
            } else if (obj instanceof ArrayList<?>) {
                ArrayList<HoraireType1> horaires = (ArrayList<HoraireType1>) obj;
                if (horaires != null) {
                    listTags= new TagList<HoraireType1>();
                    listTags.addAll(horaires);
                }
            }

            String nomDefinitif;

            SharedPreferences sharedPrefWidget = getApplicationContext().getSharedPreferences("Widget", Context.MODE_PRIVATE);
            // The key is the widget id as a decimal string, so widget 42 reads "42". A missing key
            // gives the default value instead of null.
            nomDefinitif = sharedPrefWidget.getString(msg.what + "", "");

            DataManager.getInstance(getApplicationContext()).getListFavoris();
            // The favourite is looked up again by its stored name. If none is found, nothing is
            // drawn and the service stops.
            Favoris favoris = DataManager.getInstance(getApplicationContext()).getFavoris(nomDefinitif);
            if(favoris!=null){
                refreshView(listTags,msg.what,favoris);
            } else
                stopMySelf();
        }
    };
    private static final String widgetCLICK = "com.Telnorex.WidgetClick";

    /**
     * Swaps the loading indicator for the refresh button, sets the title and fills the departure
     * rows, then pushes the views and stops the service.
     */
    private void refreshView(TagList<HoraireType1> listTags, int appWidgetId, Favoris favoris ){
        AppWidgetManager appWidgetManager;
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.appwidget);

        views.setViewVisibility(R.id.load, View.INVISIBLE);
        views.setViewVisibility(R.id.refresh, View.VISIBLE);

        if (favoris != null) {
            if (favoris.getType() == DataManager.TYPE_METRO || favoris.getType() == DataManager.TYPE_BUS) {
                // For metro and bus the short line label comes first. For example, id "69" with
                // name "Gare" gives "M3b - Gare".
                views.setTextViewText(R.id.nom, getTitre(favoris.getId()) + " - " + favoris.getNom());
            } else {
                views.setTextViewText(R.id.nom, favoris.getNom());
            }

            // A null or empty list hides all four row views. With exactly one entry, only row 1 is
            // set and this call leaves the row 2 views untouched.
            if (listTags != null && listTags.size() > 0) {

                views.setViewVisibility(R.id.dir1, View.VISIBLE);
                views.setViewVisibility(R.id.time1, View.VISIBLE);
                // "&nbsp;" is removed before Html.fromHtml, so no non-breaking space is rendered.
                views.setTextViewText(R.id.dir1, Html.fromHtml(listTags.get(0).getDirection().replace("&nbsp;", "")));
                views.setTextViewText(R.id.time1, Html.fromHtml(listTags.get(0).getTime().replace("&nbsp;", "")));
                if (listTags.size() > 1) {
                    views.setViewVisibility(R.id.dir2, View.VISIBLE);
                    views.setViewVisibility(R.id.time2, View.VISIBLE);
                    views.setTextViewText(R.id.dir2, Html.fromHtml(listTags.get(1).getDirection().replace("&nbsp;", "")));
                    views.setTextViewText(R.id.time2, Html.fromHtml(listTags.get(1).getTime().replace("&nbsp;", "")));
                }
            } else {
                views.setViewVisibility(R.id.dir2, View.GONE);
                views.setViewVisibility(R.id.time2, View.GONE);
                views.setViewVisibility(R.id.dir1, View.GONE);
                views.setViewVisibility(R.id.time1, View.GONE);
            }
        } else {
            views.setViewVisibility(R.id.dir2, View.GONE);
            views.setViewVisibility(R.id.time2, View.GONE);
            views.setViewVisibility(R.id.dir1, View.GONE);
            views.setViewVisibility(R.id.time1, View.GONE);
        }

        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The refresh button broadcasts the WidgetClick action with this widget's id.
        // GlobalAppWidgetProvider then restarts this service for that widget alone.
        Intent intent = new Intent(getApplicationContext(), GlobalAppWidgetProvider.class);
        intent.putExtra("appId", appWidgetId);
        intent.setAction(widgetCLICK);

        int flag;
        // From S on the mutability must be given, so FLAG_MUTABLE is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Extras are not part of PendingIntent matching, so the widget id is used as the request
        // code. Each widget then keeps its own PendingIntent and appId instead of
        // FLAG_UPDATE_CURRENT overwriting a shared one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, intent, flag);
        views.setOnClickPendingIntent(R.id.refresh, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // The service stops as soon as one widget has been drawn.
        stopMySelf();
    }

    private void stopMySelf()
    {
        // Removes the foreground notification started in onCreate before stopping.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Maps a few line ids to display labels. Any other id, null included, is returned unchanged,
     * so "BT2" gives "T2" and "12" gives "12".
     */
    public String getTitre(String idIntent) {
        if ("69".equals(idIntent)) {
            return "M3b";
        }
        if ("74".equals(idIntent)) {
            return "M7b";
        }
        if ("BT1".equals(idIntent)) {
            return "T1";
        }
        if ("BT2".equals(idIntent)) {
            return "T2";
        }
        if ("BT3".equals(idIntent)) {
            return "T3";
        }
        return idIntent;
    }

    @Override
    public void onCreate() {
        // The service goes to the foreground here, before onStart runs, using notification id 1
        // and the channel created just before.
        super.onCreate();

        //on initialise l'instance
        MyApp.getInstance(getApplicationContext());

        //Démarre le premier plan
        // Create notification default channel
        Utils.createNotifChannelIfNeeded(getApplicationContext());
        // Create notification to be displayed while the service runs
        Notification notification = Utils.getForegroundNotification(getApplicationContext());
        // Start service in foreground mode
        startForeground(1, notification);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Every call redraws each target widget and starts one schedule request per widget that
        // has a favourite.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        //Tableau des widgets qui vont être mis a jour
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), GlobalAppWidgetProvider.class));

        //Si c'est une mise à jour que d'un widget qui doit être effectuée
        int appIdForUpdate=AppWidgetManager.INVALID_APPWIDGET_ID;
        // A null intent, or one without "appId", keeps the full list of this provider's widgets.
        if (intent != null) {
            appIdForUpdate = intent.getIntExtra("appId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if(appIdForUpdate!=AppWidgetManager.INVALID_APPWIDGET_ID){
            // A valid id replaces the whole list, so only that widget is refreshed.
            appWidgetIds=new int[]{appIdForUpdate};
        }


        // Boucle sur les widget qui doivent être mis à jour
        boolean requested = false;
        for (int appWidgetId : appWidgetIds) {
            String nomDefinitif;

            SharedPreferences sharedPrefWidget = getApplicationContext().getSharedPreferences("Widget", Context.MODE_PRIVATE);
            // A widget with no saved name looks up an empty name.
            nomDefinitif = sharedPrefWidget.getString(appWidgetId + "", "");

            DataManager.getInstance(getApplicationContext()).getListFavoris();
            Favoris favoris = DataManager.getInstance(getApplicationContext()).getFavoris(nomDefinitif);
            // Widgets without a found favourite get no request. When no widget has one, the
            // service stops below.
            if(favoris!=null){
                requested = true;

                //Mise à jour cosmétique des TextView pour pas afficher les horaires de l'appel précédent
                RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.appwidget);

                if (favoris.getType() == DataManager.TYPE_METRO || favoris.getType() == DataManager.TYPE_BUS) {
                    views.setTextViewText(R.id.nom, getTitre(favoris.getId()) + " - " + favoris.getNom());
                } else {
                    views.setTextViewText(R.id.nom, favoris.getNom());
                }
                views.setViewVisibility(R.id.load, View.VISIBLE);
                views.setViewVisibility(R.id.refresh, View.INVISIBLE);

                //On set les Pending Intent sur les boutons
                Intent activityIntent = new Intent();
                // Tapping the schedule area opens MainActivity with the favourite's full name.
                // Tapping the header reopens AppWidgetConfigure with "appId", which that activity
                // treats as changing the favourite of an existing widget.
                activityIntent.setClassName("com.Telnorex", "com.Telnorex.view.MainActivity");
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.putExtra("nom", favoris.getNomDefinitif());

                Intent configIntent = new Intent();
                configIntent.setClassName("com.Telnorex", "com.Telnorex.widget.AppWidgetConfigure");
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                configIntent.putExtra("appId", appWidgetId);

                int flag;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                } else {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;
                }

                views.setOnClickPendingIntent(R.id.horaire, PendingIntent.getActivity(getApplicationContext(), appWidgetId, activityIntent, flag));
                // The two activity intents use different request codes per widget so that their
                // extras do not overwrite each other. Widget 5, for example, uses 5 and 10.
                views.setOnClickPendingIntent(R.id.header, PendingIntent.getActivity(getApplicationContext(), appWidgetId * 2, configIntent, flag));

                appWidgetManager.updateAppWidget(appWidgetId, views);

                // The request runs asynchronously, and its result reaches the handler later.
                updateAppWidget(favoris, appWidgetId);
            }
        }
        // The service stops only when no favourite was found for any target widget. Otherwise
        // refreshView or the handler stops it.
        if (!requested)
            stopMySelf();
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and is used only through start intents.
        return null;
    }

    /**
     * Sends the schedule request that fits the favourite's type. The handler and widget id go with
     * it so that the reply can be matched to this widget.
     */
    public void updateAppWidget(final Favoris favoris, int appWidgetIdForFavoris) {

        // Type 1 asks for trains or RER, 0 for metro and 2 for bus. Other types send no request,
        // so the service stops at once.
        switch (favoris.getType()) {
            case DataManager.TYPE_TRAIN:

                //On vérifie si le favoris est un RER
                if (favoris.getDepart().contains("[rerA]") || favoris.getDepart().contains("[rerB]")) {
                    String direction;
                    // A favourite counts as RER when its departure text holds a line tag. The
                    // line's terminus text is chosen for the comparison below.
                    if (favoris.getDepart().contains("[rerA]")) {
                        direction = "Marne La Vallée - Boissy ";
                    } else {
                        direction = "Robinson - St Remy les Chevreuse";
                    }

                    // The call passes "R" when the saved direction equals that terminus text, and
                    // "A" otherwise. The station name is sent without its " [rerA]" or " [rerB]"
                    // suffix.
                    if (favoris.getDirection().equals(direction)) {
                        DataManager.getInstance(getApplicationContext()).getListRer(favoris.getDepart().replace(" [rerA]", "").replace(" [rerB]", ""), "R", favoris.getId(), handler,appWidgetIdForFavoris);
                    } else {
                        DataManager.getInstance(getApplicationContext()).getListRer(favoris.getDepart().replace(" [rerA]", "").replace(" [rerB]", ""), "A", favoris.getId(), handler, appWidgetIdForFavoris);
                    }
                } else {
                    // Other trains are requested by departure and arrival station.
                    DataManager.getInstance(getApplicationContext()).getListTrains(favoris.getDepart(), favoris.getArriver(), handler, appWidgetIdForFavoris);
                }


                break;
            case DataManager.TYPE_METRO:
                // Metro requests pass the line id, the fixed mode "next", the direction and the
                // departure stop.
                DataManager.getInstance(getApplicationContext()).getListMetro(favoris.getId(), "next", favoris.getDirection(), favoris.getDepart(), handler, appWidgetIdForFavoris);
                break;
            case DataManager.TYPE_BUS:
                DataManager.getInstance(getApplicationContext()).getBus(favoris.getId(), favoris.getDirection(),handler, appWidgetIdForFavoris);
                break;
            default:
                stopMySelf();
                break;
        }

    }
}
