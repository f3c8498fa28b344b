/*
 * Binds an array of PromotionCategory objects to grid cells that each show an image, a title and a
 * count line. getView either reuses a recycled row and the ViewHolder stored in its tag, or
 * inflates the layout and caches the three looked-up views in a new holder. It then hides the row
 * for a null item, or fills it through setImage, setTitle and setSubtitle. The image is loaded
 * asynchronously by LoadCircularImageAsync, which gets rootUrl and a flag derived from the
 * "down_at_prefs" shared preferences.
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
import com.calteren.wamiAPP.json.PromotionCategory;
import com.calteren.wamiAPP.utils.Utilities;

public class PromotionsGridAdapter extends ArrayAdapter<PromotionCategory>{
    /**
     * Layout resource id inflated once for each new row; recycled rows reuse the inflated view.
     */
    protected int resource;                         //layout
    private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
    /**
     * Base URL passed on to the image loader for every cell.
     */
    protected String rootUrl;                         //URL

    public PromotionsGridAdapter(Context context, int resource, PromotionCategory[] objects, String rootUrl) {
        super(context, resource, objects);
        this.resource = resource;
        this.rootUrl = rootUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the views are looked up once
        // here and kept in the tag to avoid findViewById on later binds.
        if (row == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.promotions_grid_image);
            holder.title = (TextView) row.findViewById(R.id.promotions_grid_title);
            holder.subtitle = (TextView) row.findViewById(R.id.promotions_grid_subtitle);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        PromotionCategory promotion = getItem(position);
        // A row hidden for a null item may be recycled for a real one, so the else branch must set
        // it back to VISIBLE.
        if (promotion == null) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            setImage(promotion, holder);
            setTitle(promotion, holder);
            setSubtitle(promotion, holder);
        }

        return row;
    }

    private void setImage(PromotionCategory promotion, ViewHolder holder) {
        // The guard tests the title rather than the image name. The bitmap is cleared first so a
        // recycled cell does not show the previous category's picture while the async load runs.
        if (holder.image != null && promotion.getTitle() != null) {
            holder.image.setImageBitmap(null);
            new LoadCircularImageAsync(getContext(),
                    holder.image,
                    !Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
                    rootUrl).setFileName(promotion.getImage(), (byte)0).execute();
        }
    }

    private void setTitle(PromotionCategory promotion, ViewHolder holder) {
        if (holder.title != null && promotion.getTitle() != null){
            holder.title.setText(promotion.getTitle());
        }
    }

    private void setSubtitle(PromotionCategory promotion, ViewHolder holder) {
        // The count is concatenated with a fixed suffix, so a count of 5 shows "5 promozioni".
        if (holder.subtitle != null && promotion.getCount() != null) {
            holder.subtitle.setText(promotion.getCount() + " promozioni");
        }
    }
    private class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
    }
}
