package com.Telnorex.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.Telnorex.util.Utils;

/**
 * Clears stored favourites for deleted widgets and turns refresh clicks and system updates into
 * UpdateWidgetService starts.
 */
public class GlobalAppWidgetProvider extends AppWidgetProvider {
    //Le BroadCast qui permet de mettre à jour un seul widget si il a le bonne appId
    private static final String widgetCLICK = "com.Telnorex.WidgetClick";


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        //Supprimer les préférences liées à l'ID
        int N = appWidgetIds.length;
        SharedPreferences sharedPrefWidget = context.getSharedPreferences("Widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorWidget = sharedPrefWidget.edit();
        for (int i = 0; i < N; i++) {
            // Drops the favourite of each deleted widget so its id key is not left behind.
            editorWidget.remove(appWidgetIds[i] + "");
        }
        editorWidget.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fait automatiquement le filtrage par juste pour le code du broadcast
        super.onReceive(context, intent);

        // On vérifie que c'est notre Intent qu'on reçoit
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(widgetCLICK)) {
                // The service reads INVALID_APPWIDGET_ID as "refresh all widgets".
                int appId = intent.getIntExtra("appId", AppWidgetManager.INVALID_APPWIDGET_ID);

                //On lance la mise a jour du bon widget
                Intent updateWidgetIntent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
                updateWidgetIntent.putExtra("appId", appId);
                Utils.launchIntentService(context, updateWidgetIntent);
            }
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent updateWidgetIntent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        // No "appId" extra, so every widget is refreshed, not only appWidgetIds.
        Utils.launchIntentService(context, updateWidgetIntent);
    }
}
