/*
 * Binds an array of Promotion objects to list rows showing an image, a title, the discounted and
 * original prices, a saving text and an expiry line. getView recycles rows through a ViewHolder
 * kept in the row tag, hides rows for null items, and otherwise calls one setter per view. Each
 * setter skips its work when the layout lacks that view. The image goes through
 * Utilities.setPicassoImage with rootUrl and a flag read from the "down_at_prefs" preferences. The
 * expiry timestamp is parsed and reformatted into an Italian "Scade il" label.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.Promotion;
import com.calteren.wamiAPP.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromotionsListAdapter extends ArrayAdapter<Promotion> {
    protected int resource;                                         //layout
    private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
    protected String rootUrl;                                       //URL
    /**
     * Appended directly after each price value, with no space or number formatting.
     */
    private String euro = "\u20AC";                                 //Euro symbol

    public PromotionsListAdapter(Context context, int resource, Promotion[] objects, String rootUrl) {
        super(context, resource, objects);
        this.resource = resource;
        this.rootUrl = rootUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Views are looked up only when a new row is inflated; a recycled row brings its holder
        // back through getTag.
        if (row == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.promotions_list_image);
            holder.title = (TextView) row.findViewById(R.id.promotions_list_title);
            holder.discountedPrice = (TextView) row.findViewById(R.id.promotions_list_discounted_price);
            holder.originalPrice = (TextView) row.findViewById(R.id.promotions_list_original_price);
            holder.savingAmount = (TextView) row.findViewById(R.id.promotions_list_saving_amount);
            holder.expirationDate = (TextView) row.findViewById(R.id.promotions_list_expiration_date);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Promotion promotion = getItem(position);
        // Rows for null items collapse with GONE; a recycled hidden row must be made VISIBLE again
        // in the else branch.
        if (promotion == null) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            setImage(promotion, holder);
            setTitle(promotion, holder);
            setDiscountedPrice(promotion, holder);
            setOriginalPrice(promotion, holder);
            setSavingAmount(promotion, holder);
            setExpirationDate(promotion, holder);
        }
        return row;
    }

    private void setImage(Promotion promotion, ViewHolder holder) {
        // Only the first image is shown, and only when the array is non-empty.
        if (holder.image != null && promotion.getImages() != null && promotion.getImages().length > 0) {
            holder.image.setImageBitmap(null);
            // The "/system/original/" segment is removed from the stored path before it is
            // combined with rootUrl by the loader. The colour resource acts as the placeholder
            // while loading.
            Utilities.setPicassoImage(holder.image, promotion.getImages()[0].replace("/system/original/", ""),
                    R.color.main_item_image_loading, !Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
                    rootUrl);
        }
    }

    private void setTitle(Promotion promotion, ViewHolder holder) {
        if (holder.title != null && promotion.getTitle() != null) {
            holder.title.setText(promotion.getTitle());
        }
    }

    private void setDiscountedPrice(Promotion promotion, ViewHolder holder) {
        if (holder.discountedPrice != null) {
            // The discounted price appears only when it differs from the original. Otherwise it is
            // hidden, leaving just the struck-through original.
            if (promotion.getDiscounted_price() != promotion.getOriginal_price()) {
                holder.discountedPrice.setVisibility(View.VISIBLE);
                holder.discountedPrice.setText(promotion.getDiscounted_price() + euro);
            } else {
                holder.discountedPrice.setVisibility(View.GONE);
            }
        }
    }

    private void setOriginalPrice(Promotion promotion, ViewHolder holder) {
        if (holder.originalPrice != null) {
            holder.originalPrice.setText(promotion.getOriginal_price() + euro);
            // OR-ing the flag keeps the view's other paint flags. Repeating it on every bind is
            // harmless.
            holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
    private void setSavingAmount(Promotion promotion, ViewHolder holder) {
        if (holder.savingAmount != null) {
            // The payoff text is shown exactly as the Promotion provides it.
            holder.savingAmount.setText(promotion.getDiscount_payoff());
        }
    }

    private void setExpirationDate(Promotion promotion, ViewHolder holder) {
        if (holder.expirationDate != null) {
            // Expects a timestamp with a literal 'T' between date and time and an RFC 822 zone
            // offset such as +0100.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            String month ="";
            String day = "";

            if (promotion.getDate_end() != null) {
                // If parsing fails, day and month stay empty, and the label below still shows
                // "Scade il" followed by the two spaces.
                try {
                    Date res = sdf.parse(promotion.getDate_end());
                    // "MMM" gives the abbreviated month name for the current locale and "dd" the
                    // two-digit day, so the label reads like "Scade il 07 " plus the month.
                    month = (String) DateFormat.format("MMM", res);
                    day = (String) DateFormat.format("dd", res);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // With no end date the text is left unchanged.
            if (promotion.getDate_end() != null) {
                holder.expirationDate.setText("Scade il " + day + " " + month);
            }
        }
    }

    private class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView discountedPrice;
        public TextView originalPrice;
        public TextView savingAmount;
        public TextView expirationDate;
    }
}
