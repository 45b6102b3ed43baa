/*
 * Shows a list of lines taken from the "lignes" argument and opens HorairesActivity for the chosen
 * one, passing the line and the "title" argument as extras. The extra key is chosen once for the
 * whole list: if any entry mentions tram or metro, every pick goes out as "idMetro", otherwise
 * every pick goes out as "idBus".
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.Telnorex.R;
import com.Telnorex.view.HorairesActivity;

public class DialogPickMetro extends DialogFragment {

    public static DialogPickMetro newInstance() {
        return new DialogPickMetro();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Entries are separated by " - ", so "metro 1 - bus 42" yields two items; the match below
        // is case-sensitive, and here both items would be sent as "idMetro".
        final String[] items = arguments.getString("lignes").split(" - ");

        boolean hasMetroOrTram = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].contains("tram") || items[i].contains("metro")) {
                hasMetroOrTram = true;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.metroChoisirLigne);
        // Copied into a final local so the anonymous listener can read it.
        final boolean finalHasMetroOrTram = hasMetroOrTram;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int at) {
                if (finalHasMetroOrTram) {
                    startActivity(new Intent(getActivity(), HorairesActivity.class).putExtra("idMetro", items[at]).putExtra("title", arguments.getString("title")));
                } else {
                    startActivity(new Intent(getActivity(), HorairesActivity.class).putExtra("idBus", items[at]).putExtra("title", arguments.getString("title")));
                }
            }
        });
        return builder.create();
    }
}
