package com.Telnorex.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.Telnorex.R;
import com.Telnorex.adapter.FavorisAdapter;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.Telnorex.util.Utils;

import java.util.List;

/**
 * Picks the favourite a home-screen widget shows. It either adds a new widget (EXTRA_APPWIDGET_ID)
 * or changes an existing one (the "appId" extra sent by the widget header).
 */
public class AppWidgetConfigure extends Activity {
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Set to -1 by onCreate when the "appId" extra is absent, which selects the add path; any
     * other value is the id of the widget being changed.
     */
    private int mAppIdChange = -1;

    public void configureWidget(final Context context) {
        List<Favoris> listFavoris = DataManager.getInstance(getApplicationContext()).getListFavoris();
        // An empty list only shows a toast: the activity stays open and the result stays CANCELED.
        if (listFavoris.size() == 0) {
            Toast.makeText(context, R.string.noFav, Toast.LENGTH_LONG).show();
        }
        ((ListView) findViewById(R.id.listfavoris)).setAdapter(new FavorisAdapter(context, listFavoris));

        ((ListView) findViewById(R.id.listfavoris)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

                //On vérifie si c'est une modification ou ajout du widget
                if (mAppIdChange == -1) {
                    //Permet de stocker les stats
                    MyApp.getInstance(getApplicationContext()).sendAppEvent();

                    //Stock l'identifiant du widget et les infos du favoris choisi dans les préférences
                    SharedPreferences sharedPrefWidget = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorWidget = sharedPrefWidget.edit();
                    // The key is the widget id as a decimal string. It must match the keys read by
                    // UpdateWidgetService and removed by GlobalAppWidgetProvider.onDeleted.
                    editorWidget.putString(mAppWidgetId + "", ((Favoris) parent.getItemAtPosition(position)).getNomDefinitif());
                    editorWidget.apply();

                    //On lance le service de mise à jour des widgets
                    Intent updateWidgetIntent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
                    // With no "appId" extra, the service refreshes every widget.
                    Utils.launchIntentService(context, updateWidgetIntent);

                    //On set le resultat en OK et on ferme l'activité
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    // The host keeps the new widget only on RESULT_OK carrying its id.
                    setResult(RESULT_OK, resultValue);
                    finish();
                } else {
                    //Permet de stocker les stats
                    MyApp.getInstance(getApplicationContext()).sendAppEvent();

                    //Mise à jour les infos du favoris choisi dans les préférences
                    SharedPreferences sharedPrefWidget = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorWidget = sharedPrefWidget.edit();
                    editorWidget.putString(mAppIdChange + "", ((Favoris) parent.getItemAtPosition(position)).getNomDefinitif());
                    editorWidget.apply();

                    //On lance le service de mise à jour des widgets
                    Intent updateWidgetIntent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
                    // Restricts the refresh to the widget being changed.
                    updateWidgetIntent.putExtra("appId", mAppIdChange);
                    Utils.launchIntentService(context, updateWidgetIntent);
                    finish(); // On ferme l'activité
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appwidget_configure);

        // On met par défaut comme résultat, le code CANCELED
        setResult(RESULT_CANCELED);

        // On récupère le BundleExtra, puis l'identifiant du widget
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            mAppIdChange = extras.getInt("appId", -1);
        }

        // On vérifie que l'appel à l'activité vienne bien du widget en vérifiant
        // qu'un appWidgetId est bien fourni
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID && mAppIdChange == -1) {
            // Si ce n'est pas le cas, on sort de l'activité
            finish();
        }


        configureWidget(getApplicationContext());


    }

}
