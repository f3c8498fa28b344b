/*
 * Shows other guides in rows with name, place and first image, and acts as the Picasso
 * Transformation that turns images of non-activated guides to grayscale. Each image is tried first
 * from the app assets under other_guides, then under the same name in the files directory, and
 * finally replaced by the placeholder. Each step is chained through Picasso error callbacks.
 * Guides without images load the placeholder directly. Each row's clickable flag is set from the
 * guide's hasURL.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.log.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class OtherGuidesAdapter extends ArrayAdapter<WamiGuide> implements Transformation {
    private int resource;
    /**
     * One Picasso instance, taken from the adapter's context, serves every row load.
     */
    protected Picasso picasso;

    public OtherGuidesAdapter(Context context, int resource, List<WamiGuide> objects) {
        super(context, resource, objects);

        this.resource = resource;
        picasso = Picasso.with(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.guideName = (TextView) convertView.findViewById(R.id.txt_guide_name);
            holder.placeName = (TextView) convertView.findViewById(R.id.txt_guide_place);
            holder.imgGuide = (ImageView) convertView.findViewById(R.id.img_guide);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeakReference<WamiGuide> guide = new WeakReference<>(getItem(position));

        // Both branches set the flag explicitly because rows are recycled: guides with a URL get
        // non-clickable rows, and the others clickable ones.
        if (guide.get().hasURL()) {
            convertView.setClickable(false);
        } else {
            convertView.setClickable(true);
        }

        holder.guideName.setText(guide.get().name);
        holder.placeName.setText(guide.get().place);

        holder.imgGuide.setContentDescription(guide.get().name);
        if (guide.get().hasImages()) {
            // Only the other_guide_file_name of the first image is used.
            setBackgroundImage(holder, guide.get(), guide.get().guide_images[0].other_guide_file_name);
        } else {
            // fit scales the placeholder to the image view's size, matching the sizing of the
            // guide images.
            picasso.load(R.drawable.other_guides_placeholder).fit().into(holder.imgGuide, null);
        }

        return convertView;
    }

    // Loads the image from the assets first, then from the file system, else the placeholder
    private void setBackgroundImage(final ViewHolder holder, final WamiGuide guide, final String fileName) {
        // Example: "g.png" is loaded from the assets at other_guides/g.png, and on failure from
        // filesDir + "/other_guides/g.png".
        String assetURL = "file:///android_asset/other_guides/" + fileName;
        Log.d(getClass().getName(), assetURL);

        RequestCreator creator;
        // Non-activated guides go through transform, so their images appear in grayscale.
        if (guide.activated) {
            creator = picasso.load(assetURL);
        } else {
            creator = picasso.load(assetURL).transform(this);
        }

        // Inside the Callback, this is the callback, so the adapter is captured to apply the same
        // transformation on the files-directory retry.
        final OtherGuidesAdapter adapter = this;

        creator.fit().placeholder(R.drawable.other_guides_placeholder).into(holder.imgGuide, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Log.e(getClass().getName(), "Icona non trovata negli asset");
                String fsURL = new StringBuilder(getContext().getFilesDir().toString()).append("/").append("other_guides").append("/").append(fileName).toString();
                Log.d(getClass().getName(), fsURL);
                File f = new File(fsURL);
                // A missing file goes straight to the placeholder without a second load attempt.
                if (f.exists()) {
                    try {
                        RequestCreator creator;
                        if (guide.activated) {
                            creator = picasso.load(f);
                        } else {
                            creator = picasso.load(f).transform(adapter);
                        }

                        creator.fit().placeholder(R.drawable.other_guides_placeholder)
                                .into(holder.imgGuide, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        Log.e(getClass().getName(), "Icona non trovata nel File System");
                                        Picasso.with(getContext())
                                                .load(R.drawable.other_guides_placeholder).fit().into(holder.imgGuide);
                                    }
                                });
                    } catch (NullPointerException e) {
                        // A NullPointerException while building the retry request also ends on the
                        // placeholder.
                        e.printStackTrace();
                        Picasso.with(getContext())
                                .load(R.drawable.other_guides_placeholder).fit().into(holder.imgGuide);
                    }
                } else {
                    Picasso.with(getContext())
                            .load(R.drawable.other_guides_placeholder).fit().into(holder.imgGuide);
                }
            }
        });
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key for transformed images, so all grayscale results
        // share the same suffix.
        return "transform";
    }

    @Override
    public Bitmap transform(Bitmap originalBitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns every pixel gray.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        // The copy is a mutable ARGB_8888 bitmap so a Canvas can draw on it; drawing it onto
        // itself through the filter converts it in place.
        Bitmap blackAndWhiteBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);
        Canvas canvas = new Canvas(blackAndWhiteBitmap);
        canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

        // The input is recycled only when copy produced a different bitmap, because the
        // transformation returns the copy and the input is no longer used.
        if (originalBitmap != blackAndWhiteBitmap) {
            originalBitmap.recycle();
        }
        return blackAndWhiteBitmap;
    }

    private static class ViewHolder {
        public TextView guideName;
        public TextView placeName;
        public ImageView imgGuide;
    }
}
