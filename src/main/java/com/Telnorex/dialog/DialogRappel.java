/*
 * Lets the user pick how many minutes before a target time a reminder should fire, then schedules
 * a broadcast to AlarmReceiver at that earlier moment. The target arrives as epoch milliseconds in
 * the "calendar" argument, and "nom" and "texte" are carried into the alarm intent. The picker's
 * upper bound is the number of minutes left until the target, measured when the dialog is built.
 */
package com.Telnorex.dialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.Telnorex.AlarmReceiver;
import com.Telnorex.R;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.NumberPicker;

import java.util.Calendar;
import java.util.Random;

public class DialogRappel extends DialogFragment {

    public static DialogRappel newInstance() {
        return new DialogRappel();
    }

    /**
     * Counts whole minutes from c1 to c2 by stepping a copy of c1 one minute at a time, so a
     * partial minute rounds up: with c2 90 seconds after c1 the loop runs twice and returns 2.
     * Returns 0 when c2 is not after c1, and the run time grows with the gap.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.generalQuandRappeler);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.rappel_dialog, null);
        builder.setView(view);

        ((NumberPicker) view.findViewById(R.id.numberPicker)).setFormatter(new NumberPicker.Formatter() {
            public String toString(int value) {
                // Uses the generalMns string for values above 1 and generalMn for 1.
                if (value > 1)
                    return value + " " + getString(R.string.generalMns);
                return value + " " + getString(R.string.generalMn);
            }
        });

        Calendar now = Calendar.getInstance();
        final Calendar target = Calendar.getInstance();
        target.setTimeInMillis(arguments.getLong("calendar"));

        int max = getMinutesRestantes(now, target);
        // Forces the range to at least 1..1, so the picker stays valid when the target has already
        // been reached and the count is 0.
        if (max < 1)
            max = 1;
        ((NumberPicker) view.findViewById(R.id.numberPicker)).setRange(1, max);
        ((NumberPicker) view.findViewById(R.id.numberPicker)).setCurrent(1);

        builder.setPositiveButton(R.string.generalOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MyApp.getInstance(getContext()).sendAppEvent();
                int minutes = ((NumberPicker) view.findViewById(R.id.numberPicker)).getCurrent();
                Intent intent = new Intent(getActivity().getApplicationContext(), AlarmReceiver.class).putExtra("nom", getArguments().getSerializable("nom"));
                Calendar calendar = (Calendar) target.clone();
                // The alarm fires the picked number of minutes before the target; a target of
                // 18:30 with 5 picked gives 18:25.
                calendar.add(Calendar.MINUTE, -minutes);
                AlarmManager alarmManager = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // The message is the given text followed by the generalDans string, the picked
                // minutes and the generalMinutes string.
                intent.putExtra("texte", getArguments().getString("texte") + getString(R.string.generalDans) + minutes + getString(R.string.generalMinutes));
                // From S on the mutability must be given, so FLAG_MUTABLE is added; before S only
                // FLAG_UPDATE_CURRENT is used.
                int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                }
                // The request code is random in 1..1000, so separate reminders usually get
                // distinct PendingIntents; with a matching code, FLAG_UPDATE_CURRENT replaces the
                // extras of the existing one.
                PendingIntent operation = PendingIntent.getBroadcast(getActivity().getApplicationContext(), new Random().nextInt(1000) + 1, intent, pendingFlags);
                
                // From M on, setAndAllowWhileIdle lets the alarm fire while the device is in Doze;
                // older versions use plain set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
                MyApp.getInstance(getContext()).sendAppEvent();
            }
        });

        builder.setNegativeButton(R.string.generalAnnuler, null);
        return builder.create();
    }
}
