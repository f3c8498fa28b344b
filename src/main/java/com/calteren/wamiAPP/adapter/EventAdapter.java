/*
 * Binds Event items into recycled list rows: getView inflates or reuses a row, caches its child
 * views in a ViewHolder, then calls helpers in turn to fill the image, title, description, price,
 * time range and address. Each helper receives the item inside a WeakReference that getView clears
 * once the row is bound. The static context field is replaced by every constructor call and read
 * by setImage and setTimeDate; setImage casts it to an Activity whose application is a General, to
 * build remote image URLs.
 */
package com.calteren.wamiAPP.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;

import settings.General;

public class EventAdapter extends ArrayAdapter<Event> {

	private static final String TAG = "EventAdapter";
	protected int resource;
	/**
	 * Static, so it holds whichever context the most recently constructed adapter received, for
	 * all instances.
	 */
	protected static Context context;

	public EventAdapter(Context context, int resource, List<Event> items) {
		super(context, resource, items);
		this.resource = resource;
		EventAdapter.context =  context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		WeakReference<Event> event;

		// A null convertView means there is no row to recycle; the holder is built once and stored
		// as the view's tag, so later binds skip the findViewById lookups.
		if (v == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(resource, null);

			holder = new ViewHolder();

			holder.title = (TextView) v.findViewById(R.id.eventTitle);
			holder.time = (TextView) v.findViewById(R.id.eventTime);
			holder.description = (TextView) v.findViewById(R.id.eventDescription);
			holder.price = (TextView) v.findViewById(R.id.eventPrice);
			holder.riv = (ImageView) v.findViewById(R.id.remoteImage);
			holder.address = (TextView) v.findViewById(R.id.address);
			holder.addressContainer = v.findViewById(R.id.addressContainer);
			holder.divider = v.findViewById(R.id.event_item_divider);
			
			v.setTag(holder);
		} 
		else {
			holder = (ViewHolder) v.getTag();
		}

		event = new WeakReference<Event>(getItem(position));
		
		setImage(holder, event);
		holder.title.setText(event.get().getTitle());
		holder.description.setText(event.get().getDescription());
		
		setFasciaPrezzo(holder, event);
		setTimeDate(holder, event);
		setAddress(holder, event);

		// Cleared only after every helper has run, since each of them calls get() on this
		// reference.
		event.clear();
		return v;
	}


	private void setImage(ViewHolder holder, WeakReference<Event> event) {
		String fileName;
		// The bundled default icon is used only when the event has neither an image nor a
		// thumbnail; otherwise the full image is preferred over the thumbnail.
		if(!event.get().hasImage() && !event.get().hasThumb()){
			Picasso.with(getContext()).load(R.drawable.default_icon_events_small).into(holder.riv);
		}
		else{
			if(event.get().hasImage()){
				fileName = event.get().getImage();
			}
			else{
				fileName = event.get().getThumb();
			}
			StringBuilder imgUrl = new StringBuilder();
			// The URL is the application's root URL followed directly by the file name, with no
			// separator added here; the default icon doubles as placeholder and error image.
			imgUrl.append(((General)((Activity) context).getApplication()).getRootURL()).append(fileName);
			
			Picasso.with(getContext()).load(imgUrl.toString()).
				placeholder(R.drawable.default_icon_events_small).
				error(R.drawable.default_icon_events_small).
				into(holder.riv);
		}
	}

	
	private void setFasciaPrezzo(ViewHolder holder, WeakReference<Event> event) {
		// The price view is shown only when the extra fields carry a price band; within that case
		// a free event shows the free string instead of the formatted band.
		if(event.get().hasExtraFields() && event.get().getExtraFields().hasFasciaPrezzo()){
			holder.price.setVisibility(View.VISIBLE);
			if(event.get().isFree()){
				holder.price.setText(getContext().getString(R.string.free));
			}
			else{
				holder.price.setText(Utilities.formatFasciaPrezzo(getContext(), event.get().getExtraFields().getFasciaPrezzo()));
			}
		}
		else{
			holder.price.setVisibility(View.GONE);
		}
	}
	
	
	private static void setAddress(ViewHolder holder, WeakReference<Event> event) {
		// Layouts without an address view skip this; otherwise the divider and the address
		// container are shown or hidden together.
		if(holder.address != null){
			if(event.get().hasExtraFields() && event.get().getExtraFields().hasIndirizzo()){
				holder.divider.setVisibility(View.VISIBLE);
				holder.addressContainer.setVisibility(View.VISIBLE);
				holder.address.setText(event.get().getExtraFields().getIndirizzo());
			}
			else{
				holder.divider.setVisibility(View.GONE);
				holder.addressContainer.setVisibility(View.GONE);
			}
		}
	}

	
	private static void setTimeDate(ViewHolder holder, WeakReference<Event> event) {
		StringBuilder sb = new StringBuilder();
		// Produces from_time, start, to_time, end, each part separated by one space.
		sb.append(context.getString(R.string.from_time)).append(" ").append(event.get().getTimeStart()).append(" ").append(context.getString(R.string.to_time)).append(" ").append(event.get().getTimeEnd());
		holder.time.setText(sb.toString());
	}

	
	// "Lightweight" object to avoid computation to find the right view
	static class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView description;
		public TextView price;
		public ImageView riv;
		public TextView address;
		public View addressContainer;
		public View divider;
	}
}
