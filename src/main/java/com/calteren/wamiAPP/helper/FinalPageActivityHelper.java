/*
 * Backs a detail page for one item, held in ic, whose drawer lists Extra rows built from the
 * item's extra fields. The click listener maps each row's action to an Intent: dial, email,
 * browser, in-app map or photo gallery. The drawer closes after each tap. The static
 * populateExtraList builds some of those rows. Through ShareManager.ShareContentInterface, the
 * class also supplies the title, link, image URL, description and message text used when sharing
 * the item. The base class's navigation hooks are overridden with empty bodies.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calteren.wamiAPP.CustomMapActivity;
import com.calteren.wamiAPP.PhotoGallery;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;

import settings.General;

public class FinalPageActivityHelper extends AbsDrawerMenuHelper implements
		ShareManager.ShareContentInterface {
	/**
	 * Holds the same references passed to super; the click listener reads these fields, so the
	 * base class's setters do not change what it uses.
	 */
	private Context context;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	protected static final String TAG = "FinalPageActivityHelper";
	/**
	 * The item this page shows; the mail, map, gallery-row and sharing methods all read it.
	 */
	private ItemChildren ic;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param drawerLayout
	 * @param drawerList
	 * @param ic
	 */
	public FinalPageActivityHelper(Context context, DrawerLayout drawerLayout,
			ListView drawerList, ItemChildren ic) {
		super(context, drawerLayout, drawerList);
		this.context = context;
		this.drawerLayout = drawerLayout;
		this.drawerList = drawerList;
		this.ic = ic;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. If no
	 * dialer exists, the error is only printed and the user sees nothing.
	 */
	public void onPhoneOptionClick(String number) {
		Intent callIntent = null;
		try {
			callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The recipient comes from the item's extra fields and the subject from request_info_from
	 * formatted with the app name. If no app can send, an error toast is shown.
	 */
	public void onMailOptionClick() {
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { ic.getExtraFields().getEmail() });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context
					.getString(R.string.request_info_from,
							context.getString(R.string.app_name)));
			context.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Utilities.showErrorToast(context, R.string.no_mail_found);
			e.printStackTrace();
		}
	}

	public void onSiteOptionClick(String site) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse((site.startsWith("http://") || site
						.startsWith("https://")) ? site : "http://" + site));
		context.startActivity(intent);
	}

	public void onPositionOptionClick() {
		Intent i = new Intent(context, CustomMapActivity.class);
		// the map reads its points as a list under the "itemChildren" key
		ArrayList<ItemChildren> points = new ArrayList<ItemChildren>();
		points.add(ic);
		i.putParcelableArrayListExtra("itemChildren", points);
		// The transition call below needs the context to be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.pull_up,
				R.anim.exit_down);
	}

	/**
	 * Uses the item passed in rather than the field. Photo URLs are copied into an ArrayList
	 * because putStringArrayListExtra requires one, and they are added only when present. A color
	 * of 0 counts as no color, so that extra is left out.
	 */
	public void onPhotogalleryOptionClick(Activity activity, ItemChildren ic) {
		Intent photogallery = new Intent(activity, PhotoGallery.class);
		String[] photoList;
		ArrayList<String> urls = new ArrayList<String>();
		if (ic.hasExtraFields() && ic.getExtraFields().hasPhotogallery()) {
			photoList = ic.getExtraFields().getPhotogallery();
			for (String s : photoList) {
				urls.add(s);
			}
			photogallery.putStringArrayListExtra("pul",
					urls);
		}

		if (ic.getColor() != 0) {
			photogallery.putExtra("jony", ic.getColor());
		}
		photogallery.putExtra("title", ic.getTitle());
		activity.startActivity(photogallery);

	}

	/**
	 * The link is parsed as given, with no scheme added, unlike onSiteOptionClick; the same holds
	 * for the three openers below.
	 */
	public void onFacebookOptionClick(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		context.startActivity(intent);
	}

	public void onTwitterOptionClick(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		context.startActivity(intent);
	}

	public void onPrenotazioniWebOptionClick(Activity activity, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		activity.startActivity(intent);
	}

	public void onAllegatoOptionClick(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * Appends to the caller's list without clearing it, in fixed order: location, stars, Facebook,
	 * Twitter, attachment, accessibility, other. With no extra fields nothing is added. Only the
	 * Facebook, Twitter and attachment rows carry actions the click listener handles; NO_ACTION
	 * rows do nothing when tapped.
	 */
	public static void populateExtraList(Context ctx, ItemChildren ic,
			ArrayList<Extra> extraList) {
		if (ic.hasExtraFields()) {
			ExtraFields extraFields = ic.getExtraFields();

			if (extraFields.hasLocalita()) {
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION, ctx
						.getString(R.string.resort), extraFields.getLocalita(),
						R.drawable.location_place_light));
			}

			if (extraFields.hasNStelle()) {
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION, ctx
						.getString(R.string.nstelle),
						extraFields.getNStelle(), R.drawable.nstelle));
			}

			if (extraFields.hasLinkFacebook()) {
				extraList.add(new Extra(Extra.ExtraActionIds.LINK_FACEBOOK, ctx
						.getString(R.string.facebook),
							extraFields.getLinkFacebook(), R.drawable.facebook));
			}

			if (extraFields.hasLinkTwitter()) {
				extraList.add(new Extra(Extra.ExtraActionIds.LINK_TWITTER, ctx
						.getString(R.string.twitter),
							extraFields.getLinkTwitter(), R.drawable.twitter));
			}

			if (extraFields.hasAllegato()) {
				extraList.add(new Extra(Extra.ExtraActionIds.ALLEGATO, ctx
						.getString(R.string.allegato),
						extraFields.getAllegato(), R.drawable.email_light));
			}

			// The accessibility row has a fixed text instead of a value from the data.
			if (extraFields.isAccessibile()) {
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION, ctx
						.getString(R.string.accessibile),
						ctx.getString(R.string.to_disabled_people),
						R.drawable.wheelchair));
			}

			// Both label and value come from the data, so this row has no string resource.
			if (extraFields.hasAltro()) {
				extraList.add(new Extra(Extra.ExtraActionIds.NO_ACTION, extraFields
						.getAltroLabel(), extraFields.getAltroValue(),
						R.drawable.altro));
			}
		}
	}

	/**
	 * Returns true as soon as any one of the eight flags is set, and false when the item has no
	 * extra fields at all.
	 */
	public boolean hasExtrafieldsToInsert(ItemChildren itemChildren) {
		if (!itemChildren.hasExtraFields()) {
			return false;
		} else {
			ExtraFields extrafields = itemChildren.getExtraFields();

			if (extrafields.hasAllegato()
					|| extrafields.hasAltro()
					|| extrafields.hasAltroTelefono()
					|| extrafields.hasLinkFacebook()
					|| extrafields.hasLinkTwitter()
					|| extrafields.hasLocalita()
					|| extrafields.hasNStelle()
					|| extrafields.isAccessibile()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public void share() {
		// Passes this helper as the content source; the context must be an Activity.
		new ShareManager((Activity) context).share(this);
	}

	@Override
	public String getFacebookTitle() {
		return ic.getTitle();
	}

	@Override
	public String getLink() {
		// Joins the configured HTML base URL, the language path, "/html5/" and the item id. For id
		// 42 the result ends in "/html5/42".
		return new StringBuilder(((General) context.getApplicationContext())
				.getHTMLUrl()).append(Utilities.getLanguageURLPath())
				.append("/").append("html5").append("/").append(ic.getId())
				.toString();

	}

	@Override
	public String getFacebookImageURL() {
		// The image name is appended directly to the gallery base URL with no separator added.
		return (new StringBuilder(((General) context.getApplicationContext())
				.getGalleryImageURL())).append(ic.getImage()).toString();
	}

	@Override
	public String getFacebookDescription() {
		Bypass bypass = new Bypass();
		// Bypass renders the Markdown content to a Spannable, and toString drops the formatting,
		// leaving plain text.
		return bypass.markdownToSpannable(ic.getContent()).toString();
	}

	@Override
	public String getTwitterMsg() {
		StringBuilder sito = new StringBuilder();

		if (ic.hasExtraFields() && ic.getExtraFields().hasSitoWeb())
			sito.append(ic.getExtraFields().getSitoWeb()).append("\n");
		StringBuilder msg = new StringBuilder();
		// The message is built as title, site plus newline if present, then the found text and "
		// #" plus the app name. With no site this gives "Title  <found>  #<app>", with two spaces
		// in each gap.
		msg.append(ic.getTitle()).append(" ").append(sito)
				.append(" ")
				.append(context
						.getString(R.string.found,
								context.getString(R.string.app_name)))
				.append(" ").append(" #")
				.append(context.getString(R.string.app_name));
		return msg.toString();
	}

	@Override
	public String getGenericShareMsg() {
		// The message has a title line, optional site, phone and address lines, a blank line, then
		// the found line.
		StringBuilder message = new StringBuilder(ic.getTitle()).append("\n");
		// Without extra fields the address is skipped as well, even if the item has one.
		if (!ic.hasExtraFields()) {
			message.append("\n");
			message.append(context.getString(R.string.found,
					context.getString(R.string.app_name)));
			return message.toString();
		}
		if (ic.getExtraFields().hasSitoWeb())
			message.append(ic.getExtraFields().getSitoWeb()).append("\n");
		if (ic.getExtraFields().hasTelefono())
			message.append(context.getString(R.string.phone)).append(": ")
					.append(ic.getExtraFields().getTelefono()).append("\n");
		if (ic.hasAddress())
			message.append(context.getString(R.string.address)).append(": ")
					.append(ic.getAddress()).append("\n");

		message.append("\n");
		message.append(context.getString(R.string.found,
				context.getString(R.string.app_name)));
		return message.toString();
	}

	@Override
	public void initDrawerOnItemClickListener() {
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "onItemClick");
				Utilities.performHapticFeedBack(context, parent);
				// The adapter must hold Extra objects; any other item type throws
				// ClassCastException.
				Extra extra = (Extra) drawerList.getAdapter().getItem(position);
				// Actions not listed, such as NO_ACTION, do nothing, but the drawer still closes
				// below.
				switch (extra.getAction()) {
				case PHONE_ID:
					onPhoneOptionClick(extra.getText());
					break;
				case EMAIL_ID:
					onMailOptionClick();
					break;
				case SITE_ID:
					onSiteOptionClick(extra.getText());
					break;
				case POSITION_ID:
					onPositionOptionClick();
					break;
				case PHOTOGALLERY_ID:
					onPhotogalleryOptionClick((Activity) context, ic);
					break;
				case LINK_FACEBOOK:
					onFacebookOptionClick(extra.getText());
					break;
				case LINK_TWITTER:
					onTwitterOptionClick(extra.getText());
					break;
				case PRENOTAZIONIWEB:
					onPrenotazioniWebOptionClick((Activity) context,
							extra.getText());
					break;
				case ALLEGATO:
					onAllegatoOptionClick(extra.getText());
					break;
				// Handled like PHONE_ID: the row text is treated as a number to dial.
				case PRENOTAZIONI:
					onPhoneOptionClick(extra.getText());
					break;
				}

				// The drawer closes after every tap, whatever the action. A NullPointerException
				// here is ignored and a ClassCastException is only logged.
				try {
					drawerLayout.closeDrawer(drawerList);
				} catch (NullPointerException e) {
				} catch (ClassCastException e) {
					Log.w(TAG, "ClassCastException");
				}
			}
		});
	}

	@Override
	protected void startUpdateActivity(boolean cache, boolean goHome) {

	}

	@Override
	protected void startWeatherActivity(ItemChildren ic) {

	}

	@Override
	protected void startSettingsActivity(ItemChildren itemChildren) {

	}

	@Override
	protected void startOtherGuidesActivity(ItemChildren ic) {

	}

	@Override
	protected void startFacebookActivity() {

	}

	@Override
	protected void startNotificationActivity(ItemChildren itemChildren) {

	}

	@Override
	protected void startContactsActivity(ItemChildren ic) {

	}

	@Override
	protected void startGuideInfoActivity(ItemChildren ic) {

	}

	@Override
	protected void startEventsActivity(ItemChildren itemChildren) {

	}

	@Override
	protected void startNewsActivity(ItemChildren itemChildren) {

	}

	@Override
	protected void startHomeActivity(ItemChildren ic) {

	}

	@Override
	protected void startWebExternalActivity(ItemChildren itemChildren) {

	}

	@Override
	protected void startWebActivity(ItemChildren itemChildren) {

	}

}
