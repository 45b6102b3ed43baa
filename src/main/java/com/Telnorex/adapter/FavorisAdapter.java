/*
 * Lists saved favourites, each with a name, optional arrival, custom-name subtitle and a line icon
 * chosen from its id and type. With a FavorisActivity given, each row shows a menu button. Its
 * click handler reads the row position from the button tag and opens a popup with delete, rename
 * and shortcut actions. The popup calls supprimerFavoris, renommerFavoris or creerRaccourci on
 * that activity. The adapter holds the caller's list object itself, so insert and remove change
 * the caller's list too.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.Telnorex.R;
import com.Telnorex.manager.DataManager;
import com.Telnorex.model.Favoris;
import com.Telnorex.view.FavorisActivity;
import com.Telnorex.wrapper.FavorisWrapper;

import java.util.List;

public class FavorisAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
	private final List<Favoris> mListFavoris;
	private final Context mContext;
    /**
     * Holds only the wrapper of the row most recently bound; each bind reassigns it.
     */
    private FavorisWrapper wrapperData = null;
    /**
     * Stays null with the two-argument constructor, which hides the menu button. The popup handler
     * dereferences it, so it is reached only when it is non-null.
     */
    private FavorisActivity frag;
    private final String[] popUpString;
	
	public FavorisAdapter(Context context, List<Favoris> listFavoris) {
        inflater = LayoutInflater.from(context);
		mListFavoris = listFavoris;
		mContext=context;
		// The order of these three labels must match the switch cases in the popup click handler.
		popUpString = new String[3];
		popUpString[0] = context.getString(R.string.actionSupprimer);
		popUpString[1] = context.getString(R.string.actionRenommer);
		popUpString[2] = context.getString(R.string.actionRaccourci);
	}
	
	public FavorisAdapter(Context context, FavorisActivity frag, List<Favoris> listFavoris) {
        this(context, listFavoris);
        this.frag = frag;
	}
	
	@Override
	public int getCount() {
		return mListFavoris.size();
	}

	@Override
	public Favoris getItem(int position) {
		return mListFavoris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//Quand on clique sur le bouton pour ouvrir la popup
    private final OnClickListener onClick = new OnClickListener() {
        public void onClick(final View v) {
			// The tag is the Integer position set in getView; toString then parseInt turns it back
			// into an int index.
			final int pos = Integer.parseInt(v.getTag().toString());

			// A new popup is built on each click and anchored to the tapped button.
			final ListPopupWindow lpw = new ListPopupWindow(mContext);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,  popUpString);
			
			// Set Adapter
			lpw.setAdapter(adapter); 

			// Click
			lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			    // The popup is closed before the action runs, so a dialog opened by the action is
			    // not covered by it.
			    lpw.dismiss();
			    switch (position) {
			    	case 0:frag.supprimerFavoris(pos);
			    			break;
			    	case 1:frag.renommerFavoris(pos);
			    			break;
			    	case 2:frag.creerRaccourci(pos);
			    			break;
			    }
			  }
			});

			lpw.setAnchorView(v);
			// The long arithmetic gives 60% of the screen width; for example, 1080 pixels give
			// 1080 * 6 / 10 = 648.
			lpw.setContentWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * 6L / 10L));
			lpw.show();

        }
    };
    
    /**
     * Insertion shifts later rows down, and the notify call re-tags their buttons with the new
     * positions at the next bind.
     */
    public void insert(int position, Favoris favoris) {
		mListFavoris.add(position, favoris);
		notifyDataSetChanged();
	}

	/**
	 * Removes every element equal to favoris. The i-- makes the loop re-check the slot the next
	 * element just moved into. Unlike insert, it does not notify, so the rows change only when the
	 * adapter is next notified.
	 */
	public void remove(Favoris favoris) {
    	for (int i = 0;i<mListFavoris.size();i++)
    		if (mListFavoris.get(i).equals(favoris))
    			mListFavoris.remove(i--);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        //On réutilise les views existantes
        if(convertView==null) {
            vi = inflater.inflate(R.layout.favoris_item, null);
            wrapperData = new FavorisWrapper(vi);
            vi.setTag(wrapperData);
        }else {
            wrapperData=(FavorisWrapper)vi.getTag();
        }
        Favoris favoris = mListFavoris.get(position);
        // A favourite whose deplacement flag is set gets a red name; the color is set in both
        // cases because rows are recycled.
        if (favoris.getDeplacement())
        	wrapperData.getMNom().setTextColor(Color.RED);
        else
        	wrapperData.getMNom().setTextColor(Color.BLACK);
        
        //Le bouton de menu n'apparaît qu'avec une activité des favoris
        if (frag == null) {
        	wrapperData.getMMove().setVisibility(View.GONE);
        } else {
        	// The button is re-tagged on every bind because a recycled row can now stand for a
        	// different position.
        	wrapperData.getMMove().setVisibility(View.VISIBLE);
        	wrapperData.getMMove().setTag(position);
        	wrapperData.getMMove().setOnClickListener(onClick);
        }

         // When the name is still the initial one, the row shows the departure, plus the arrival
         // if there is one. Once renamed, it shows the custom name with the initial name beneath,
         // and hides the arrival.
         if (favoris.getNom().equals(favoris.getNomInitial())) {
			 wrapperData.getMNom().setText(favoris.getDepart());
			 
		     // A null or empty arrival hides its line, so a favourite with only a departure takes
		     // one line.
		     if (favoris.getArriver() != null && !favoris.getArriver().equals("")) {
					 wrapperData.getMArrivee().setVisibility(View.VISIBLE);
					 wrapperData.getMArrivee().setText(favoris.getArriver());
				} else
					wrapperData.getMArrivee().setVisibility(View.GONE);
			 wrapperData.getMNomDefinitif().setVisibility(View.GONE);
         } else {
         	wrapperData.getMNomDefinitif().setVisibility(View.VISIBLE);
         	wrapperData.getMArrivee().setVisibility(View.GONE);
         	wrapperData.getMNom().setText(favoris.getNom());
         	wrapperData.getMNomDefinitif().setText(favoris.getNomInitial());
         }
         
         // Bus favourites show their id as text next to a generic bus pin; the other types get a
         // line-specific icon below.
         if (favoris.getType() == DataManager.TYPE_BUS) {
        	 wrapperData.getTypeBus().setVisibility(View.VISIBLE);
        	 wrapperData.getTypeBus().setText(favoris.getId());
        	wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.pin_bus_fav));
        } else  {
        	wrapperData.getTypeBus().setVisibility(View.GONE);
            // Each id is compared in turn. An id that matches none of them sets no image, so the
            // ImageView keeps what the recycled row last showed.
            if (favoris.getId().equals("BT1"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram1));
            else if (favoris.getId().equals("BT2"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram2));
            else if (favoris.getId().equals("BT3a"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram3a));
            else if (favoris.getId().equals("BT3b"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram3b));
            else if (favoris.getId().equals("BT4"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram4));
            else if (favoris.getId().equals("BT5"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram5));
            else if (favoris.getId().equals("BT6"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram6));
            else if (favoris.getId().equals("BT7"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram7));
            else if (favoris.getId().equals("BT8"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram8));
            else if (favoris.getId().equals("BT9"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram9));
            else if (favoris.getId().equals("BT11"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.tram11));
            else if (favoris.getId().equals("M1"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro1));
            else if (favoris.getId().equals("M2"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro2));
            else if (favoris.getId().equals("M3"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro3));
            else if (favoris.getId().equals("69"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro3b));
            else if (favoris.getId().equals("M4"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro4));
            else if (favoris.getId().equals("M5"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro5));
            else if (favoris.getId().equals("M6"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro6));
            else if (favoris.getId().equals("M7"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro7));
            else if (favoris.getId().equals("74"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro7b));
            else if (favoris.getId().equals("M8"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro8));
            else if (favoris.getId().equals("M9"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro9));
            else if (favoris.getId().equals("M10"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro10));
            else if (favoris.getId().equals("M11"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro11));
            else if (favoris.getId().equals("M12"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro12));
            else if (favoris.getId().equals("M13"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro13));
            else if (favoris.getId().equals("M14"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.metro14));
            else if (favoris.getId().equals("A"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.rer_a_grand));
            else if (favoris.getId().equals("B"))
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.rer_b_grand));
            else if (favoris.getId().equals("")) {
                // An empty id gets the generic pin.
                wrapperData.getMType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.pin_transilien_bis));
            }
        	// Checked after the id chain, so a null name overrides any icon chosen above; it
        	// applies only outside the bus branch.
        	if (favoris.getNom() == null)
        		wrapperData.getMType().setImageDrawable(null);
         }
        return vi;
    }
}
