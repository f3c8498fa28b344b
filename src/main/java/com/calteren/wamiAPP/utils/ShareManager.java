package com.calteren.wamiAPP.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calteren.wamiAPP.R;

/**
 * Shares a page: the user picks Facebook (its share page with the link), Twitter (a tweet with the
 * message) or any other app (a plain text with the generic message).
 */
public class ShareManager {

	public interface ShareContentInterface {
		String getFacebookTitle();

		String getLink();

		String getFacebookImageURL();

		String getFacebookDescription();

		String getTwitterMsg();

		String getGenericShareMsg();
	}

	private final Activity activity;

	public ShareManager(Activity activity) {
		this.activity = activity;
	}

	public void share(final ShareContentInterface content) {
		String[] choices = {activity.getString(R.string.facebook), activity.getString(R.string.twitter),
				activity.getString(R.string.share)};
		new AlertDialog.Builder(activity)
				.setTitle(R.string.share)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(shareIntent(content, which));
					}
				})
				.show();
	}

	/**
	 * 0 is Facebook, 1 Twitter, anything else the chooser of the generic text.
	 */
	Intent shareIntent(ShareContentInterface content, int which) {
		if (which == 0) {
			String link = content.getLink();
			if (!link.startsWith("http"))
				link = "http://" + link;
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)));
		} else if (which == 1) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(content.getTwitterMsg())));
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content.getFacebookTitle());
		send.putExtra(Intent.EXTRA_TEXT, content.getGenericShareMsg());
		return Intent.createChooser(send, activity.getString(R.string.share));
	}
}
