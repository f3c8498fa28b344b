/*
 * Shows the info screen for a local friend and the app, filled from a CMSInfo object that the host
 * activity delivers through setCMSInfo. setCMSInfo stores the object and calls setView, which
 * reads the inflated layout through getView(), so it must arrive after onCreateView. setView fills
 * the text fields, hides the rows for links that are absent, loads a circular friend image, and
 * registers this fragment as click listener. onClick then opens an email chooser, the dialer, or
 * WebExternalActivity with a title and URL, depending on which view was tapped.
 */
package com.calteren.wamiAPP.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.InfoActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.adapter.LoadCircularImageAsync;
import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;

import settings.General;

/**
 * Fragment mostrato all'interno di InfoActivity
 *
 */
public class InfoFragment extends Fragment implements InfoActivity.InfoActivityInterface, View.OnClickListener {

	private static final String TAG = "InfoFragment";
	private static final String DOWNLOAD_ATTACHMENTS_PREF  	= 	"down_at_prefs";
	
	/**
	 * Null until the host activity calls setCMSInfo; onClick reads it, and click listeners are
	 * only registered inside setView after it is assigned.
	 */
	protected CMSInfo cmsInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.info_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setCMSInfo(CMSInfo cmsInfo) {
		Log.d(TAG,"setCMSInfo");
		this.cmsInfo = cmsInfo;
		setView();
	}

	@Override
	public void onError() {
		// A failed load closes the host activity instead of leaving the info screen with its
		// layout defaults.
		Log.e(TAG,"onError");
		getActivity().finish();
	}
	
	/**
	 * Applica le impostazioni dei campi del fragment
	 */
	private void setView() {
		TextView txt = (TextView) getView().findViewById(R.id.txtNameLocalFriend);
		txt.setText(cmsInfo.getFriend());
		txt = (TextView) getView().findViewById(R.id.txtLocalFriendCity);
		txt.setText(cmsInfo.getFriendPayoff());
		setFriendImage();
		txt = (TextView) getView().findViewById(R.id.txtInfoEmail);
		// Without an email the view keeps its layout text and stays visible but gets no listener;
		// the phone row below works the same way, while Facebook and Twitter rows are hidden
		// instead.
		if (cmsInfo.hasEmail()) {
			txt.setText(cmsInfo.getEmail());
			txt.setOnClickListener(this);
		}
		
		if (cmsInfo.hasPhone()) {
			txt = (TextView) getView().findViewById(R.id.txtInfoTelefono);
			txt.setText(cmsInfo.getPhone());
			txt.setOnClickListener(this);
		}
		
		txt = (TextView) getView().findViewById(R.id.txtInfoFacebook);
		if (cmsInfo.hasFacebook()) {
			txt.setOnClickListener(this);
		} else {
			txt.setVisibility(View.GONE);
		}
		
		txt = (TextView) getView().findViewById(R.id.txtInfoTwitter);
		if (cmsInfo.hasTwitter()) {
			txt.setOnClickListener(this);
		} else {
			txt.setVisibility(View.GONE);
		}
		txt = (TextView) getView().findViewById(R.id.txtLocalFriendDescription);
		txt.setText(cmsInfo.getCompanyDescription());
		txt = (TextView) getView().findViewById(R.id.txtInfoWamiTitle);
		txt.setText(cmsInfo.getWamiTitle());
		txt = (TextView) getView().findViewById(R.id.txtInfoWamiSubtitle);
		txt.setText(cmsInfo.getWamiPayoff());
		txt = (TextView) getView().findViewById(R.id.txtInfoWamiDescription);
		txt.setText(cmsInfo.getWamiDescription());
		
		if (cmsInfo.hasLicenseUrl()) {
			txt = (TextView) getView().findViewById(R.id.txtInfoLicenseUrl);
			// Only the layout's own label text is underlined, from index 0 to its full length; the
			// URL itself is read from cmsInfo when the view is clicked.
			SpannableString spanString = new SpannableString(txt.getText());
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			txt.setText(spanString);
			txt.setOnClickListener(this);
		} else {
			txt = (TextView) getView().findViewById(R.id.txtInfoLicenseUrl);
			txt.setVisibility(View.GONE);
		}
		
		if (cmsInfo.hasPrivacyUrl()) {
			txt = (TextView) getView().findViewById(R.id.txtInfoPrivacyUrl);
			SpannableString spanString = new SpannableString(txt.getText());
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			txt.setText(spanString);
			txt.setOnClickListener(this);
		} else {
			txt = (TextView) getView().findViewById(R.id.txtInfoPrivacyUrl);
			txt.setVisibility(View.GONE);
		}
		
		// The banner and the footer image get listeners unconditionally, unlike the optional rows
		// above.
		View contact_create_guide = getView().findViewById(R.id.contact_create_guide_banner);
		contact_create_guide.setOnClickListener(this);
		txt = (TextView) getView().findViewById(R.id.txtTitleContactCreateGuide);
		txt.setText(cmsInfo.getWamiFooterPayoff());
		txt = (TextView) getView().findViewById(R.id.txtSubtitleContactCreateGuide);
		txt.setText(cmsInfo.getWamiFooterDescription());
		
		View imgView = getView().findViewById(R.id.img_other_guides_footer);
		imgView.setOnClickListener(this);
	}
	
	
	/**
	 * Mostra l'immagine circolare dell'amico locale
	 */
	private void setFriendImage() {
		//Preparo l'immagine
		ImageView imgView = (ImageView) getView().findViewById(R.id.imgLocalFriend);
		// Stays null when the asset cannot be opened, which selects the transparent placeholder
		// below.
		Bitmap myBitmap = null;
		AssetManager am = getActivity().getAssets();
		StringBuilder url = new StringBuilder();
		// Asset path is the CMS file name under the icon folder, e.g. "anna.png" becomes
		// "icon/anna.png".
		url.append("icon/").append(cmsInfo.getFriendImage());
		try {
			InputStream in;
			in = am.open(url.toString());
			myBitmap = BitmapFactory.decodeStream(in);
			myBitmap = Utilities.getCircularCroppedBitmap(myBitmap);
			// The stream is closed only on the success path.
			in.close();
        } catch (IOException e1) {
        	//Se non riesco a trovare l'immagine la scarico dal server remoto
			new LoadCircularImageAsync(getActivity(), imgView, true, 
					((General)getActivity().getApplication()).getRootURL())
					.setFileName(cmsInfo.getFriendImage(), (byte) 0).execute();
        }
		if (myBitmap != null) {
			imgView.setImageBitmap(myBitmap); 
		} else {
			// The transparent resource is shown while the async download, if any, is still
			// running.
			imgView.setImageResource(android.R.color.transparent);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Haptic feedback runs for every click, before the view id is matched.
		Utilities.performHapticFeedBack(getActivity(), v);
		if (v.getId()==R.id.txtInfoEmail) {
			Intent intent = new Intent(Intent.ACTION_SEND);
	        // The rfc822 type limits the chooser to apps that handle email; EXTRA_EMAIL takes an
	        // array, here of the single CMS address.
	        intent.setType("message/rfc822");
	        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{cmsInfo.getEmail()});
	        intent.putExtra(Intent.EXTRA_TEXT   , "");
	        
	        // NEW_TASK is set on the chooser intent, not on the inner send intent.
	        getActivity().startActivity(Intent.createChooser(intent, 
	        		getActivity().getString(R.string.send_with)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (v.getId()==R.id.txtInfoTelefono) {
			try {
		        // ACTION_DIAL only opens the dialer with the number filled in; it does not place
		        // the call.
		        Intent call = new Intent(Intent.ACTION_DIAL); 
		        call.setData(Uri.parse("tel:" + cmsInfo.getPhone()));
		        startActivity(call);
		    } catch (ActivityNotFoundException e) {
	            e.printStackTrace();
	        }
		} else if (v.getId()==R.id.txtInfoFacebook) {
			// WebExternalActivity reads the page from the "title" and "url" extras; the Facebook
			// and Twitter branches differ only in the URL.
			Intent intent = new Intent(getActivity(), WebExternalActivity.class);
			intent.putExtra("title", getActivity().getResources().getString(R.string.app_name));
			intent.putExtra("url", cmsInfo.getUrlFacebook());
			startActivity(intent);
		} else if (v.getId()==R.id.txtInfoTwitter) {
			Intent intent = new Intent(getActivity(), WebExternalActivity.class);
			intent.putExtra("title", getActivity().getResources().getString(R.string.app_name));
			intent.putExtra("url", cmsInfo.getUrlTwitter());
			startActivity(intent);
		} else if (v.getId()==R.id.img_other_guides_footer) {
			Intent intent = new Intent(getActivity(), WebExternalActivity.class);
			intent.putExtra("title", "Guidemaker");
			intent.putExtra("url", "http://www.guidemaker.example");
			startActivity(intent);
		} else if (v.getId()==R.id.txtInfoLicenseUrl && cmsInfo.hasLicenseUrl()) {
			Intent intent = new Intent(getActivity(), WebExternalActivity.class);
			intent.putExtra("title", "Guidemaker");
			intent.putExtra("url", cmsInfo.getLicenseUrl());
			startActivity(intent);
		} else if (v.getId()==R.id.txtInfoPrivacyUrl && cmsInfo.hasPrivacyUrl()) {
			Intent intent = new Intent(getActivity(), WebExternalActivity.class);
			intent.putExtra("title", "Guidemaker");
			intent.putExtra("url", cmsInfo.getPrivacyUrl());
			startActivity(intent);
		} else if (v.getId()==R.id.contact_create_guide_banner) {
			Intent intent = new Intent(getActivity(), WebExternalActivity.class);
			intent.putExtra("title", "Guidemaker");
			intent.putExtra("url", "www.guidemaker.example");
			startActivity(intent);
		}
		
	}
}
