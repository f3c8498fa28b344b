/*
 * Builds the detail page of a single content item. onCreateView inflates the layout, finds each
 * section and passes it to a helper that fills it from the host activity's ContentManager, or
 * hides it when the value is missing or empty. The phone, mail and website helpers set
 * visualizeButtonContainer when they show their row, and setButtonContainer, which is called after
 * them, hides the quick-contact buttons only if none of them did. Click listeners on the sections
 * forward the tapped view back to ContentManager.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.LoadCircularImageAsync;
import com.calteren.wamiAPP.interfaces.ContentManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import settings.General;

/**
 * Questo fragment gestisce la visualizzazione finale di ogni contenuto.
 */
public class FinalPageContentFragment extends Fragment {

	private static final String TAG = "FinalPageContentFragment";
	/**
	 * Name of the SharedPreferences file passed to Utilities.alreadyDownloaded when loading the
	 * tip avatar.
	 */
	private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";

	private ContentManager contentManager;

	//Abilita i tasti rapidi di contatto (corrispondenza 1-1 con visibility)
	private boolean visualizeButtonContainer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//L'activity ospitante deve implementare ContentManager
		try{
			// The cast throws when the host activity does not implement ContentManager; the catch
			// rethrows it with a message naming the required interface.
			contentManager = (ContentManager)getActivity();
		}catch(ClassCastException e){
			throw new ClassCastException(getActivity().toString() + " per utilizzare FinalPageContentFragment deve implementare l'interfaccia ContentManager.");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){ super.onActivityCreated(savedInstanceState); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.final_page_content_fragment, null);

		TextView title = (TextView) rootView.findViewById(R.id.title);
		TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
		TextView content = (TextView) rootView.findViewById(R.id.content);
		ViewGroup phoneNumber = (ViewGroup) rootView.findViewById(R.id.phoneContainer);
		ViewGroup mail = (ViewGroup) rootView.findViewById(R.id.mailContainer);
		TextView distance = (TextView) rootView.findViewById(R.id.distance);
		TextView fasciaPrezzo = (TextView) rootView.findViewById(R.id.fascia_prezzo);
		ViewGroup photos = (ViewGroup) rootView.findViewById(R.id.photos);
		FrameLayout openClosed = (FrameLayout) rootView.findViewById(R.id.openClosed);		
		ViewGroup website = (ViewGroup) rootView.findViewById(R.id.websiteContainer);
		ViewGroup buttonContainer = (ViewGroup) rootView.findViewById(R.id.buttonContainer);
		View contentContainer = rootView.findViewById(R.id.contentContainer);

		TextView localTipUser = (TextView) rootView.findViewById(R.id.local_tip_user);
		ImageView localTipAvatar = (ImageView) rootView.findViewById(R.id.local_tip_avatar);
		TextView localTipContent = (TextView) rootView.findViewById(R.id.local_tip_content);
		View localTipBox = rootView.findViewById(R.id.local_tip_box);
		View separatorTip = rootView.findViewById(R.id.separator_tip);


		// The ContentManager set* methods are used as getters: each returns the value for its
		// section, and the helper hides the section when that value is absent.
		setTitle(title);
		setSubtitle(subtitle);
		setContent(content, contentContainer);
		setPhone(phoneNumber);
		setMail(mail);
		setPhotogallery(photos);
		setDistance(distance);
		setFasciaPrezzo(fasciaPrezzo);
		setWebSite(website);
		setStato(openClosed);
		// Must run after setPhone, setMail and setWebSite, because it reads the flag those three
		// set.
		setButtonContainer(buttonContainer);
		setLocalTip(localTipBox, localTipUser, localTipAvatar, localTipContent, separatorTip);

		return rootView;
	}

	private void setLocalTip(View localTipBox, TextView localTipUser, ImageView localTipAvatar, TextView localTipContent, View separatorTip) {
		// Without the avatar or content views the whole tip section is left as inflated.
		if(localTipAvatar == null || localTipContent == null)
			return;

		if(localTipUser != null && contentManager.getLocalTipUser() != null){
			// Appends the user name to the label text already in the layout; each onCreateView
			// inflates fresh views, so the name is not appended twice.
			String user = (String) localTipUser.getText() + contentManager.getLocalTipUser();
			localTipUser.setText(user);
		}

		if(contentManager.getLocalTipContent() != null){
			localTipContent.setText(contentManager.getLocalTipContent());

			if(contentManager.getLocalTipAvatar() != null){
				Log.wtf(TAG,contentManager.getLocalTipAvatar());
				localTipAvatar.setImageBitmap(null);
				// The previous bitmap is cleared first, then the circular avatar is loaded
				// asynchronously; the third argument is true when Utilities.alreadyDownloaded
				// returns false for the attachment preferences.
				new LoadCircularImageAsync(getActivity(),localTipAvatar,
						!Utilities.alreadyDownloaded(getActivity().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)),
						((General) getActivity().getApplication()).getRootURL())
						.setFileName(contentManager.getLocalTipAvatar(), (byte)1).execute();
			}
		}else{
			// With no tip content the box and its separator are both hidden, so no empty gap
			// remains.
			localTipBox.setVisibility(View.GONE);
			separatorTip.setVisibility(View.GONE);
		}
	}

	private void setButtonContainer(ViewGroup buttonContainer) {
		// Only hides; the container stays as inflated when any contact row was shown.
		if(!visualizeButtonContainer)
			buttonContainer.setVisibility(View.GONE);
	}

	private void setFasciaPrezzo(TextView fasciaPrezzo) {
		// Both null and the empty string hide the price band, the same rule setDistance uses.
		if(contentManager.setFasciaPrezzo() == null || contentManager.setFasciaPrezzo().equals("")){
			fasciaPrezzo.setVisibility(View.GONE);
		}else{
			fasciaPrezzo.setVisibility(View.VISIBLE);
			fasciaPrezzo.setText(contentManager.setFasciaPrezzo());
		}
	}

	private void setDistance(TextView distance) {
		if(contentManager.setDistance() == null || contentManager.setDistance().equals("")){
			distance.setVisibility(View.GONE);
		}else{
			distance.setVisibility(View.VISIBLE);
			distance.setText(contentManager.setDistance());
		}
	}

	private void setSubtitle(TextView subtitle) {
		if(subtitle != null){
			// A null or zero-length subtitle hides the view; the null check on the view lets
			// layouts without a subtitle skip it.
			if(contentManager.setSubtitle() == null || contentManager.setSubtitle().length() <= 0){
				subtitle.setVisibility(View.GONE);
			}else{
				subtitle.setText(contentManager.setSubtitle());
			}
		}
	}

	private void setWebSite(ViewGroup websiteContainer) {
		if(websiteContainer != null){
			TextView website = (TextView) websiteContainer.findViewById(R.id.website);
			if(website != null){
				// Only null hides the website row; an empty string is still shown and still sets
				// the button flag.
				if(contentManager.setWebSite() == null){
					websiteContainer.setVisibility(View.GONE);
				}else{
					visualizeButtonContainer = true;
					website.setText(contentManager.setWebSite());
					websiteContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							contentManager.onWebSiteClick(v);			
						}
					});
				}
			}
		}
	}

	private void setPhotogallery(ViewGroup photos) {
		if(contentManager.setPhotogallery() == null){
			photos.setVisibility(View.GONE);
		}else{
			TextView photosNumber = (TextView) photos.findViewById(R.id.photos_number);
			// The counter shows the length of the photo array returned by setPhotogallery.
			photosNumber.setText(contentManager.setPhotogallery().length + "");
			photos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contentManager.onPhotogalleryClick(v);	
				}
			});
		}
	}

	private void setStato(FrameLayout openClosed) {
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// setStato returns one of the ItemChildren state codes; a code not listed here leaves the
		// frame as inflated.
		switch (contentManager.setStato(openClosed)) {
		// aperto
		case ItemChildren.OPEN:
			Log.w(TAG," è aperto");
			li.inflate(R.layout.aperto, openClosed);
			break;
		// chiuso
		case ItemChildren.CLOSED:
			li.inflate(R.layout.chiuso, openClosed);
			break;
		// mostra l'orario della prossima apertura, se disponibile
		case ItemChildren.OPENING_AT:
			// setNextOpeningHours is called again for the text; when it returns null nothing is
			// inflated for OPENING_AT.
			if((contentManager.setNextOpeningHours(openClosed)) != null){
				li.inflate(R.layout.apre_alle, openClosed);
				TextView apre = (TextView) openClosed.findViewById(R.id.apre_alle);
				apre.setText(getResources().getString(R.string.open_at) + " " + contentManager.setNextOpeningHours(openClosed));
			}
			break;

		// stato da non mostrare
		case ItemChildren.PERIOD_NOT_AVAILABLE:
			openClosed.setVisibility(View.GONE);
			break;
		}
	}

	private void setMail(ViewGroup mailContainer) {
		if(mailContainer != null){
			TextView mail = (TextView) mailContainer.findViewById(R.id.mail);
			if(mail != null){
				// As with phone and website, only a null mail hides the row; a shown row sets
				// visualizeButtonContainer.
				if(contentManager.setMail() == null){
					mailContainer.setVisibility(View.GONE);
				}else{
					visualizeButtonContainer = true;
					mail.setText(contentManager.setMail());
					mailContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							contentManager.onMailClick(v);						
						}
					});
				}
			}
		}
	}

	private void setPhone(ViewGroup phoneContainer) {
		if(phoneContainer != null){
			TextView phoneNumber = (TextView) phoneContainer.findViewById(R.id.phoneNumber);
			if(phoneNumber != null){
				// A shown phone row sets visualizeButtonContainer, which keeps the quick-contact
				// buttons visible.
				if(contentManager.setPhone() == null){
					phoneContainer.setVisibility(View.GONE);
				}else{	
					visualizeButtonContainer = true;
					phoneNumber.setText(contentManager.setPhone());
					phoneContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							contentManager.onPhoneClick(v);				
						}
					});
				}
			}
		}
	}

	private void setContent(TextView content, View contentContainer) {
		// Content of length 0 or 1 is treated as empty and hides the container.
		if(contentManager.setContent() == null || contentManager.setContent().length() <= 1){
			contentContainer.setVisibility(View.GONE);
		}else{
			// Bypass renders the content as markdown into a Spannable, and the click listener sits
			// on the text's parent, so the whole content area forwards taps to onContentClick.
			Bypass bypass = new Bypass();
			CharSequence cs = bypass.markdownToSpannable(contentManager.setContent());
			content.setText(cs);

			((View)content.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contentManager.onContentClick(v);	
				}
			});

		}
	}

	private void setTitle(TextView title) {
		// Only a null title hides the view; any other value, empty included, is shown as given.
		if(contentManager.setTitle() == null){
			title.setVisibility(View.GONE);
		}else{	
			title.setText(contentManager.setTitle());
		}
	}
}
