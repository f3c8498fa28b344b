/*
 * Builds the alert that asks for a local editor and sets a static flag the moment the dialog is
 * created, so callers can check isAlreadyShown() before showing it again. The positive button
 * opens a mail composer addressed to the application's contact address, with the dialog title as
 * subject. The negative button only dismisses.
 */
package com.calteren.wamiAPP.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.utils.Utilities;

import settings.General;

/**
 * Tells that the guide looks for a local editor and offers to write to the guide's contact. It is
 * shown once per process.
 */
public class NewEditorDialogFragment extends DialogFragment {

	public static final String TAG = "NewEditorDialogFragment";
	/**
	 * Static, so one value is shared by every instance and lasts until the process ends; nothing
	 * here sets it back to false.
	 */
	private static boolean alreadyShown = false;

	public static boolean isAlreadyShown() {
		return alreadyShown;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Set when the dialog is built rather than when it is seen, so a dialog rebuilt after a
		// configuration change keeps the flag true.
		alreadyShown = true;
		return new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon_small)
				.setTitle(R.string.editor_wanted_title)
				.setMessage(getString(R.string.editor_wanted_message, getString(R.string.app_name)))
				.setPositiveButton(R.string.editor_wanted_write, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_SENDTO with a mailto: Uri is matched only by mail apps, and the
						// address comes from the application object.
						Intent mail = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("mailto:" + ((General) getActivity().getApplication()).getMailContact()));
						mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.editor_wanted_title));
						// If no installed app handles the mailto intent, startActivity throws
						// ActivityNotFoundException, and an error toast is shown instead of
						// crashing.
						try {
							startActivity(mail);
						} catch (ActivityNotFoundException e) {
							Utilities.showErrorToast(getActivity(), R.string.no_mail_found);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
