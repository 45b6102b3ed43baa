/*
 * Shows a read-only list of HoraireType1 entries passed in through the arguments. newInstance
 * packs the list and a departure code into a Bundle. onCreateDialog inflates the layout, rebuilds
 * each entry from its direction and time, and hands the result to a Horaires1Adapter. The data is
 * ready before the dialog exists, so the loading view is hidden at once.
 */
package com.Telnorex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.Telnorex.R;
import com.Telnorex.adapter.Horaires1Adapter;
import com.Telnorex.model.HoraireType1;

import java.util.ArrayList;
import java.util.List;

public class DialogListTransilienFragment extends DialogFragment {

    private View rootView;
    private ListView listView;

    public static DialogListTransilienFragment newInstance(ArrayList<HoraireType1> desserts, String codeDepart) {
        DialogListTransilienFragment fragment = new DialogListTransilienFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("desserts", desserts);
        args.putString("codeDepart", codeDepart);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.liste_desserte_activity, null);

        listView = rootView.findViewById(R.id.list);

        dialog.setView(rootView);
        // dismissAllowingStateLoss lets Close work even after the host's state has been saved.
        dialog.setNeutralButton(R.string.generalFermer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAllowingStateLoss();
            }
        });

        dialog.setTitle(R.string.trainsListeGareDess);


        AlertDialog alertDialog = dialog.create();


        // The layout includes a loading indicator, but the list is already in the arguments, so
        // the indicator is hidden and the list is shown right away.
        listView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.LinearLayoutLoading).setVisibility(View.GONE);

        List<HoraireType1> liste = new ArrayList<>();

        // A missing "desserts" entry fails at size().
        ArrayList<HoraireType1> arrayDess = this.getArguments().getParcelableArrayList("desserts");

        // Each entry is copied into a new HoraireType1 carrying only its direction and time; an
        // empty list yields an empty ListView.
        for(int i=0; i<arrayDess.size(); i++) {
            liste.add(new HoraireType1(arrayDess.get(i).getDirection(), arrayDess.get(i).getTime()));
        }

        listView.setAdapter(new Horaires1Adapter(getContext(), liste,true));

        return alertDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
