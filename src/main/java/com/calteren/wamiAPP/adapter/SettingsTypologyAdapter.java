/*
 * Shows each ItemChildren as a text button labelled with its title. The background depends on
 * whether AmerigoPrefHelper reports the item's description as an active option: active options get
 * a fixed grey and the others get the item's own colour. Rows are recycled through a ViewHolder
 * stored in the row tag.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsTypologyAdapter extends ArrayAdapter<ItemChildren> {

    private int resource;

    private AmerigoPrefHelper amerigoPrefHelper;

    public SettingsTypologyAdapter(Context ctx, int resource, List<ItemChildren> items) {
        super(ctx, resource, items);
        this.resource = resource;
        // Created once and queried for every bound row.
        amerigoPrefHelper = new AmerigoPrefHelper(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.button = (TextView) row.findViewById(R.id.type_button);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        WeakReference<ItemChildren> itemReference = new WeakReference<ItemChildren>(getItem(position));
        String name = itemReference.get().getTitle();
        int color = itemReference.get().getColor();

        holder.button.setText(name);
        // The item's description is the key checked against the preferences. Both branches set a
        // background, so a recycled row never keeps the previous item's colour. 0xffcccccc is an
        // opaque grey.
        if(!amerigoPrefHelper.isOptionActive(itemReference.get().getDescription())) {
            holder.button.setBackgroundColor(color);
        } else {
            holder.button.setBackgroundColor(0xffcccccc);
        }
        itemReference.clear();

        return row;
    }

    private static class ViewHolder {
        public TextView button;
    }

}
