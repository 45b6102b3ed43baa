/*
 * A fragment that shows the user's saved favourites from DataManager in a list whose rows can be
 * dragged to a new order, and reloads them on every resume. Tapping a row opens HorairesActivity
 * with the chosen Favoris. Dropping a dragged row reorders the adapter, then calls DataManager.
 * Renames and deletes go through DataManager with handlerSuppReno as the callback. creerRaccourci
 * pins a home-screen shortcut to MainActivity. The lifecycle order matters: onCreateView stores
 * rootView, onViewCreated finds the list and wires its listeners, and onResume builds a new
 * adapter and attaches it.
 */
package com.Telnorex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.Telnorex.R;
import com.Telnorex.adapter.FavorisAdapter;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.dialog.DialogTutoFavoris;
import com.Telnorex.manager.DataManager;
import com.Telnorex.master.MyApp;
import com.Telnorex.model.Favoris;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class FavorisActivity extends Fragment
{
	/**
	 * Rebuilt on every onResume and null before the first one, which is why handlerSuppReno checks
	 * it before use.
	 */
	private FavorisAdapter adapter;
    /**
     * Found in onViewCreated; onResume attaches the adapter only when this is already set.
     */
    private DragSortListView listview;
    /**
     * The exact list handed to the adapter in onResume; its size decides whether the empty-state
     * layout is shown.
     */
    private List<Favoris> listeFavoris;
    /**
     * Set to the host activity in onCreate and again in onViewCreated; used as the Context for the
     * adapter, dialogs, icons, toasts and preferences.
     */
    private Context mContext;
    private View rootView;

    /**
     * Takes the tapped Favoris from the parent's adapter and sends it as the serializable extra
     * "favoris", which HorairesActivity reads to pick its schedule fragment.
     */
    private final AdapterView.OnItemClickListener onClickFavoris = new AdapterView.OnItemClickListener()
	{
	  	@Override
	  	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	  	{
	  		Favoris fav = (Favoris) parent.getItemAtPosition(position);
	  	    Intent intent = new Intent(mContext, HorairesActivity.class);
	  	    intent.putExtra("favoris", fav) ;
	  	    startActivity(intent);
	  	}
	};
	
	/**
	 * Runs when DataManager reports a finished rename or delete. It refreshes the adapter, then
	 * shows the empty-state layout if listeFavoris, the list loaded in onResume, is now empty.
	 */
	private final Handler handlerSuppReno = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            // Uses getView(), so the fragment must still have its view when the message is
            // handled.
            getView().findViewById(R.id.nothingLayout).setVisibility((listeFavoris.size() == 0) ? View.VISIBLE : View.GONE);
        }
    };
	
	/**
	 * DragSortListView calls this when a dragged row is dropped, with from and to as adapter
	 * indexes. A drop back on the same row does nothing, so DataManager is only called for real
	 * moves.
	 */
	private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
        @Override
        public void drop(int from, int to)
        {
        	if (from != to)
        	{
                Favoris item = adapter.getItem(from);

                if (item != null)
                {
                	// Removing first shifts later rows up by one before the insert at the target
                	// index. For example, moving from 0 to 2 in [a, b, c] gives [b, c] and then
                	// [b, c, a].
                	adapter.remove(item);
                	adapter.insert(to, item);
                	// Runs only after the adapter has been updated, and no positions are passed to
                	// it.
                	DataManager.getInstance(getActivity()).inverseFavoris();
                }
            }
        }
    };
	
	/**
	 * Pins a launcher shortcut for the favourite at the given adapter position. The target intent
	 * names MainActivity explicitly and carries getNomDefinitif() as "nom". NEW_TASK lets it start
	 * from outside the app, and CLEAR_TOP clears any activities above an existing MainActivity
	 * instead of stacking a new one.
	 */
	public void creerRaccourci(int position)
	{
		Favoris fav = adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClassName("com.Telnorex", "com.Telnorex.view.MainActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("nom", fav.getNomDefinitif());
		// Stays null when no branch below matches, that is for a favourite that is neither a bus
		// nor a train and whose id is in none of the listed cases.
		IconCompat shortcutIcon = null;
		
		// Only sent on the pre-API-26 path, but every branch below still puts its icon extra on
		// it.
		Intent shortcutIntent = new Intent();
		// TYPE_BUS is tested before any id, so a bus favourite always gets the bus pin. TYPE_TRAIN
		// is tested last, so a matching line id wins over the generic train pin. Each branch sets
		// one drawable in two forms: IconCompat for API 26+ and ShortcutIconResource for the older
		// broadcast.
		if (fav.getType() == DataManager.TYPE_BUS)
		{
			shortcutIcon =  IconCompat.createWithResource(mContext, R.drawable.pin_bus_bis);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.pin_bus_bis));
		}
		else if (fav.getId().equals("BT1"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram1);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram1));
		}
		else if (fav.getId().equals("BT2"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram2);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram2));
		}
		else if (fav.getId().equals("BT3a"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram3a);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram3a));
		}
		else if (fav.getId().equals("BT3b"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram3b);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram3b));
		}
		else if (fav.getId().equals("BT4"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram4);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram4));
		}
		else if (fav.getId().equals("BT5"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram5);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram5));
		}
		else if (fav.getId().equals("BT6"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram6);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram6));
		}
		else if (fav.getId().equals("BT7"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram7);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram7));
		}
		else if (fav.getId().equals("BT8"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram8);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram8));
		}
		else if (fav.getId().equals("BT9"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram9);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram9));
		}
		else if (fav.getId().equals("BT11"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.tram11);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.tram11));
		}
		else if (fav.getId().equals("M1"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro1);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro1));
		}
		else if (fav.getId().equals("M2"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro2);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro2));
		}
		else if (fav.getId().equals("M3"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro3);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro3));
		}
		else if (fav.getId().equals("69"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro3b);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro3b));
		}
		else if (fav.getId().equals("M4"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro4);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro4));
		}
		else if (fav.getId().equals("M5"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro5);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro5));
		}
		else if (fav.getId().equals("M6"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro6);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro6));
		}
		else if (fav.getId().equals("M7"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro7);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro7));
		}
		else if (fav.getId().equals("74"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro7b);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro7b));
		}
		else if (fav.getId().equals("M8"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro8);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro8));
		}
		else if (fav.getId().equals("M9"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro9);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro9));
		}
		else if (fav.getId().equals("M10"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro10);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro10));
		}
		else if (fav.getId().equals("M11"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro11);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro11));
		}
		else if (fav.getId().equals("M12"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro12);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro12));
		}
		else if (fav.getId().equals("M13"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro13);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro13));
		}
		else if (fav.getId().equals("M14"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.metro14);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.metro14));
		}
		else if (fav.getId().equals("A"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.rer_a_grand);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.rer_a_grand));
		}
		else if (fav.getId().equals("B"))
		{
			shortcutIcon = IconCompat.createWithResource(mContext, R.drawable.rer_b_grand);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.rer_b_grand));
		}
		else if (fav.getType() == DataManager.TYPE_TRAIN)
		{
			shortcutIcon =  IconCompat.createWithResource(mContext, R.drawable.pin_transilien_bis);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.pin_transilien_bis));
		}
			
		// Above N_MR1 (API 25), i.e. API 26 and up, pinning goes through ShortcutManagerCompat.
		// Older versions use the launcher broadcast instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 )
		{
             // A ShortcutInfo intent must have an action, so ACTION_MAIN is set here and not on
             // the older path.
             intent.setAction(Intent.ACTION_MAIN);
             // The shortcut id is getNomDefinitif(), so pinning the same favourite twice reuses
             // one id, while the visible label is getNom().
             ShortcutInfoCompat pinShortcutInfo =
                     new ShortcutInfoCompat.Builder(mContext, fav.getNomDefinitif())
                             .setShortLabel(fav.getNom())
                             .setIcon(shortcutIcon)
                             .setIntent(intent)
                             .build();
            // No IntentSender is given, so the app is not told whether the pin was accepted.
            ShortcutManagerCompat.requestPinShortcut(getContext(), pinShortcutInfo, null);
        }
		else
		{
	        // The launcher broadcast reads the target intent, the label and the icon resource from
	        // these extras on the same intent.
	        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, fav.getNom());
			 
			shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			// The toast is shown before the broadcast is sent and whatever the launcher then does
			// with it.
			Toast.makeText(mContext, R.string.ToastRaccourci, Toast.LENGTH_SHORT).show();
			 
			 
			mContext.sendBroadcast(shortcutIntent);
        }
	}
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Caches the host activity as the Context; onViewCreated sets it again.
		mContext = getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.tab_favoris, container, false);
		return rootView;

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading here means favourites added or changed elsewhere appear whenever the fragment
		// returns to the foreground.
		listeFavoris = DataManager.getInstance(mContext).getListFavoris();
		adapter = new FavorisAdapter(mContext, this, listeFavoris);
		
		
		SharedPreferences settings = mContext.getSharedPreferences("TelnoRex", Context.MODE_PRIVATE);
		// The tutorial appears at most once, and only once two or more favourites exist. The flag
		// is written only when the dialog is actually shown, so a finishing activity just defers
		// it to a later resume.
		if(!settings.getBoolean("tutoFavorisBis", false) && listeFavoris.size() >= 2){
			DialogFragment d = DialogTutoFavoris.newInstance();
			if(getActivity() != null && !getActivity().isFinishing()){
				d.show(getChildFragmentManager(), "RappelFavoris");
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("tutoFavorisBis", true);
				editor.apply();
			}
		}
		
		MyApp.getInstance(getContext()).sendAppView();

        // onViewCreated runs before onResume, so this is normally set and each new adapter
        // replaces the previous one.
        if(listview != null){
            listview.setAdapter(adapter);
        }
		// Same empty-state rule as in handlerSuppReno: visible for zero favourites, gone
		// otherwise.
		getView().findViewById(R.id.nothingLayout).setVisibility((listeFavoris.size() == 0) ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();
		// rootView is the same view passed in here, inflated in onCreateView.
		listview = rootView.findViewById(R.id.listfavoris);
		listview.setOnItemClickListener(onClickFavoris);
		listview.setDropListener(onDrop);
		// The floating button casts the host to MainActivity, so this fragment must be hosted by
		// that activity.
		view.findViewById(R.id.fabFav).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ((MainActivity)getActivity()).openDrawer();
            }
        });
	}
	
	/**
	 * Opens a dialog that can't be cancelled from outside, prefilled with the current name. The
	 * position indexes DataManager's list read fresh here, so it must match the adapter's order;
	 * List.get throws for an index out of range.
	 */
	public void renommerFavoris(final int position)
	{
		List<Favoris> favoris = DataManager.getInstance(getActivity()).getListFavoris();
		Favoris fav = favoris.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final EditText input = new EditText(mContext);
		input.setText(fav.getNom());
		
		builder.setMessage(R.string.favConfirRenomer)
			.setView(input)
			.setTitle(R.string.favTitleRenommer)
			.setCancelable(false)
				
			.setIcon(R.drawable.icon)
			
			.setPositiveButton(R.string.generalSauver, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The typed text is sent as is, even when empty, together with the position
					// captured when the dialog opened.
					DataManager.getInstance(getActivity()).renommerFavoris(position, input.getText().toString(), handlerSuppReno);
				}
			})
				
				
			.setNegativeButton(R.string.generalAnnuler, new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					   dialog.cancel();	
			    }
				
			}).show();
	}
	
	public void supprimerFavoris(int position)
	{
		// Deletes at once with no confirmation; the position goes straight to DataManager.
		DataManager.getInstance(getActivity()).supprimerFavoris(position, handlerSuppReno);
	}
}
