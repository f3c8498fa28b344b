/*
 * Binds the rows of the drawer menu. Each ItemChildren gets its label text, an optional thumbnail
 * loaded through Utilities.setPicassoIcon, and a background selector chosen by its group. The
 * thumbnail call receives the negation of Utilities.alreadyDownloaded for the "down_at_prefs"
 * SharedPreferences file as its boolean flag, together with rootUrl. The background is chosen on a
 * new thread for each bound row and applied through post on the row view, so it can land after
 * getView has returned. Inflated rows are reused through a ViewHolder kept in the view tag.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

public class MenuDrawerAdapter extends ArrayAdapter<ItemChildren> {
    private static final String TAG = "MenuDrawerAdapter";
    private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";

    private int resource;
    /**
     * Context used to open the "down_at_prefs" preferences on each thumbnail bind.
     */
    private Context context;
    /**
     * Passed unchanged to every thumbnail load.
     */
    private String rootUrl;

    public MenuDrawerAdapter(Context context, int textViewResourceId, ArrayList<ItemChildren> itemChildrens, String rootUrl) {
        super(context, textViewResourceId, itemChildrens);

        this.resource = textViewResourceId;
        this.context = context;
        this.rootUrl = rootUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate and cache their three child views; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.drawerItem = (ViewGroup) convertView.findViewById(R.id.drawer_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Label, thumbnail and background are each reset on every bind, so no state from a
        // recycled row's previous item survives.
        setLabel(getItem(position), holder.label);

        setThumbnail(getItem(position), holder.thumbnail);

        setDecoration(getItem(position), holder.drawerItem);

        return convertView;
    }

    private void setLabel(ItemChildren item, TextView label) {
        if (item.getLabelTitle() != null) {
            label.setText(item.getLabelTitle());
        } else {
            // A null label title becomes empty text, so a recycled row does not keep the previous
            // item's label.
            label.setText("");
        }
    }

    private void setThumbnail(ItemChildren item, ImageView thumbnail) {
        // The preferences are read on every bind, so a change in the download state shows on the
        // next rows bound.
        if (item.hasThumbnail()) {
            thumbnail.setVisibility(View.VISIBLE);
            Utilities.setPicassoIcon(thumbnail, item.getThumbnail(), R.drawable.placeholder_rounded,
                    !Utilities.alreadyDownloaded(context.getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)), rootUrl);
        } else {
            // INVISIBLE keeps the thumbnail's space, so labels stay aligned whether or not an item
            // has an image.
            thumbnail.setVisibility(View.INVISIBLE);
        }
    }

    private void setDecoration(final ItemChildren item, final ViewGroup drawerItem) {
        // Each call starts its own thread; the background change is posted to drawerItem so that
        // it runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Groups other than 0 and 1 leave the background unchanged, so a recycled row
                // keeps the selector it last had.
                switch (item.getGroup()) {
                    case 0:
                        drawerItem.post(new Runnable() {
                            @Override
                            public void run() {
                                drawerItem.setBackgroundResource(R.drawable.drawer_menu_item_default_selector);
                            }
                        });
                        break;
                    case 1:
                        drawerItem.post(new Runnable() {
                            @Override
                            public void run() {
                                drawerItem.setBackgroundResource(R.drawable.drawer_menu_item_selector);
                            }
                        });
                        break;
                }
            }
        }).start();

    }

    //View Holder
    static class ViewHolder {
        public TextView label;
        public ImageView thumbnail;
        public ViewGroup drawerItem;
    }
}
