/*
 * Fills the rows of a category filter list. Each row shows an ItemChildren title, and a colored
 * pair of dividers appears only on the row that matches the filter saved in preferences. getView
 * reads the root IDs from AmerigoPrefHelper on every call, so a preference change shows once rows
 * are bound again. A null result selects the entry described as "[all_suggestions]", a one-element
 * array selects the entry with that id, and any other array selects no row.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFilterAdapter extends ArrayAdapter<ItemChildren> {
    /**
     * Layout inflated for every new row; recycled rows keep the layout they were first inflated
     * with.
     */
    private int resource;
    private AmerigoPrefHelper amerigoPrefHelper;

    public HomeFilterAdapter(Context context, int resource, List<ItemChildren> items) {
        super(context, resource, items);
        this.resource = resource;

        // Created once per adapter and queried on every getView call, so there is no cached copy
        // of the root IDs to invalidate.
        amerigoPrefHelper = new AmerigoPrefHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        /** Id che rappresenta le categorie presenti nelle preferenze
         *  oppure siamo in modalita TUTTO poiche non pero' abbiamo tutto
         *  bensì suggestion (quindi è filtrato)
         */
        int[] rootIDs = amerigoPrefHelper.getRootIDs();

        // Only new rows inflate and look up their four child views; recycled rows take the cached
        // holder from the tag.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.home_filter_element);
            holder.label = (TextView) convertView.findViewById(R.id.home_filter_text);
            holder.divider = convertView.findViewById(R.id.home_filter_divider);
            holder.dividerAbove = convertView.findViewById(R.id.home_filter_divider_above);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeakReference<ItemChildren> itemReference = new WeakReference<>(getItem(position));

        //Imposto il titolo della categoria tramite la suggestion
        holder.label.setText(itemReference.get().getTitle());

        //Nascondo la suggestion se non è la "TUTTO", la visualizziamo se rootIDs è null (cioè siamo nella modliata TUTTO)
        //Nascondo la suggestion "TUTTO" se rootIDs.length > 1
        if (rootIDs == null && itemReference.get().getDescription().equals("[all_suggestions]")) {
            // With rootIDs null, only the item described exactly as "[all_suggestions]" gets its
            // divider, tinted with that item's color.
            holder.showDivider(itemReference.get().getColor());
        } else if (rootIDs != null && rootIDs.length == 1 && itemReference.get().getId() == rootIDs[0]) {
            // With rootIDs {7}, only the item whose id is 7 shows the divider; with {7, 9} or an
            // empty array, every row falls through to hideDivider.
            holder.showDivider(itemReference.get().getColor());
        } else {
            // Every other row hides the divider explicitly, because a recycled view may still show
            // one from its previous item.
            holder.hideDivider();
        }

        itemReference.clear();
        return convertView;
    }

    //View Holder
    private static class ViewHolder {
        public LinearLayout container;
        public TextView label;
        public View divider;
        public View dividerAbove;

        /**
         * Only the lower divider takes the item color; the upper one keeps its layout background
         * and is just made visible.
         */
        public void showDivider(int color) {
            divider.setBackgroundColor(color);
            divider.setVisibility(View.VISIBLE);
            dividerAbove.setVisibility(View.VISIBLE);
        }

        public void hideDivider() {
            // GONE takes both dividers out of the layout, so unselected rows take no space for
            // them.
            divider.setVisibility(View.GONE);
            dividerAbove.setVisibility(View.GONE);
        }
    }
}
