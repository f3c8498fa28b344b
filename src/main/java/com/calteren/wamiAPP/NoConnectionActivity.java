package com.calteren.wamiAPP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calteren.wamiAPP.utils.Utilities;

/**
 * Tells that the pictures need a connection. "Retry" closes it with RESULT_OK once the device is
 * online again; Back closes it as cancelled.
 */
public class NoConnectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_connection_activity);
		findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utilities.checkNetworkConnection(NoConnectionActivity.this)) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.exit_down);
	}
}
