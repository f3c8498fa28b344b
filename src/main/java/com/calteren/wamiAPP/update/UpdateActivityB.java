/*
 * Shows the update screen, starts and binds FileUpdateService with an intent holding URLs, file
 * names, the remote-or-local choice and a ResultReceiver, and shows the progress the service
 * reports back. Progress 100 stores last_up and finishes with RESULT_OK after one second; a
 * network error or a confirmed skip finishes with RESULT_CANCELED. The service intent and last
 * progress survive recreation, so the restored screen restarts the same intent with a fresh
 * receiver.
 */
package com.calteren.wamiAPP.update;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.UpdatePagerAdapter;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.pager.PagerContainer;
import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

import settings.General;

public class UpdateActivityB extends Activity {

	protected static final String TAG = "UpdateActivityB";
	public static final String EXTRA_URLS = "urls";
	public static final String EXTRA_FILE_NAMES = "paths";
	public static final String EXTRA_FROM_REMOTE = "remote";
	private static final String BUNDLE_PROGRESS = "progress";
	private static final String BUNDLE_FROM_REMOTE = "remote";
	private static final String BUNDLE_UPDATE_INTENT = "intent";
	protected FileUpdateService fUpService;
	protected boolean fromRemote;
	protected Intent update;
	protected boolean isDownloadStarted = false;
	private AlertDialog dialog = null;
	/**
	 * Static so the receiver and every instance share one bar, label and editor; each onCreate
	 * rebinds them to the current views.
	 */
	protected static ProgressBar progressBar;
	protected static TextView percentage;
	protected static SharedPreferences.Editor editor = null;
	protected static boolean isCancelled = false;
	/**
	 * -1 means no progress has been received, so the label text is not set on creation.
	 */
	protected int progress = -1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fromRemote = savedInstanceState.getBoolean(BUNDLE_FROM_REMOTE);
			update = (Intent) savedInstanceState
					.getParcelable(BUNDLE_UPDATE_INTENT);
			// Its progress is reported to this screen, not to the one destroyed.
			update.putExtra(FileUpdateService.RESULT_RECEIVER, new UpdateReceiver(new Handler()));
			progress = savedInstanceState
					.getInt(BUNDLE_PROGRESS);
		} else {
			fromRemote = getIntent().getBooleanExtra(EXTRA_FROM_REMOTE, true);
		}
		setContentView(R.layout.update_activity);

		if (Build.VERSION.SDK_INT >= 11) {
			ActionBar bar = this.getActionBar();
			if (bar != null) {
				bar.hide();
			}
		}
		setContentView(R.layout.update_activity);

		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		percentage = (TextView) findViewById(R.id.percentage);

		if (progress != -1) {
			percentage.setText(getString(R.string.update)
					+ " " + progress + "%");
		}

		SharedPreferences settings = getSharedPreferences(((General) getApplication())
				.getAppSettings(), Context.MODE_PRIVATE);
		editor = settings.edit();

		// Only a fresh start builds the intent, mapping this screen's extras onto the service's
		// keys.
		if (update == null) {
			update = new Intent(getApplicationContext(), FileUpdateService.class);
			update.putExtra(FileUpdateService.DOWNLOAD_URL,
					getIntent().getStringArrayExtra(EXTRA_URLS));
			update.putExtra(FileUpdateService.DOWNLOAD_FILE_NAMES,
					getIntent().getStringArrayExtra(EXTRA_FILE_NAMES));
			update.putExtra(FileUpdateService.RESULT_RECEIVER, new UpdateReceiver(new Handler()));
			update.putExtra(FileUpdateService.EXTRA_FROM_REMOTE, fromRemote);
		}

		if (fromRemote) {
			Utilities.checkNetworkConnection(this);
		}
		DateTimeUtils.getInstance(getApplicationContext());

		PagerContainer pager = (PagerContainer) findViewById(R.id.pager_container);
		ViewPager vp = pager.getViewPager();
		vp.setAdapter(new UpdatePagerAdapter(this));
		vp.setOffscreenPageLimit(1);
		// Hours 9 to 16 show page 0; for example 16:59 shows page 0 and 17:00 or 8:30 shows page
		// 1.
		if (DateTimeUtils.getCurrentHours() < 17 &&
				DateTimeUtils.getCurrentHours() > 8) {
			vp.setCurrentItem(0);
		} else {
			vp.setCurrentItem(1);
		}
		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(vp);
		TextView txt = (TextView) findViewById(R.id.txtUpdateCityHour);
		StringBuilder timeb = new StringBuilder();
		timeb.append(DateTimeUtils.getCurrentHours());
		timeb.append(" : ");
		// Pads one-digit minutes, so 14 hours and 5 minutes reads "14 : 05".
		if (DateTimeUtils.getCurrentMinutes() < 10) {
			timeb.append("0");
			timeb.append(DateTimeUtils.getCurrentMinutes());
		} else {
			timeb.append(DateTimeUtils.getCurrentMinutes());
		}
		txt.setText(timeb.toString());

	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");

		super.onStart();

		// Binding gives fUpService, through which a skip sets the cancel flag; isDownloadStarted
		// turns true only when the bind succeeds.
		startService(update);
		if (getApplicationContext().bindService(update, upConnection,
				BIND_ADJUST_WITH_ACTIVITY)) {
			Log.d(TAG, "bindService onStart riuscito");
			isDownloadStarted = true;
		} else {
			Log.e(TAG, "bindService onStart fallito");
		}
		UpdateActivityB.isCancelled = false;
	}

	@Override
	protected void onStop() {

		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// With a connection and a started download the user must confirm the skip; otherwise it is
		// cancelled at once.
		if (isDownloadStarted && Utilities.checkNetworkConnectionNoToast(this)) {
			showAlert();
		} else {
			if (isDownloadStarted) {
				UpdateActivityB.isCancelled = true;
				try {
					// Sets the static flag that FileUpdateService's loops check before each next
					// file, so the worker stops early.
					fUpService.setCancelled(true);
				} catch (NullPointerException npe) { // serve per catturare il
														// caso in cui
														// l'aggiornamento si
														// avvia
					// e l'utente torna indietro prima che la connessione col
					// Service sia stata stabilita

				}
			}
			stopService(update);
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Unbinds on the application context, the same context used for bindService in onStart.
		getApplicationContext().unbindService(upConnection);
		super.onDestroy();
	}

	protected void showAlert() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_small)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.skip_alert))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d(TAG, "ok clicked");
								dialog.dismiss();
								if (isDownloadStarted) {
									UpdateActivityB.isCancelled = true;
									try {
										fUpService.setCancelled(true);
									} catch (NullPointerException npe) { // serve
																			// per
																			// catturare
																			// il
																			// caso
																			// in
																			// cui
																			// l'aggiornamento
																			// si
																			// avvia
										// e l'utente torna indietro prima che
										// la connessione col Service sia stata
										// stabilita
									}
								}
								stopService(update);
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d(TAG, "no clicked");
								dialog.dismiss();
							}
						});
		dialog = ad.create();
		// Only the two buttons can close the dialog; it is kept in a field so progress 100 can
		// dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putBoolean(BUNDLE_FROM_REMOTE, fromRemote);
		// The intent is kept whole; on restore only its receiver is replaced.
		outState.putParcelable(BUNDLE_UPDATE_INTENT, update);
		outState.putInt(BUNDLE_PROGRESS, progress);
		super.onSaveInstanceState(outState);

	}

	private class UpdateReceiver extends ResultReceiver {

		public UpdateReceiver(Handler handler) {
			super(handler);

		}

		@Override
		protected void onReceiveResult(int resultCode, final Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			Log.d(TAG, "onReceiverResult - ResultCode: " + resultCode);
			switch (resultCode) {
			case FileUpdateService.UPDATE_PROGRESS:
				progress = resultData.getInt(FileUpdateService.PROGRESS);
				// The bar only moves forward: a later lower value, such as 40 after 67, leaves it
				// at 67.
				if (progress > progressBar.getProgress()) {
					progressBar.setProgress(progress);
					percentage.setText(getString(R.string.update)
							+ " " + progress + "%");
				}
				// isCancelled stops a skipped update from returning RESULT_OK; with three URLs the
				// service reports 33, 66, then 100, and only the last ends the screen.
				if (progress == 100 && !isCancelled) {

					UpdateActivityB.this.setResult(Activity.RESULT_OK);
					editor.putLong("last_up",
							System.currentTimeMillis());
					Log.d("last update", System.currentTimeMillis() + "");
					editor.commit();
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					// finish runs on the Timer's thread after 1000 ms, giving time for 100% to
					// show.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							UpdateActivityB.this.finish();

						}
					}, 1000);
				}
				break;
			case FileUpdateService.NETWORK_ERROR:
				// the update cannot go on: it ends as a skipped one
				Toast.makeText(UpdateActivityB.this, R.string.net_err, Toast.LENGTH_LONG).show();
				// Reported both when every download attempt fails and when attachment or guide
				// data is missing.
				UpdateActivityB.this.setResult(Activity.RESULT_CANCELED);
				UpdateActivityB.this.finish();
				break;
			default: break;
			}

		}

	}
	private ServiceConnection upConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name,
				IBinder bind) {

			Log.d(TAG, "onServiceConnected");
			// The cast holds because the service runs in this process and its onBind returns an
			// UpdateBinder.
			FileUpdateService.UpdateBinder binder = (FileUpdateService.UpdateBinder) bind;
			fUpService = binder.getService();

		}

		// fUpService keeps its last value here, so a later skip still calls the old instance.
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
		}

	};

}
