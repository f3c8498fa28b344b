/*
 * Lists ItemChildren grouped by root category name, showing a header with the item count on the
 * first row of each group and the item's distance from the user. It also implements SectionIndexer
 * for fast scrolling by first letter. The constructor reads the user location once and builds the
 * letter and category indexes. notifyDataSetChanged rebuilds those indexes after each data change.
 * The indexes assume the list is sorted by root name, so equal names and equal first letters sit
 * next to each other.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.location.Location;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SearchAdapter extends ArrayAdapter<ItemChildren> implements SectionIndexer {
	private final String TAG="SearchAdapter";
	private int resource;
	private List<ItemChildren> azList;
	private String[] sections;
	/**
	 * First letter of a root name mapped to the first position that starts with it.
	 */
	private TreeMap<String,Integer> alphaIndexer;	//TreeMap keeps the keys sorted
	/**
	 * Read once in the constructor; when null, every row shows an empty distance.
	 */
	private Location userLocation = null;
	
	/**
	 * Root name mapped to the position where its run of items begins.
	 */
	private Map<String,Integer>	categorySections;	
	/**
	 * Per-position cache of group sizes; a value of 0 means not yet computed.
	 */
	private SparseIntArray categoryNumItems;

    public SearchAdapter(Context ctx, int resource, List<ItemChildren> azList) {
        super(ctx, resource, azList);
        this.resource = resource;
        // The same list object backs both the adapter and the indexes, so changes to it are picked
        // up when notifyDataSetChanged rebuilds.
        this.azList = azList;
        userLocation = new LocationFinder(getContext()).getLocation();
        createAlphaIndexer();
        
    }
    
    @Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The indexes and the count cache are rebuilt from scratch, so stale header positions and
		// counts are dropped.
		createAlphaIndexer();
	}
    
    private void createAlphaIndexer() {
    	alphaIndexer = new TreeMap<String,Integer>();
    	String prevLetter ="";
    	int index = 0;
    	String letter;
    	categorySections = new HashMap<String,Integer>();
    	categoryNumItems = new SparseIntArray();
    	
    	if (azList != null) {
	    	
	    	for(ItemChildren ic : azList) {
	    		// Takes the first character of the root name, so every root name must be
	    		// non-empty.
	    		letter = ic.getRootName().substring(0, 1);
	    		// Only the previous letter is compared. If a letter reappears after a different
	    		// one, put overwrites it with the later index, which is why sorted input is
	    		// needed. For example, Arte, Arte, Bar gives A→0 and B→2.
	    		if(!letter.equals(prevLetter)) {
	        		alphaIndexer.put(letter,index);
	        		prevLetter=letter;
	        	}
	    		
	    		//remember the first index of each category name
	    		if(index == 0) {
	        		categorySections.put(ic.getRootName(), 0); 
	    		} else if(!ic.getRootName().equals(azList.get(index-1).getRootName())) {
	        		// A new run starts whenever the name differs from the previous item's. For
	        		// Arte, Arte, Bar this stores Arte→0 and Bar→2.
	        		categorySections.put(ic.getRootName(), index);
	        	}
	    		index++;
	        }
	    	
	    	// The TreeMap's keys are already sorted, so the section array comes out in
	    	// alphabetical order.
	    	Set<String> keys = alphaIndexer.keySet();
	    	ArrayList<String> keyList = new ArrayList<String>(keys);
	    	sections = new String[keyList.size()];
	    	keyList.toArray(sections);
	    	
    	}
    	
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		
		if (row == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.itemTitle = (TextView) row.findViewById(R.id.itemTitle);
            holder.distance = (TextView) row.findViewById(R.id.distance);
            holder.root_name = (TextView) row.findViewById(R.id.txtSearchRootCategory);
            holder.itemParentName = (TextView) row.findViewById(R.id.txtSearchParentName);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
		
		// The adapter's list still holds the item, so get() returns it throughout this method;
		// clear() only drops this local reference.
		WeakReference<ItemChildren> e = new WeakReference<ItemChildren>(getItem(position));

		if(e.get().hasLabelTitle())
			holder.itemTitle.setText(e.get().getLabelTitle());
		else
			holder.itemTitle.setText(e.get().getTitle());
		
		if(e.get().hasParentName()) {
			holder.itemParentName.setText((e.get().getParentName()));
		} else {
			// Cleared explicitly so a recycled row does not keep the previous item's parent name.
			holder.itemParentName.setText("");
		}
		
		setCategory(holder,position);
		setDistance(holder,e);
		e.clear();
		
		return row;
	}
	
	/**
	 * calcola e setta la distanza tra l'utente, l'item e il tipo di visualizzazione nelle impostazioni 
	 * @param holder
	 * @param e
	 */
	private void setDistance(ViewHolder holder,WeakReference<ItemChildren> e) {
		// The distance is computed with Location.distanceTo only once and stored on the item;
		// later binds reuse it. Both paths format it according to the user's distance preference.
		if(e.get().hasPosition() && userLocation != null) {
			if(e.get().hasDistance()) {
				Log.d(TAG,"Riutilizzo la distanza");
				holder.distance.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), e.get().getDistance()));
			} else {
				Log.d(TAG,"Calcolo la distanza");
				e.get().setDistance(userLocation.distanceTo(e.get().getLocation()));;
				holder.distance.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), e.get().getDistance()));
			}
		} else {
			holder.distance.setText("");
		}
	}


	/**
	 * Setta la Category, il nome dei sottogruppi della categoria, e il numero di items presenti
	 * Questo serve per poter distinguere le categorie associate negli items
	 * @param holder
	 * @param position
	 */
	private void setCategory(ViewHolder holder, int position) {
		// A row gets a visible header if it is the first row or its position is a stored run
		// start. containsValue scans all stored positions.
		if(position == 0) {
			holder.root_name.setVisibility(View.VISIBLE);
		} else if((categorySections.containsValue(position))) {
			holder.root_name.setVisibility(View.VISIBLE);
		} else {
			holder.root_name.setVisibility(View.GONE);
		}
		
		// set the category name and number of items
		if(holder.root_name.getVisibility() == View.VISIBLE) {
			// The header uses the item's colour and reads as the name plus the group size, e.g.
			// "Bar (1)" for the last row above.
			holder.root_name.setBackgroundColor(getItem(position).getColor());
			holder.root_name.setText(new StringBuilder(getItem(position).getRootName()).append(" ").append("(").append(getNumberElementsRoot(position)).append(")"));
		}
	}
	
	/**
	 * Counts forward from position until the root name changes. With Arte at 0 and 1 and Bar at 2,
	 * position 0 stops at i=2 and caches and returns 2. For the last group the loop reaches the
	 * end without a break, so max - position is returned but not cached.
	 */
	private int getNumberElementsRoot(int position) {
		int i = position + 1;
		int max = this.getCount();
		
		//cached lookup table
		if(categoryNumItems.get(position) == 0) {
			for(; i < max ; i++) {
				if(!getItem(position).getRootName().equals(getItem(i).getRootName())) { 
					categoryNumItems.put(position, i-position);
					break;
				}
			}
			return i-position;
		}
		
		return categoryNumItems.get(position);
		
	}

	@Override
	public int getPositionForSection(int section) {
		int index = 0;
		
		try{
			// An out-of-range section index is caught and logged, and position 0 is returned.
			index = alphaIndexer.get(sections[section]);
		} catch(IndexOutOfBoundsException e) {
			Log.e(TAG,"IndexOutOfBoundsException");
		}
		return index;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
    	
		// Null until createAlphaIndexer runs with a non-null list.
		return sections;
	}
	
	
	
	static class ViewHolder {
        public TextView itemTitle;
        public TextView distance;
        public TextView root_name;
        public TextView itemParentName;
    }

}
