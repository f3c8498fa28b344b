/*
 * Shows a map marker as a real Android ImageView laid over the map instead of painting it on the
 * canvas. It also pops up a single shared info balloon for the tapped marker. The map library
 * calls draw, which converts the geo point to screen pixels. On the UI thread, draw then either
 * removes the view when it is off screen or re-adds it at the new position. Clicking the view or
 * tapping the exact point calls Balloon.inflateBalloon with the marker's Snippet. The context must
 * be an Activity, since the UI work goes through runOnUiThread and the balloon reads the
 * Application.
 */
package com.calteren.wamiAPP.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;

import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

import settings.General;

@SuppressLint("ViewConstructor")
public class CustomMarker extends Marker {

	
	private static final String TAG = "CustomMarker";
	/**
	 * Null when built with the three-argument constructor. Such a marker never counts as visible
	 * and never places a view.
	 */
	private CustomMapView mapView = null;
	private Drawable markerDrawable;
	private GeoPoint geoPoint;
	/**
	 * The view actually shown on the map. It is created once per marker and moved by removing it
	 * and adding it again.
	 */
	private ImageView marker;
	private Context context;
	private Snippet snippet = null;
	private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
	
	public CustomMarker(Context context, CustomMapView mapView,
            GeoPoint geoPoint, Drawable drawable) {
		super(context, geoPoint, drawable);
		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.markerDrawable = drawable;
		this.context = context;
		this.marker = new ImageView(context);
	}
	
	public CustomMarker(Context context, CustomMapView mapView,
            GeoPoint geoPoint, Drawable drawable, Snippet snippet) {
		super(context, geoPoint, drawable);
		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.markerDrawable = drawable;
		this.context = context;
		this.snippet = snippet;
		this.marker = new ImageView(context);
	}
	
	public CustomMarker(Context context, GeoPoint geoPoint, Drawable drawable) {
		super(context, geoPoint, drawable);
		this.geoPoint = geoPoint;
		this.markerDrawable = drawable;
		this.context = context;
		this.marker = new ImageView(context);
	}

	
	/**
	 * Returns false when there is nothing to draw, which includes any marker after destroy, since
	 * destroy nulls the point and the drawable.
	 */
	@Override
	public synchronized boolean draw(BoundingBox boundingBox, byte zoomLevel, 
			Canvas canvas, Point canvasPosition) {
		
		if (this.geoPoint == null || this.markerDrawable == null) {
			return false;
		}
		
		double latitude = this.geoPoint.latitude;
		double longitude = this.geoPoint.longitude;
		
		// Converti coordinate geografiche in coordinate pixel per il disegno
		int pixelX = (int) (MercatorProjection.longitudeToPixelX(longitude, zoomLevel) - canvasPosition.x);
		int pixelY = (int) (MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - canvasPosition.y);
		
		// Cattura i "bound" del Drawable (icona del marker) quindi genera un Rect con le informazioni sui
		// lati sinistro, superiore, destro e inferiore del bound
		Rect drawableBounds = this.markerDrawable.copyBounds();
			
		/*
		 * Imposta il posto dell'ancora  del pin dell'icona nel punto geografico specificato. Quindi
		 * calcoliamo il "posto" reale nella mappa per il drawable icona. Lasciare l'ancora appropriata
		 * nella nagolo inferiore di ógni icono.
		 */
		int left = pixelX - this.markerDrawable.getIntrinsicWidth() / 2;
		// With a 40 by 60 drawable and the point at (200, 300), left is 180 and top is 240, so the
		// bottom centre of the icon sits on the point.
		int top = pixelY - this.markerDrawable.getIntrinsicHeight();
		int right = pixelX + drawableBounds.right;
		int bottom = pixelY + drawableBounds.bottom;
				
		// Both branches change views through runOnUiThread, which is why the context is cast to
		// Activity.
		if(!intersect(left, top, right, bottom)) {	// fuori dalla zona visibile
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(mapView != null) {	
						ViewGroup markerView = mapView.getMarkerView();
						markerView.removeView(marker);
					}
				}
			};
			((Activity)context).runOnUiThread(runnable);
			return false;
		} else {

			final int fLeft =  left;
			final int fTop =  top;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(mapView != null) {	
						ViewGroup markerView = mapView.getMarkerView();
						// Removing the view before adding it again keeps it from being added while
						// it still has a parent, which ViewGroup rejects.
						markerView.removeView(marker);
						marker.setImageDrawable(markerDrawable);
						
						RelativeLayout.LayoutParams markerLayoutParam = 
								new RelativeLayout.LayoutParams(
										markerDrawable.getIntrinsicWidth(), 
										markerDrawable.getIntrinsicHeight());
							
						// Aggiungi view specificato al canvas alle coordinate x e y
						markerView.setClipChildren(false);
						// The left and top margins place the icon at the anchored position
						// computed in draw.
						markerLayoutParam.setMargins(fLeft, fTop, - markerDrawable.getIntrinsicWidth(), - markerDrawable.getIntrinsicHeight());
						// Every visible redraw closes any open balloon, since there is only one
						// shared instance.
						Balloon.destroy();
						markerView.addView(marker, markerLayoutParam);
						
						// A new click listener is set on every redraw, replacing the previous one.
						// Without a snippet, a click only gives haptic feedback.
						marker.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Utilities.performHapticFeedBack(getContext(), v);
								if (snippet != null) {
									Log.d(TAG, "hai cliccato: " + snippet.getTitle());
									Balloon.inflateBalloon(context, markerView, marker, snippet);
								}
							}
						});
					}
				}
			};
			((Activity)context).runOnUiThread(runnable);
		}
	
		return true;
	}
	
	/**
	 * Tests whether the rectangle overlaps the map view's area, from (0, 0) to its width and
	 * height; touching an edge still counts. Example: with a 480-pixel-wide map, right = -1 is
	 * outside and left = 480 is inside.
	 */
	private boolean intersect(float left, float top, float right, float bottom) {
		// a marker made without a map view has no visible zone to be in
		if (mapView == null)
			return false;
		if (right < 0 || left > mapView.getWidth() ||
			bottom < 0 || top > mapView.getHeight())
			return false;
		return true;
	}
	
	
	public Snippet getSnippet() {
		return snippet;
	}
	
	/**
	 * Removing views from this marker also releases all its references, so it is not drawn again
	 * afterwards.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		destroy();
	}
	
	@Override
	public void removeView(View view) {
		super.removeView(view);
		destroy();
	}

	/**
	 * Also closes the balloon even when another marker opened it, since only one balloon exists.
	 */
	public void destroy() {
		markerDrawable = null;
		geoPoint = null;
		mapView = null;
		context = null;
		marker = null;
		snippet = null;
		Balloon.destroy();
	}
	
	// al tocco del marker mostro il balloon
	@Override
	public void notifyTap(GeoPoint geopoint) {
		super.notifyTap(geopoint);
		if (geoPoint.latitude == geopoint.latitude && geoPoint.longitude == geopoint.longitude) {
			Log.e(TAG, "inflate Balloon di " + geopoint + " per ");
			Balloon.inflateBalloon(context, mapView.getMarkerView(), marker, getSnippet());
		}
	}
	
	/**
	 * There is only one balloon at a time. The instance and its child views are static, so every
	 * marker shares them, and opening it for another marker refills and moves the same view.
	 */
	@SuppressLint("ViewConstructor")
	private static class Balloon extends RelativeLayout {
		
		private static TextView title = null, address = null;
		private static ImageView thumbnail = null, balloonImage = null;
		private static ViewGroup parent = null; 
		private static Balloon balloon = null;
		private static Snippet snippet;
		private View marker = null;
		
		private Balloon(Context context) {
			super(context);
		}
		
		private Balloon(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		private Balloon(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		private Balloon(Context context, View attachedView, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.marker = attachedView;
			init(context);
		}
		
		private Balloon(Context context, View attachedView, Snippet snippet) {
			super(context);
			this.marker = attachedView;
			Balloon.snippet = snippet;
			init(context);
		}
		
		/**
		 * Creates the balloon on first use, attaches it to root and fades it in over 800 ms; later
		 * calls reuse it. On creation the stored snippet and marker already match the arguments,
		 * so neither update below runs. Snippet does not override equals, so any other Snippet
		 * object causes a refill, even with the same text. A different marker view moves the
		 * balloon above that view.
		 */
		public static Balloon inflateBalloon(Context context, ViewGroup root, View attachedView, Snippet snippet) {
			if (balloon == null) {
				balloon = new Balloon(context, attachedView, snippet);
				parent = root;
				root.addView(balloon);
				Animation ani = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				ani.setDuration(800);
				balloon.startAnimation(ani);
				Log.e(TAG, "creo il balloon");
			}
			
			// aggiorna il balloon se il marcatore differisce dal precedente
			if (snippet != null && !snippet.equals(Balloon.snippet)) {
				update(context, snippet);
			}
			
			// aggiorna il riferimento al marcatore se diverso
			// e aggiorno il balloon
			if (!balloon.getMarker().equals(attachedView)) {
				balloon.setMarker(attachedView);
				update(context, snippet);
			}
			
			// restituisco l'istanza
			return balloon;
		}
		
		
		/**
		 * Inflates the layout into this view, fills it when a snippet is set, and positions it
		 * relative to the attached marker.
		 */
		private void init(Context context) {
			WeakReference<View> map_balloon = new WeakReference<View>(inflate(getContext(), R.layout.map_balloon, this));
			if (snippet != null)
				setupDataFromSnippet(context, map_balloon.get());
			ImageView markerImage = (ImageView)marker;
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left margin is the marker's horizontal centre minus 100 dp, and the top margin
			// is 60 dp above the marker's top. Example: with dpiToPixel giving 100 and 60 pixels,
			// a marker at left 180, width 40, top 240 gives margins 100 and 180.
			if (markerImage != null)
				params.setMargins(markerImage.getLeft() + (markerImage.getWidth()/2) - Utilities.dpiToPixel(getContext(), 100), 
								  markerImage.getTop() - Utilities.dpiToPixel(getContext(), 60), 
								  0, 0);
			 
			setLayoutParams(params);
			map_balloon.clear();
		}
		
		/**
		 * Binds the static view fields that update relies on. They are set only here, so update
		 * needs a balloon first created with a non-null snippet.
		 */
		private void setupDataFromSnippet(Context context, View view) {
			title = (TextView) view.findViewById(R.id.title);
			address = (TextView) view.findViewById(R.id.address);
			thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			balloonImage = (ImageView) view.findViewById(R.id.ballon_image);
			
			title.setText(snippet.getTitle());
			address.setText(snippet.getAddress());
			if (snippet.hasItemChildren()) {
				ItemChildren itemChildren = snippet.getItemChildren();
				if (itemChildren.hasThumbnail())
					loadThumbnail(getContext(), itemChildren);
				// The item's color is used both as the multiplier and as the added color, which
				// tints the balloon background.
				balloonImage.setColorFilter(
						new LightingColorFilter(itemChildren.getColor(), itemChildren.getColor()));
				Picasso.with(context)
					.load(R.drawable.balloon)
					.placeholder(R.drawable.placeholder_squared)
					.into(balloonImage);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Items ranked 'b' are not opened; any other rank starts
						// OfflineFinalPageActivity for the item.
						if (snippet.getItemChildren().getRank() != 'b') {
							Utilities.performHapticFeedBack(getContext(), v);
							Utilities.selectAction(getContext(), OfflineFinalPageActivity.class, snippet.getItemChildren());
						}
					}
				});
			}
		}
		
		/**
		 * Refills text, thumbnail and tint for a non-null snippet, then always recomputes the
		 * position from the current marker view. It sets no click listener; the one set at
		 * creation reads the static snippet at click time, so it follows the new one.
		 */
		private static void update(Context context, Snippet snippet) {
			if (snippet != null) {
				Balloon.snippet = snippet;
				title.setText(snippet.getTitle());
				address.setText(snippet.getAddress());
				if (snippet.hasItemChildren()) {
					ItemChildren itemChildren = snippet.getItemChildren();
					if (itemChildren.hasThumbnail())
						loadThumbnail(context, itemChildren);
					balloonImage.setColorFilter(
							new  LightingColorFilter(itemChildren.getColor(), itemChildren.getColor()));
					Picasso.with(context)
						.load(R.drawable.balloon)
						.placeholder(R.drawable.placeholder_squared)
						.into(balloonImage);
				}
			}
			ImageView markerImage = (ImageView)balloon.getMarker();
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (markerImage != null)
				params.setMargins(markerImage.getLeft() + (markerImage.getWidth()/2) - Utilities.dpiToPixel(context, 100), 
								  markerImage.getTop() - Utilities.dpiToPixel(context, 60), 
								  0, 0);
			balloon.setLayoutParams(params);
			balloon.invalidate();
		}
		
		public View getMarker() {
			return marker;
		}
		
		public void setMarker(View marker) {
			this.marker = marker;
		}

		/**
		 * Can be called when no balloon is open; it then only resets the fields.
		 */
		public static void destroy() {
			if (balloon != null)
				parent.removeView(balloon);
			balloon = null;
			snippet = null;
		}
		
		
		/**
		 * Shows the thumbnail view and loads the image through Utilities with the app's root URL.
		 * The context must be an Activity whose Application is a General.
		 */
		private static void loadThumbnail(Context context, ItemChildren itemChildren) {
			if (itemChildren.hasThumbnail()) {
				thumbnail.setVisibility(View.VISIBLE);
				Utilities.setPicassoIcon(thumbnail, itemChildren.getThumbnail(), 
						R.drawable.placeholder_squared, !Utilities.alreadyDownloaded(context.getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)), 
						((General)((Activity)context).getApplication()).getRootURL());
			} else {
				thumbnail.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
}
