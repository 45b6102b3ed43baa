/*
 * Builds the changelog dialog: it loads a locale-specific HTML asset, fills its placeholders from
 * string resources, and shows it as styled text in an inflated layout with a promo image and
 * buttons. stringFromAsset opens the asset and inputStreamAsString reads it into one string. Any
 * IOException yields an empty string, so the dialog still opens, with a blank message. A
 * remove-ads button is added only when the billing manager reports that the in-app menu should
 * show.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Telnorex.R;
import com.Telnorex.adapter.billing2.BillingManager;
import com.Telnorex.master.MasterHorairesActivity;
import com.Telnorex.master.MyApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class DialogChangeLogFragment extends DialogFragment {

    public static DialogChangeLogFragment newInstance() {
        return new DialogChangeLogFragment();
    }

    /**
     * Reads line by line and appends a newline after each line, so non-empty input ends with one.
     * The reader is closed after the last line.
     */
    public String inputStreamAsString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        br.close();
        return sb.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MyApp.getInstance(getContext()).sendAppView();

        String fileName = "changelog";
        // A French locale reads changelog.html; any other language, for example "en" or "de",
        // reads changelog-en.html.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            fileName += ".html";
        } else {
            fileName += "-en.html";
        }

        String changelog = this.stringFromAsset(fileName);

        // Both placeholder tokens are replaced at every occurrence, before the HTML is parsed.
        changelog = changelog.replace("__EMAIL__", getString(R.string.generalEmail));
        changelog = changelog.replace("__SUGGESTIONS__", getString(R.string.generalSuggestion));

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setIcon(R.drawable.icon);
        ad.setTitle(R.string.generalNouveautes);

        if (BillingManager.Companion.getInstance(getActivity()).showInAppMenu()) {
            // The click handler casts the host activity to MasterHorairesActivity, so this button
            // assumes that host.
            ad.setPositiveButton(R.string.generalEnleverPub, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MasterHorairesActivity)getActivity()).launchPurchase();
                    MyApp.getInstance(getContext()).sendAppEvent();
                    FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, null);
                }
            });
        }

        LinearLayout messageLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_changelog, null);
        messageLayout.findViewById(R.id.imagePromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://promo.example/app")));
            }
        });

        TextView message = messageLayout.findViewById(R.id.message);
        // Html.fromHtml treats the newlines added while reading as plain whitespace; line breaks
        // come only from the HTML tags themselves.
        message.setText(Html.fromHtml(changelog));

        ad.setView(messageLayout);
        ad.setNegativeButton(R.string.generalFermer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return ad.create();
    }

    public String stringFromAsset(String filename) {
        try {
            return inputStreamAsString(getResources().getAssets().open(filename));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
