/*
 * Binds ItemChildren entries into recycled list rows and reorders them on request. getView caches
 * child views in a ViewHolder, then fills title, subtitle, icon, distance, price or discount,
 * colour line, sponsored mark, opening status, image, click listeners and badge; row layouts
 * differ, so most helpers first check that their view exists. A distance missing on an item is
 * computed in a background task from the user location captured once in the constructor, then
 * stored on the item. showPopupOrder lets the user pick one of three comparators, and orderChoice
 * remembers that pick for the next dialog.
 */
package com.calteren.wamiAPP.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import org.mapsforge.core.model.GeoPoint;

@SuppressLint("NewApi")
public class HomeAdapter extends ArrayAdapter<ItemChildren> {

	private static final String TAG = "HomeAdapter";
	/**
	 * Name of the private shared preferences file whose alreadyDownloaded result, negated, is
	 * passed to each image loader in this class.
	 */
	private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";

	protected int resource;
	/**
	 * Captured once when the adapter is built; each lazy distance computation measures from this
	 * location.
	 */
	protected Location userLocation = null;
	/**
	 * Index of the last ordering picked in showPopupOrder: 0 suggested, 1 alphabetical, 2
	 * distance; it is preselected when the dialog opens again.
	 */
	protected int orderChoice  = 0;
	private String rootUrl;

	public HomeAdapter(Context context, int resource, ArrayList<ItemChildren> objects, boolean isTablet, String rootUrl) {
		super(context, resource, objects);
		this.resource = resource;
		this.rootUrl = rootUrl;
		userLocation = (new LocationFinder(getContext())).getLocation();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(resource, null);
			holder = new ViewHolder();
			holder.layout = v.findViewById(R.id.list_item_rel);
			holder.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
			holder.labelTitle = (TextView) v.findViewById(R.id.label_title);
			holder.labelSubtitle = (TextView) v.findViewById(R.id.label_subtitle);
			holder.stato = (FrameLayout) v.findViewById(R.id.stato);
			holder.distanza = (TextView) v.findViewById(R.id.distance);
			holder.fasciaPrezzo = (TextView) v.findViewById(R.id.fascia_prezzo);
			holder.fasciaPrezzoDiv = v.findViewById(R.id.fascia_prezzo_divider);
			holder.backImage = (ImageView) v.findViewById(R.id.backImage);
			holder.line = v.findViewById(R.id.line);
			holder.navigate = v.findViewById(R.id.navigate);
			holder.details = v.findViewById(R.id.details);
			
			holder.imgRound = (ImageView) v.findViewById(R.id.imgRound);
			holder.sponsored = v.findViewById(R.id.imgSponsored);
			holder.badge = (ImageView) v.findViewById(R.id.badge);
			v.setTag(holder);
		} 
		else {
			holder = (ViewHolder) v.getTag();
		}

		WeakReference<ItemChildren> ic = new WeakReference<ItemChildren>(getItem(position));
		setLabelTitle(ic.get(), holder);
		setLabelSubtitle(ic.get(), holder);
		setRootIcon(ic.get(), holder);



		setDistance(ic.get(), holder);
		setFasciaPrezzo(ic.get(), holder);
		setLineColor(ic.get(), holder);
		setSponsored(ic.get(), holder);

		// Only leaves that are not special items get an opening status. The frame is emptied first
		// in both branches because setStato inflates into it, adding children, so a recycled row
		// would otherwise keep the previous item's status layout.
		if(ic.get().isLeaf() && !ic.get().isSpecialItemChildren()){
			if(holder.stato.getChildCount() > 0){
				holder.stato.removeAllViews();
			}
			setStato(ic.get(), holder);
		}
		else{
			if(holder.stato.getChildCount() > 0){
				holder.stato.removeAllViews();
			}
			holder.stato.setVisibility(View.GONE);
		}

		// Whether backImage exists tells which row layout was inflated: one with a background
		// image, or one with a round image.
		if(holder.backImage != null){
			setBackgroundImage(ic.get(), holder);
		}
		else{
			setRoundImage(ic.get(), holder);
		}

		setNavigateListener(ic.get(), holder.navigate);
		setSaveListener(ic.get(), holder.save);
		setDetailsListener(ic.get(), holder.details);
		
		setBadge(ic.get(), holder);


		ic.clear();
		return v;
	}




	private void setDetailsListener(final ItemChildren ic, View details) {
		if(details != null){
			details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Utilities.performHapticFeedBack(getContext(), arg0);
					Utilities.selectAction(getContext(), OfflineFinalPageActivity.class, ic);
				}
			});
		}
	}

	private void setSaveListener(ItemChildren ic, View save) {
	}

	private void setNavigateListener(final ItemChildren ic, View navigate) {
		if(navigate != null){
			navigate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.w(TAG, "clicked on details");
					// The hosting context must implement TreeNavigator; the map is focused on a
					// point built from the item's latitude and longitude extra fields.
					GeoPoint geopoint = new GeoPoint(ic.getExtraFields().getLatitudine(),ic.getExtraFields().getLongitudine());
					((TreeNavigator) getContext()).openMapAndFocusMarker(geopoint, ic);
				}
			});
		}
	}

	private static void setLineColor(ItemChildren ic, ViewHolder holder) {
		if(holder.line != null){
			holder.line.setBackgroundColor(ic.getColor());
		}
	}

	private static void setSponsored(ItemChildren ic, ViewHolder holder) {
		if(holder.sponsored != null){
			if(ic.isSponsored()){
				holder.sponsored.setVisibility(View.VISIBLE);
			}
			else{
				holder.sponsored.setVisibility(View.GONE);
			}
		}
	}

	private void setBackgroundImage(ItemChildren ic, ViewHolder holder) {
		// Without an image, itineraries get a bundled default background and other items the
		// loading colour.
		if (ic.hasImage()) {
			Utilities.setPicassoImage(holder.backImage,
					ic.getImage(),
					R.color.main_item_image_loading,
					!Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
					rootUrl);
		} else {
			if(ic.isItinerary()){	// default itinerary background
				holder.backImage.setImageResource(R.drawable.itinerary);
			}
			else{
				Picasso.with(getContext()).load(R.color.main_item_image_loading).into(holder.backImage);
			}
		}	
	}

	private void setRoundImage(ItemChildren ic, ViewHolder holder) {
		// Items without a thumbnail get the loading colour instead of an asynchronously loaded
		// circular image.
		if (ic.hasThumbnail()) {
			new LoadCircularImageAsync(getContext(), holder.imgRound, 
					!Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)), rootUrl)
			.setFileName(ic.getThumbnail(), (byte) 0)
			.execute();
		} else {
			Picasso.with(getContext()).load(R.color.main_item_image_loading).into(holder.imgRound);
		}			
	}

	private void setFasciaPrezzo(ItemChildren ic, ViewHolder holder) {
		if(holder.fasciaPrezzo != null){
			// A discount label takes priority over the price band: with both present, only the
			// upper-cased label is shown. The divider is toggled only on phones, where
			// ScreenUtils.isTablet returns false.
			if(ic.hasExtraFields() && ic.getExtraFields().hasScontoLabel()){
				setDiscountType(ic, holder);
			}
			else{
				if (ic.hasExtraFields() && ic.getExtraFields().hasFasciaPrezzo()) {
					holder.fasciaPrezzo.setText(Utilities.formatFasciaPrezzo(getContext(), ic.getExtraFields().getFasciaPrezzo()));
					holder.fasciaPrezzo.setVisibility(View.VISIBLE);
					if (!ScreenUtils.isTablet(getContext())){
						holder.fasciaPrezzoDiv.setVisibility(View.VISIBLE);
					}
				} else {
					holder.fasciaPrezzo.setVisibility(View.GONE);
					if (!ScreenUtils.isTablet(getContext())){
						holder.fasciaPrezzoDiv.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	private void setDiscountType(ItemChildren ic, ViewHolder holder) {
		if(holder.fasciaPrezzo != null){
			
			// Repeats the caller's check, so it also hides the view when called for an item with
			// no discount label.
			if(ic.hasExtraFields() && ic.getExtraFields().hasScontoLabel()){
				holder.fasciaPrezzo.setText(ic.getExtraFields().getScontoLabel().toUpperCase());
				holder.fasciaPrezzo.setVisibility(View.VISIBLE);
			}
			else{
				holder.fasciaPrezzo.setVisibility(View.GONE);
			}
		}
	}

	private void setDistance(final ItemChildren ic, final ViewHolder holder) {
		if(holder != null && holder.distanza != null && ic != null){
			// The task of the row's previous item checks this before it writes its distance.
			holder.distanza.setTag(ic);
			// Items without a position show an empty distance; a distance already stored on the
			// item is formatted at once, and only otherwise is a background task started.
			if(!ic.hasPosition()) {
				holder.distanza.setText("");
			}
			else{
				if (ic.hasDistance()) {
					holder.distanza.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), ic.getDistance()));
				}
				else{
					// Lazy computation for the distance
					new AsyncTask<Void, Void, String>(){
						@Override
						protected String doInBackground(Void... params) {
							// The result is stored on the item, so the next bind of the same item
							// takes the hasDistance branch and starts no task.
							ic.setDistance(userLocation.distanceTo(ic.getLocation()));
							String dString = DistancePreferencesUtils.getPreferredDistanceString(getContext(), ic.getDistance());
							return dString;
						}
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							if(holder.distanza.getTag() != ic){
								return;
							}
							if(result != null){
								holder.distanza.setText(result);
							}
							else{
								holder.distanza.setText("");
							}
						}
					}.execute();
				}
			}
		}
	}

	private void setRootIcon(ItemChildren ic, ViewHolder holder) {
		if(holder.thumbnail != null){
			// Rows without a thumbnail view skip the root icon; with one, a missing root icon
			// shows the rounded placeholder drawable.
			if (ic.hasRootIcon()) {
				new LoadCircularImageAsync(getContext(), holder.thumbnail,
						!Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)), rootUrl)
				.setFileName(ic.getRootIcon(), (byte) 0)
				.execute();
			} else {
				holder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_rounded));
			}
		}
	}

	private static void setLabelSubtitle(ItemChildren ic, ViewHolder holder) {
		if (ic.hasParentName()) {
			holder.labelSubtitle.setText(ic.getParentName());
		}else{
			// A single space, not an empty string, is set when the value is missing; setLabelTitle
			// does the same for the title.
			holder.labelSubtitle.setText(" ");
		}

	}

	private static void setLabelTitle(ItemChildren item, ViewHolder holder) {
		// The layout's content description is set only when a title exists.
		if(item.hasLabelTitle()){
			holder.labelTitle.setText(item.getLabelTitle());
			holder.layout.setContentDescription(item.getLabelTitle());
		}
		else{
			holder.labelTitle.setText(" ");
		}
	}

	private void setStato(ItemChildren item, ViewHolder holder) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// PERIOD_NOT_AVAILABLE and other states leave the frame empty with its visibility unchanged.
		short stato = item.getStatus(getContext());
		// Tablets and phones inflate different layouts for each shown state; only the OPENING_AT
		// layout is filled in afterwards, with the open_at string, a space and the next opening
		// hour.
		switch (stato) {
		case  ItemChildren.OPEN:
			Log.w(TAG, item.getLabelTitle()+" è aperto");
			if (ScreenUtils.isTablet(getContext())) {
				li.inflate(R.layout.aperto, holder.stato);
			} else {
				li.inflate(R.layout.home_aperto, holder.stato);
			}
			holder.stato.setVisibility(View.VISIBLE); 
			holder.stato.invalidate();
			break;
		case  ItemChildren.CLOSED:
			Log.w(TAG, item.getLabelTitle()+" è chiuso");
			if (ScreenUtils.isTablet(getContext())) {
				li.inflate(R.layout.chiuso, holder.stato);
			} else {
				li.inflate(R.layout.home_chiuso, holder.stato);
			}
			holder.stato.setVisibility(View.VISIBLE); 
			break;
		case  ItemChildren.OPENING_AT:
			Log.w(TAG, item.getLabelTitle()+" apre alle: "+item.getNextOpeningHour());
			if (ScreenUtils.isTablet(getContext())) {
				li.inflate(R.layout.apre_alle, holder.stato);
			} else {
				li.inflate(R.layout.home_apre_alle, holder.stato);
			}
			TextView apre = (TextView) holder.stato.findViewById(R.id.apre_alle);
			apre.setText(getContext().getResources().getString(R.string.open_at)+" "+item.getNextOpeningHour());
			holder.stato.setVisibility(View.VISIBLE);										
			break;
		case  ItemChildren.PERIOD_NOT_AVAILABLE:
			Log.w(TAG, item.getLabelTitle()+" non periodo di apertura");
			break;
		default:
			break;
		}
	}



	// Lightweight object to avoid computation to find the right view
	private static class ViewHolder {
		public View layout;
		public ImageView thumbnail;
		public TextView labelTitle;
		public TextView labelSubtitle;
		public TextView distanza;
		public TextView fasciaPrezzo;
		public View fasciaPrezzoDiv;
		public ImageView backImage;
		public FrameLayout stato;

		public View line;
		public View navigate;
		public View save;
		public View details;

		public ImageView imgRound;
		public View sponsored;
		public ImageView badge;

	}




	private void setBadge(ItemChildren ic, ViewHolder holder) {
		if(holder.badge != null){
			Log.e(TAG, "badge: "+ic.toString());
			// The badge shows the source preview icon when the item has one and is hidden
			// otherwise.
			if(ic.hasSourcePreview()){
				holder.badge.setVisibility(View.VISIBLE);
				Utilities.setPicassoIcon(holder.badge, 
						ic.getSourcePreview(), 
						R.color.final_page_image_loading,
						!Utilities.alreadyDownloaded(getContext().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
						rootUrl);
			}
			else{
				holder.badge.setVisibility(View.GONE);
			}
		}
		
	}


	public void showPopupOrder(final Activity activity, boolean haveElementsPosition) {
		final String choices[];
		// The distance option is offered only when the items have positions and a last known user
		// position exists; it is added as index 2, so indices 0 and 1 keep the same meaning in the
		// click handler.
		if(haveElementsPosition && Utilities.isLastKnownUserPositionAvailable(activity)){
			choices = new String[3];
			choices[2] = activity.getString(R.string.order_by_distance);	//with distance
		}
		else{
			choices = new String[2];		
		}
		choices[0] = activity.getString(R.string.suggested);
		choices[1] = activity.getString(R.string.order_alphabetically);
		
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setSingleChoiceItems(choices, orderChoice, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes on any pick; the chosen index is stored in orderChoice before
				// the list is sorted.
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
		})
		.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void orderByDefaultOrder(){
		// ArrayAdapter.sort reorders the backing list and, with notifyOnChange at its default,
		// notifies the list so rows are rebound in the new order.
		sort(new DefaultOrderItemChildrenComparator());
	}
	public void orderAlphabetically(){
		sort(new AlphabeticallyItemChildrenComparator());
	}
	public void orderByDistance(){
		sort(new DistanceItemChildrenComparator(getContext()));
	}

	class DefaultOrderItemChildrenComparator implements Comparator<ItemChildren> {
		@Override
		public int compare(ItemChildren lhs, ItemChildren rhs) {
			// Ascending by getOrderInBrothers; equal values compare as 0 and keep their relative
			// order, since the sort is stable.
			if(lhs.getOrderInBrothers() < rhs.getOrderInBrothers()) return -1;
			else if (lhs.getOrderInBrothers() > rhs.getOrderInBrothers()) return 1;
			return 0;
		}
	}

	class AlphabeticallyItemChildrenComparator implements Comparator<ItemChildren> {
		@Override
		public int compare(ItemChildren lhs, ItemChildren rhs) {
			String title1 = lhs.getLabelTitle();
			String title2 = rhs.getLabelTitle();
			// String.compareTo is case-sensitive and compares char values, so "Zeta" sorts before
			// "alpha".
			return title1.compareTo(title2);
		}
	}

	class DistanceItemChildrenComparator implements Comparator<ItemChildren> {
		private Location userPosition;
		private float distance1;
		private float distance2;

		public DistanceItemChildrenComparator(Context context) {
			// read user position from the last known network location
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Taken from the network provider's last known fix when the comparator is built; if it
			// is null, every comparison returns 0.
			userPosition = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		@Override
		public int compare(ItemChildren lhs, ItemChildren rhs) {
			if(userPosition != null){
				// Items without a position count as 1000 metres away: with A at 500 m, C at 2000 m
				// and B unplaced, the order is A, B, C.
				distance1 = 1000f;
				distance2 = 1000f;

				if(lhs.hasPosition()){
					Location loc1 = new Location("lhs");
					loc1.setLatitude(lhs.getExtraFields().getLatitudine());
					loc1.setLongitude(lhs.getExtraFields().getLongitudine());
					distance1 = userPosition.distanceTo(loc1);
				}
				if(rhs.hasPosition()){
					Location loc2 = new Location("lhs");
					loc2.setLatitude(rhs.getExtraFields().getLatitudine());
					loc2.setLongitude(rhs.getExtraFields().getLongitudine());
					distance2 = userPosition.distanceTo(loc2);
				}
				// Only the sign of the difference matters; distance1 and distance2 are fields
				// overwritten on every call.
				if( (distance1 - distance2) < 0 ) return -1;
				else if((distance1 - distance2) != 0) return 1;
				else return 0;
			}
			else{
				// With no user position all items compare equal, and the stable sort leaves the
				// list order unchanged.
				return 0;
			}
		}
	}

}
