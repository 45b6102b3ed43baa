/*
 * Offers actions for one departure: add a reminder, show the stops, or share the time as text. The
 * reminder action hands this fragment's own arguments to DialogRappel, which reads "calendar",
 * "texte" and "nom" from them, so the bundle built here must keep those keys. Sharing computes the
 * minutes left at tap time and sends a plain-text intent through the system chooser.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.Telnorex.R;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.Telnorex.model.HoraireType1;

import java.util.ArrayList;
import java.util.Calendar;

public class DialogRappelPartage extends DialogFragment {

    /**
     * Packs the departure time as epoch milliseconds, plus the text, the favourite, its
     * getNomDefinitif value, the stop list and the station name, into the argument bundle.
     */
    public static DialogRappelPartage newInstance(Calendar calendar, String texte, Favoris fav, String gare, ArrayList<HoraireType1> desserts) {
        DialogRappelPartage dialog = new DialogRappelPartage();
        Bundle bundle = new Bundle();
        bundle.putLong("calendar", calendar.getTimeInMillis());
        bundle.putString("texte", texte);
        bundle.putSerializable("favoris", fav);
        bundle.putSerializable("nom", fav.getNomDefinitif());
        bundle.putParcelableArrayList("desserts", desserts);
        bundle.putString("gare", gare);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Variant without station and stop list; both are stored as null, which leaves only the
     * reminder and share entries.
     */
    public static DialogRappelPartage newInstance(Calendar calendar, String texte, Favoris fav) {
        return newInstance(calendar, texte, fav, null, null);
    }

    private void partage() {
        MyApp.getInstance(getContext()).sendAppEvent();

        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(getArguments().getLong("calendar"));

        // Measured when the user shares, so the text matches the moment of the tap rather than
        // when the dialog opened.
        int minutes = getMinutesRestantes(now, target);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getArguments().getString("texte") + getString(R.string.generalDans) + minutes
                + getString(R.string.generalMinutes));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.generalPartagerHoraire)));
    }

    /**
     * Steps a copy of c1 by one minute until it is no longer before c2. This rounds partial
     * minutes up and gives 0 for a past target.
     */
    protected int getMinutesRestantes(Calendar c1, Calendar c2) {
        Calendar c3 = (Calendar) c1.clone();
        int i = 0;
        while (c3.before(c2)) {
            c3.add(Calendar.MINUTE, 1);
            i++;
        }
        return i;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final ArrayList<String> desserts = arguments.getStringArrayList("desserts");
        final String[] items;

        // With no stop list the menu has two entries, otherwise three, and the click handler below
        // maps indexes to match.
        if (desserts == null || desserts.isEmpty()) {
            items = new String[]{
                    getString(R.string.generalAjouterRappel),
                    getString(R.string.generalPartagerHoraire)
            };
        } else {
            items = new String[]{
                    getString(R.string.generalAjouterRappel),
                    getString(R.string.generalVoirArrets),
                    getString(R.string.generalPartagerHoraire)
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.generalQueFaire);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int at) {
                // Index 0 is always the reminder; index 1 is the stop list only when stops exist,
                // and the last index shares in both layouts.
                if (at == 0) {
                    DialogRappel rappel = DialogRappel.newInstance();
                    rappel.setArguments(getArguments());
                    // Skips showing when the fragment is detached or its activity is finishing, so
                    // no fragment is committed to an activity that is going away.
                    if (getActivity() != null && !getActivity().isFinishing())
                        rappel.show(getActivity().getSupportFragmentManager(), "DialogRappel");
                } else if (desserts != null && !desserts.isEmpty()) {
                    if (at == 1) {
                        DialogFragment fragment = DialogListTransilienFragment.newInstance(arguments.getParcelableArrayList("desserts"), getArguments().getString("gare"));
                        if (getActivity() != null && !getActivity().isFinishing())
                            fragment.show(getActivity().getSupportFragmentManager(), "DialogListTransilienFragment");
                    } else
                        partage();
                } else
                    partage();
            }
        });
        return builder.create();
    }
}
