/*
 * Binds a list of ItemChildren to rows built from one layout resource, caching each row's child
 * views in a ViewHolder kept as the row tag so recycled rows skip the lookups. getView fills the
 * row through one setter per field. Distance and open/closed status are worked out off the UI
 * thread, and their results are written back only while the target view's tag still points at the
 * same item. userLocation, taken from the constructor or from LocationFinder, feeds both the
 * distance text and distance sorting. orderChoice records the sort picked in showPopupOrder, which
 * calls one of the three order methods and the inner comparators.
 */
package com.calteren.wamiAPP.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This class is the base customAdapter for lists of ItemChildren.
 */
@SuppressLint("NewApi")
public class CustomAdapter extends ArrayAdapter<ItemChildren> {
    private static final String TAG = "CustomAdapter";

    /**
     * Name of the SharedPreferences file given to Utilities.alreadyDownloaded, whose negated
     * result is passed to both image loaders below.
     */
    private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";

    /**
     * When true, row height and thumbnail size are left to the layout and not set in code.
     */
    private boolean isTablet;
    protected int resource;

    /**
     * Reference point for distances. The distance comparator treats every pair as equal while this
     * is null.
     */
    protected Location userLocation = null;
    /**
     * Index of the active sort in the order popup: 0 suggested, 1 alphabetical, 2 distance. It is
     * also the pre-checked entry when the popup opens.
     */
    protected int orderChoice = 0;

    private String rootUrl;

    /**
     * Optional views such as badge, imgSponsored, items and fasciaPrezzo are null-checked before
     * use, so row layouts may leave them out.
     */
    private static class ViewHolder {
        public TextView labelTitle;
        public TextView labelSubtitle;
        public TextView distanza;
        public TextView fasciaPrezzo;
        public TextView items;
        public TextView discount;
        public ImageView imgSponsored;
        public ImageView thumbnail;
        public ImageView badge;
        public FrameLayout stato;
        public View container;
    }

    /**
     * A non-null relativePosition is used as the reference point, and only otherwise is
     * LocationFinder asked for the current location.
     */
    public CustomAdapter(Context context, int resource, List<ItemChildren> objects,
                         Location relativePosition, boolean isTablet, String rootUrl) {
        super(context, resource, objects);

        this.resource = resource;
        this.isTablet = isTablet;
        this.rootUrl = rootUrl;
        if(relativePosition != null){
            this.userLocation = relativePosition;
        } else{
            this.userLocation = new LocationFinder(getContext()).getLocation();
        }
        // Order by choice is Suggested
        orderChoice = 0;
    }

    public CustomAdapter(Context context, int resource, List<ItemChildren> objects, boolean isTablet, String rootUrl) {
        super(context, resource, objects);

        this.resource = resource;
        this.isTablet = isTablet;
        this.rootUrl = rootUrl;

        this.userLocation = new LocationFinder(getContext()).getLocation();

        // Order by choice is Suggested
        orderChoice = 0;
    }

    /**
     * Emptying the list also resets the sort to suggested, so a refilled list opens the popup with
     * the first choice checked.
     */
    @Override
    public void clear() {
        super.clear();
        // Order by choice is Suggested
        orderChoice = 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;

        // Only newly inflated rows build a holder. Recycled rows reuse the one stored in their
        // tag, so every setter must overwrite all state left by the previous item.
        if (v == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            v = li.inflate(resource, null);

            viewHolder = new ViewHolder();
            viewHolder.container = v.findViewById(R.id.list_item_rel);
            viewHolder.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            viewHolder.labelTitle = (TextView) v.findViewById(R.id.label_title);
            viewHolder.labelSubtitle = (TextView) v.findViewById(R.id.label_subtitle);
            viewHolder.stato = (FrameLayout) v.findViewById(R.id.stato);
            viewHolder.distanza = (TextView) v.findViewById(R.id.distance);
            viewHolder.items = (TextView) v.findViewById(R.id.items);
            viewHolder.fasciaPrezzo = (TextView) v.findViewById(R.id.fascia_prezzo);
            viewHolder.imgSponsored = (ImageView) v.findViewById(R.id.imgSponsored);
            viewHolder.badge = (ImageView) v.findViewById(R.id.badge);
            v.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) v.getTag();
        }

        WeakReference<ItemChildren> ic = new WeakReference<ItemChildren>(getItem(position));

        // A null entry keeps its position but its row is collapsed with GONE.
        if (ic.get() == null) {
            v.setVisibility(View.GONE);
        } else {
            // a row hidden for a null entry may come back for a real item
            v.setVisibility(View.VISIBLE);
            Log.e(TAG, "marker: " + ic.get().getMarkerImage());

            // On phones each row gets a fixed height that depends on the item kind and screen
            // size. Tablets skip this.
            if(!isTablet){
                setItemHeight(ic.get(), viewHolder);
            }
            setLabelTitle(ic.get(), viewHolder);
            setLabelSubtitle(ic.get(), viewHolder);
            setSponsored(ic.get(), viewHolder);
            setThumbnail(ic.get(), viewHolder);
            setDistance(ic.get(), viewHolder);
            setNumberOfItems(ic.get(), viewHolder);
            setFasciaPrezzo(ic.get(), viewHolder);

            // The status thread of the row's previous item checks this before it fills the row.
            viewHolder.stato.setTag(ic.get());
            // Only leaf items that are not special get an opening status. The frame is emptied
            // first because setStato inflates its layouts by appending into it.
            if (ic.get().isLeaf()
                && !ic.get().isSpecialItemChildren()) {
                if(viewHolder.stato.getChildCount() > 0){
                    viewHolder.stato.removeAllViews();
                }
                setStato(ic.get(), viewHolder);
            }else{
                if(viewHolder.stato.getChildCount() > 0){
                    viewHolder.stato.removeAllViews();
                }
                viewHolder.stato.setVisibility(View.GONE);
            }

            setBadge(ic.get(), viewHolder);

            ic.clear();
        }

        return v;
    }


    /**
     * The badge shows the item's source preview through the Picasso helper and is hidden when the
     * item has none.
     */
    private void setBadge(ItemChildren itemChildren, ViewHolder holder){
        if(holder.badge != null){
            Log.e(TAG, "badge: " + itemChildren.toString());
            if(itemChildren.hasSourcePreview()){
                holder.badge.setVisibility(View.VISIBLE);
                Utilities.setPicassoIcon(holder.badge, itemChildren.getSourcePreview(), R.color.final_page_image_loading,
                                         !Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
                                         rootUrl);
            } else{
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the container height: leaf, non-special items get 90 dp on small screens and 110 dp
     * otherwise, and every other item gets 85 dp. The value is converted to pixels by
     * Utilities.dpiToPixel.
     */
    private void setItemHeight(ItemChildren itemChildren, ViewHolder holder){
        int px = 0;
        // special item children height is: 85 dpi
        if(itemChildren.isLeaf() && !itemChildren.isSpecialItemChildren()){
			/*
			* calculation of the pixel static to the size of the screen, so as to
			* set the dynamic allocation of the height of the images accordingly
			*/
            if(ScreenUtils.isSmallScreenSize(getContext())){
                px = Utilities.dpiToPixel(getContext(), 90);
            } else{
                px = Utilities.dpiToPixel(getContext(), 110);
            }
        } else{
            px = Utilities.dpiToPixel(getContext(), 85);
        }
        AbsListView.LayoutParams par = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, px);
        holder.container.setLayoutParams(par);
    }

    private static void setSponsored(ItemChildren itemChildren, ViewHolder holder){
        if(holder.imgSponsored != null) {
            if (itemChildren.isSponsored()) {
                holder.imgSponsored.setVisibility(View.VISIBLE);
            } else {
                holder.imgSponsored.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The discount label takes precedence over the price range. Both are written into the same
     * fasciaPrezzo TextView, and it is hidden when neither is present.
     */
    private void setFasciaPrezzo(ItemChildren itemChildren, ViewHolder holder){
        if(holder.fasciaPrezzo != null){
            if(itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasScontoLabel()){
                Log.e(TAG, "--------------> setto lo sconto");
                setDiscountType(itemChildren, holder);
            } else if(itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasFasciaPrezzo()){

                holder.fasciaPrezzo.setText(Utilities.formatFasciaPrezzo(getContext(), itemChildren.getExtraFields().getFasciaPrezzo()));
                holder.fasciaPrezzo.setVisibility(View.VISIBLE);
            } else{
                holder.fasciaPrezzo.setVisibility(View.GONE);
            }
        }
    }

    private void setDiscountType(ItemChildren itemChildren, ViewHolder holder){
        if(holder.fasciaPrezzo != null){
            if(itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasScontoLabel()){
                Log.e(TAG, itemChildren.getExtraFields().getScontoLabel());
                // Locale.US keeps the upper-casing independent of the device language.
                holder.fasciaPrezzo.setText(itemChildren.getExtraFields().getScontoLabel().toUpperCase(Locale.US));
                holder.fasciaPrezzo.setVisibility(View.VISIBLE);
            } else{
                holder.fasciaPrezzo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three cases: an item without a position hides the view, and a cached distance is shown at
     * once. Otherwise the distance is computed in an AsyncTask and stored on the item, so later
     * binds of that item take the cached branch.
     */
    private void setDistance(final ItemChildren itemChildren, final ViewHolder holder){
        // The task of the row's previous item checks this before it writes its distance.
        holder.distanza.setTag(itemChildren);
        if(!itemChildren.hasPosition()){
            holder.distanza.setVisibility(View.GONE);
        } else if(itemChildren.hasDistance()) {
            holder.distanza.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), itemChildren.getDistance()));
            holder.distanza.setVisibility(View.VISIBLE);
        } else{
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

                @Override
                protected String doInBackground(Void... params) {
                    // Location.distanceTo gives metres. This writes the cached distance onto the
                    // shared item from the worker thread.
                    itemChildren.setDistance(userLocation.distanceTo(itemChildren.getLocation()));

                    String dString = DistancePreferencesUtils.getPreferredDistanceString(getContext(), itemChildren.getDistance());

                    return dString;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The tag set at the top of setDistance tells whether this row has since been
                    // rebound to another item. If it has, the result is dropped.
                    if(result != null && holder.distanza.getTag() == itemChildren){
                        // The item is re-checked here, so a non-leaf item never shows a distance
                        // even though one was computed.
                        if(itemChildren.isLeaf() && itemChildren.hasPosition()){
                            holder.distanza.setText(result);

                            if (!holder.distanza.getText().equals("")) {
                                holder.distanza.setVisibility(View.VISIBLE);
                            } else{
                                holder.distanza.setVisibility(View.GONE);
                            }
                        } else{
                            holder.distanza.setVisibility(View.GONE);
                        }
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Builds text such as "3 " plus the plural string for more than one child, and the singular
     * string for 1 or 0. It is shown, with a 5 dp left padding, only for non-leaf items that have
     * children.
     */
    private void setNumberOfItems(ItemChildren itemChildren, ViewHolder holder){
        if(holder.items != null){
            Log.e(TAG, "setNumberOfItems: "+itemChildren.getNumberOfChildren());
            StringBuilder items = new StringBuilder();

            items.append(itemChildren.getNumberOfChildren());
            items.append(" ");

            if(itemChildren.getNumberOfChildren() >1){
                items.append(getContext().getResources().getString(R.string.items));
            } else{
                items.append(getContext().getResources().getString(R.string.item));
            }

            Log.e(TAG, "is leaf: "+itemChildren.isLeaf());
            Log.e(TAG, "hasChildren: "+itemChildren.hasChildren());

            if(!itemChildren.isLeaf() && itemChildren.hasChildren()) {
                holder.items.setText(items.toString());
                holder.items.setVisibility(View.VISIBLE);
                holder.items.setPadding(Utilities.dpiToPixel(getContext(), 5),0,0,0);
            } else{
                holder.items.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On phones the thumbnail is made square: 60 dp or 80 dp for leaf, non-special items depending
     * on screen size, and 60 dp for every other item.
     */
    private void setThumbnail(ItemChildren itemChildren, ViewHolder holder){
        if(itemChildren.hasThumbnail()){
            if(!isTablet){
                int px = 0;
                if(itemChildren.isLeaf() && !itemChildren.isSpecialItemChildren()){
								/*
								* calculation of the pixel static to the size of the screen, so as to
								* set the dynamic allocation of the height of the images accordingly
								*/
                    if(ScreenUtils.isSmallScreenSize(getContext())){
                        px = Utilities.dpiToPixel(getContext(), 60);
                    } else{
                        px = Utilities.dpiToPixel(getContext(), 80);
                    }
                } else{
                    px = Utilities.dpiToPixel(getContext(), 60);
                }

                ViewGroup.LayoutParams par = holder.thumbnail.getLayoutParams();
                par.height = px;
                par.width = px;
                holder.thumbnail.setLayoutParams(par);
            }

            // Clearing first stops a recycled row from showing the previous item's image while the
            // new one loads.
            holder.thumbnail.setImageBitmap(null);

			// load the thumbnail asynchronously as a circular image
            new LoadCircularImageAsync(getContext(),
                    holder.thumbnail,
                    !Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
                    rootUrl)
                    .setFileName(itemChildren.getThumbnail(), (byte) 0).execute();
        } else {
            // a recycled row drops the previous item's thumbnail
            holder.thumbnail.setImageBitmap(null);
        }
    }

    /**
     * Non-leaf items hide the subtitle. Leaf items without a description show a single space.
     */
    private static void setLabelSubtitle(ItemChildren itemChildren, ViewHolder holder){
        if(itemChildren.isLeaf()){
            holder.labelSubtitle.setVisibility(View.VISIBLE);
            if(itemChildren.hasDescription()){
                holder.labelSubtitle.setText(itemChildren.getDescription());
            } else{
                holder.labelSubtitle.setText(" ");
            }
        } else{
            holder.labelSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * The title also becomes the container's content description for accessibility services, but
     * only when a title exists.
     */
    private static void setLabelTitle(ItemChildren item, ViewHolder holder){
        if(item.hasLabelTitle()){
            holder.labelTitle.setText(item.getLabelTitle());
            holder.container.setContentDescription(item.getLabelTitle());
        } else{
            holder.labelTitle.setText(" ");
        }
    }

    /**
     * Items without an opening period hide the frame. Otherwise getStatus runs on a new thread,
     * started for every bind, and the view work is posted back to the UI thread with View.post.
     */
    private void setStato(final ItemChildren item, final ViewHolder holder) {
        if (!item.hasOpeningPeriod()) {
            holder.stato.setVisibility(View.GONE);
        } else {
            holder.stato.setVisibility(View.VISIBLE);
            Thread setStatusThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // The inflater is obtained on the worker thread but used only inside the
                    // posted runnables, which run on the UI thread.
                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    short stato;

                    stato = item.getStatus(getContext());

                    // A status other than these three values posts nothing, which leaves the frame
                    // visible and empty.
                    switch (stato) {
                        // Aperto
                        case ItemChildren.OPEN:
                            holder.stato.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.stato.getTag() != item) return; // the row shows another item now
                                    Log.w(TAG, item.getLabelTitle() + " è aperto");
                                    li.inflate(R.layout.aperto, holder.stato);
                                    holder.stato.setVisibility(View.VISIBLE);
                                    holder.stato.invalidate();
                                }
                            });
                            break;

                        // Chiuso
                        case ItemChildren.CLOSED:
                            holder.stato.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.stato.getTag() != item) return; // the row shows another item now
                                    Log.w(TAG, item.getLabelTitle() + " è chiuso");
                                    li.inflate(R.layout.chiuso, holder.stato);
                                    holder.stato.setVisibility(View.VISIBLE);
                                }
                            });
                            break;

                        // Apre alle
                        case ItemChildren.OPENING_AT:
                            holder.stato.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.stato.getTag() != item) return; // the row shows another item now
                                    Log.w(TAG, item.getLabelTitle() + " apre alle: " + item.getNextOpeningHour());
                                    li.inflate(R.layout.apre_alle, holder.stato);
                                    TextView apre = (TextView) holder.stato.findViewById(R.id.apre_alle);
                                    // Displays the open_at string, a space and the next opening
                                    // hour, for example "<open_at> 18:00".
                                    apre.setText(getContext().getResources().getString(R.string.open_at) + " " + item.getNextOpeningHour());
                                    holder.stato.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                    }
                }
            });
            setStatusThread.start();
        }
    }

    /**
     * A third choice, distance ordering, is offered only when the caller says the items have
     * positions and a last known user position is available. Without it the dialog lists two
     * choices.
     */
    public void showPopupOrder(final Activity activity, boolean hasElementsPosition) {
        int length = 2;

        // content Strings
        String[] choices = null;
        if(hasElementsPosition && Utilities.isLastKnownUserPositionAvailable(activity)){
            length = 3;
            choices = new String[length];
            choices[2] = activity.getString(R.string.order_by_distance);
        } else{
            choices = new String[length];
        }
        choices[0] = activity.getString(R.string.suggested);
        choices[1] = activity.getString(R.string.order_alphabetically);

        // The tapped index becomes orderChoice, so the same entry is checked the next time the
        // popup opens. The dialog is dismissed before sorting.
        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(choices, orderChoice, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        orderChoice = 0;
                        orderByDefaultOrder();
                        break;
                    case 1:
                        orderChoice = 1;
                        orderAlphabetically();
                        break;
                    case 2:
                        orderChoice = 2;
                        orderByDistance();
                        break;
                    default:
                        break;
                }
            }
        }).create();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }


    /**
     * ArrayAdapter.sort reorders the backing list in place and notifies observers, so the visible
     * rows refresh.
     */
    public void orderByDefaultOrder(){
        Comparator<ItemChildren> defaultOrderComparator = new DefaultOrderItemChildrenComparator();
        sort(defaultOrderComparator);
    }

    public void orderAlphabetically(){
        Comparator<ItemChildren> comp = new AlphabeticallyItemChildrenComparator();
        sort(comp);
    }

    public void orderByDistance(){
        Comparator<ItemChildren> comp = new DistanceItemChildrenComparator();
        sort(comp);
    }

    /*
    * Comparator for order ItemChildren by distance increase
    */
    class DistanceItemChildrenComparator implements Comparator<ItemChildren> {

        /**
         * These are reused by every compare call on the same instance and reset at the start of
         * each call when a location is set.
         */
        private float distance1, distance2;

        @Override
        public int compare(ItemChildren lhs, ItemChildren rhs) {
            int ris = 0;

            if(userLocation != null){
                // An item without a position is treated as 1000 m away. For example, items at 500
                // m, with no position, and at 1500 m sort as 500, then the item without a
                // position, then 1500.
                distance1 = 1000f;
                distance2 = 1000f;

                if(lhs.hasPosition()){
                    Location locLhs = new Location("lhs");

                    locLhs.setLatitude(lhs.getExtraFields().getLatitudine());
                    locLhs.setLongitude(lhs.getExtraFields().getLongitudine());

                    // distance used to decide if place in beetwen or at the end of the list
                    distance1 = userLocation.distanceTo(locLhs);
                }

                if(rhs.hasPosition()){
                    Location locRhs = new Location("rhs");

                    locRhs.setLatitude(rhs.getExtraFields().getLatitudine());
                    locRhs.setLongitude(rhs.getExtraFields().getLongitudine());

                    // distance used to decide if place in beetwen or at the end of the list
                    distance2 = userLocation.distanceTo(locRhs);
                }
                // Only the sign of the difference is used. Equal distances return 0, so sorting
                // keeps those items in their current relative order.
                if (distance1 - distance2 < 0) ris = -1;
                else if (distance1 - distance2 == 0)
                    ris = 0;
                else ris = 1;
            }
            return ris;
        }
    }

    /*
    * Comparator for ordering children alphabetically
    */
    class AlphabeticallyItemChildrenComparator implements Comparator<ItemChildren> {

        @Override
        public int compare(ItemChildren child1, ItemChildren child2) {
            String title1 = child1.getLabelTitle();
            String title2 = child2.getLabelTitle();

            // String.compareTo compares UTF-16 code units and is case-sensitive, so "Zeta" sorts
            // before "alpha".
            return title1.compareTo(title2);
        }

    }

    /*
    * Comparator for comparing default order
    */
    class DefaultOrderItemChildrenComparator implements Comparator<ItemChildren> {

        @Override
        public int compare(ItemChildren child1, ItemChildren child2) {

            // Sorts ascending by position among siblings. For example, 2 against 5 gives -1 and
            // equal positions give 0.
            return child1.getOrderInBrothers() < child2.getOrderInBrothers() ? -1 :
                    child1.getOrderInBrothers() > child2.getOrderInBrothers() ? 1 :0;

        }

    }

}
