/*
 * Binds gallery image names to SquaredRemoteImageView cells in a grid. Each cell's address is the
 * gallery thumbnail URL of the General application followed by the name. Cells are reused through
 * a ViewHolder kept in the view tag.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calteren.wamiAPP.CustomUI.SquaredRemoteImageView;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.util.List;

import settings.General;

public class PhotoGalleryGridAdapter extends ArrayAdapter<String> {
    private static final String TAG = "PhotoGalleryGridAdapter";

    private Context context;
    private int resource;
    private List<String> list;

    public PhotoGalleryGridAdapter(Context context, int textViewResourceId, List<String> items) {
        super(context, textViewResourceId, items);

        this.context = context;
        this.resource = textViewResourceId;
        this.list = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Only new cells inflate and look up the image view; recycled cells reuse the holder
            // from the tag.
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.remoteImageView = (SquaredRemoteImageView) convertView.findViewById(R.id.remoteImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String img = getItem(position);
        // A null name leaves the cell untouched, so a recycled cell keeps its previous image.
        if (img != null) {
            Log.d(TAG, img);
            holder.remoteImageView.setDefaultImageResId(R.drawable.placeholder_squared);
            // Example: thumbnail URL T and name "p.jpg" load T + "p.jpg", with the name passed as
            // the second argument; the application context must be a General instance.
            holder.remoteImageView.setRemoteImageBitmap(((General)context.getApplicationContext()).getGalleryThumbnailURL() + img, img);
        }

        return convertView;
    }

    //View Holder
    private static class ViewHolder {
        public SquaredRemoteImageView remoteImageView;
    }

}
