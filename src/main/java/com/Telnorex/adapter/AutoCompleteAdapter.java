/*
 * Backs an auto-complete field with station names and filters them as the user types. allitems
 * keeps a private copy of the full array. The ItemFilter keeps the names that contain the query,
 * ignoring case and accents, and sorts them. publishResults then swaps the array in items, which
 * getCount, getItem and getView read. Names may carry a "[rerA]" or "[rerB]" tag, which picks the
 * row icon and is hidden from the displayed text.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.Telnorex.R;
import com.Telnorex.util.Utils;
import com.Telnorex.wrapper.AutocompleteWrapper;

import java.util.ArrayList;
import java.util.Collections;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private String[] items;
    /**
     * Copied element by element in the constructor, and never replaced. Every filter pass searches
     * this full list, whatever items currently holds.
     */
    private final String[] allitems;
    private AutocompleteWrapper wrapperData = null;
    private ItemFilter filter;

    public AutoCompleteAdapter(Context context, String[] items) {
        this.items = items;
        allitems = new String[items.length];
        for (int i = 0;i<items.length;i++) 
        	this.allitems[i]=items[i];
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.length;
        else
            return 0;
    }

    @Override
    public Filter getFilter() {
        // Built once on first request and reused.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        //On réutilise les views existantes
        if(convertView==null) {
            vi = inflater.inflate(R.layout.autocomplete, null);
            wrapperData = new AutocompleteWrapper(vi);
            vi.setTag(wrapperData);
        } else {
            wrapperData=(AutocompleteWrapper)vi.getTag();
        }
        String nom = items[position];
        // Only the displayed text loses the tag; getItem still returns the raw string, tag
        // included.
        wrapperData.getMNom().setText(nom.replace("[rerA]", "").replace("[rerB]", ""));
        //On définit l'icone selon le moyen de transport
        if (items[position].contains("rerA")) {
        	wrapperData.getMImage().setImageResource(R.drawable.rer_a);
        } else if (items[position].contains("rerB")) {
        	wrapperData.getMImage().setImageResource(R.drawable.rer_b);
        } else {
        	wrapperData.getMImage().setImageResource(R.drawable.pin_transilien_bis);
        }
        return vi;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Do the actual search
            FilterResults filterResults = new FilterResults();

            // Filled on the filter's worker thread; only publishResults touches the adapter
            // fields.
            final ArrayList<String> results = new ArrayList<String>();

            // Make sure we have a search query
            if (constraint != null && constraint.toString().length() > 0) {

                // Keep the items containing the search term, ignoring case and accents
                for (String item : allitems) {
                    // Both the item and the query are lower-cased and passed through
                    // Utils.removeAccents before contains. For example, the query "GARE" matches
                    // "Gare du Nord".
                    if (Utils.removeAccents(item.toLowerCase()).contains(Utils.removeAccents(constraint.toString().toLowerCase()))) {
                        results.add(item);
                    }
                }

                // We need an array to hold the listings
                String[] listData = new String[results.size()];
                
                // Sort the results
                Collections.sort(results);

                // Then convert the list of found items to our listData array
                for (int i=0; i < listData.length; i++) {
                    listData[i] = results.get(i);
                }

                // Update Filter with publishable results
                filterResults.values = listData;
                // The count equals the number of matches; with no match an empty array is
                // published and the list shows nothing.
                filterResults.count = listData.length;

            } else {
                // Just return all for empty searches
                filterResults.values = allitems;
                // An empty or null query returns the full list in its original order, without
                // sorting.
                filterResults.count = allitems.length;
            }

            return filterResults;
        }

        // Update the list of results based on search
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the array that getView and getCount read, then asks the list to redraw.
            items = (String[]) results.values;
            notifyDataSetChanged();
        }
    }
}
