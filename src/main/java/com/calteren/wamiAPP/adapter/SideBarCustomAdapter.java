/*
 * Fills each sidebar row with the thumbnail icon of an ItemChildren, loaded through
 * Utilities.setPicassoIcon with a rounded placeholder and rootUrl. The loader also gets a flag
 * that negates the alreadyDownloaded result for the "down_at_prefs" shared preferences. Rows are
 * recycled through a ViewHolder holding only the icon view.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;

public class SideBarCustomAdapter extends ArrayAdapter<ItemChildren> {
    protected int resource;       										//Layout
    /**
     * Name of the preferences file read on every bind to derive the download flag.
     */
    private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
    protected static Context context;
    private String rootUrl;

    public SideBarCustomAdapter(Context context, int resource, List<ItemChildren> objects, String rootUrl) {
        super(context, resource, objects);
        this.resource = resource;
        this.rootUrl = rootUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.thumbnail);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        WeakReference<ItemChildren> ic = new WeakReference<ItemChildren>(getItem(position));
        // The flag is read from preferences again on each getView, so a change in the stored state
        // affects rows bound afterwards.
        Utilities.setPicassoIcon(holder.icon, ic.get().getThumbnail(), R.drawable.placeholder_rounded,
                !Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
                rootUrl);
        return row;
    }

    static class ViewHolder {
        public ImageView icon;
    }
}
