package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.fragments.PhotoGalleryFragment;
import com.calteren.wamiAPP.fragments.PhotoGalleryGridFragment;
import com.calteren.wamiAPP.interfaces.PhotoManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.List;

/**
 * Galleria foto: mostra la griglia delle foto e, al click, la foto nella posizione scelta.
 */
public class PhotoGallery extends ActionBarActivity implements PhotoManager{
	
	/**
	 * Holds an int color. Only its RGB parts are used, so the bar is opaque.
	 */
	public static final String COLOR_EXTRA = "photo_color";
	
	private static final String TAG = "PhotoGallery";
	
	private List<String> urls = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "pul" list is stored only when non-empty; otherwise urls stays null.
		if(getIntent().hasExtra("pul") && getIntent().getStringArrayListExtra("pul").size()>0){
			setUrls(getIntent().getStringArrayListExtra("pul"));	
		}
		
		setContentView(R.layout.photogallery_activity);
		configureActionBar();

		// check per il fragmentContainer with R.id
		if(findViewById(R.id.fragment_container) != null){
			
			// non ricreare i fragment se l'activity viene ripristinata.
			if (savedInstanceState != null) return;
			
			// The grid is added only on first creation. On restore the fragment manager brings
			// fragments back; the bar is set up above, before the early return.
			PhotoGalleryGridFragment flpg = new PhotoGalleryGridFragment();
			
			// aggiungo il fragment della griglia.
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, flpg)
				.commit();
		}
	}
	
	private void configureActionBar() {
		
		Utilities.configureActionBar(this, getIntent().getStringExtra("title"));
		
		if(getIntent().hasExtra(COLOR_EXTRA)){
			int p;
			p = getIntent().getIntExtra(COLOR_EXTRA, 0);

			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			getSupportActionBar().setBackgroundDrawable(c);
			// These two calls together leave the title hidden.
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Always returns true, so every menu item counts as handled.
		return true;
	}

	@Override
	public void onItemClick(int position) {
		// The urls are reloaded from the intent before the photo view opens.
		if(getIntent().hasExtra("pul") && getIntent().getStringArrayListExtra("pul").size()>0 ){
			setUrls(getIntent().getStringArrayListExtra("pul"));
		}

		// voglio cambiare fragment.
		PhotoGalleryFragment pgf = new PhotoGalleryFragment();

		// passo la posizione al fragment.
		Bundle pos = new Bundle();
		pos.putInt("pos_extra", position);

		// si passa bundle.
		pgf.setArguments(pos);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, pgf);
		// Added to the back stack so that Back returns to the grid.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
