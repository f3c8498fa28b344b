package com.calteren.wamiAPP;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calteren.wamiAPP.adapter.NewsAdapter;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.announcements.News;
import com.calteren.wamiAPP.fragments.NewsDetailFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import settings.General;

/**
 * The guide's news: the list, and one news in detail. It opens on the list, or, from a push
 * ("news_row" and "title" extras), on the news of the push; Back from a news goes to the list.
 */
public class NewsActivity extends ActionBarActivity implements NewsDetailFragment.NewsDetailFragmentInterface {

	private static final String TAG = "NewsActivity";
	private ListView list;
	private NewsDetailFragment detail;
	private boolean detailShown = false;
	private List<News> newsList;
	private volatile News newsOfNotification;

	/**
	 * Opens the page of the category a news links to, as a scheda:// link of the content does;
	 * nothing when the guide does not hold the category.
	 */
	public static void startLinkToLeaf(Context context, ItemChildren ic) {
		if (ic == null) {
			Log.e(TAG, "startLinkToLeaf: no category");
			return;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("scheda://" + ic.getId()), context,
				LinkToLeafActivityManager.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
		Utilities.configureActionBar(this, ic != null ? ic.getTitle() : getString(R.string.news));
		if (ic != null)
			Utilities.setActionBarColor(getSupportActionBar(), ic.getColor());

		detail = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.news_detail_fragment);
		list = (ListView) findViewById(R.id.news_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utilities.performHapticFeedBack(NewsActivity.this, view);
				showDetail(true);
				detail.loadNews((News) parent.getItemAtPosition(position));
			}
		});
		showDetail(getIntent().hasExtra("news_row"));
		new NewsListAsync().execute();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState == null && getIntent().hasExtra("news_row"))
			detail.loadNewsFromNotification(Integer.parseInt(getIntent().getStringExtra("news_row")));
	}

	private void showDetail(boolean show) {
		detailShown = show;
		list.setVisibility(show ? View.GONE : View.VISIBLE);
		findViewById(R.id.news_loading).setVisibility(!show && newsList == null ? View.VISIBLE : View.GONE);
		if (show)
			getSupportFragmentManager().beginTransaction().show(detail).commitAllowingStateLoss();
		else
			getSupportFragmentManager().beginTransaction().hide(detail).commitAllowingStateLoss();
		detail.onVisibilityChanged(show);
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		detail.setMenu(menu, getMenuInflater());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_home:
			Intent home = new Intent(this, ((General) getApplication()).getHomeClass());
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(home);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		if (detailShown)
			showDetail(false);
		else
			super.onBackPressed();
	}

	/**
	 * The news of a push, fetched in the background: its row gets the badge.
	 */
	@Override
	public void onListNewsRetrieved(News news) {
		newsOfNotification = news;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				markNewsOfNotification();
			}
		});
	}

	@Override
	public void onNewsRetrieved(News news) {
		Log.d(TAG, "showing " + news);
	}

	private void markNewsOfNotification() {
		if (newsOfNotification == null || newsList == null || list.getAdapter() == null)
			return;
		for (int i = 0; i < newsList.size(); i++)
			if (newsList.get(i).getId() == newsOfNotification.getId()) {
				((NewsAdapter) list.getAdapter()).setNewsOfNotification(i);
				((NewsAdapter) list.getAdapter()).notifyDataSetChanged();
			}
	}

	/**
	 * Downloads the list of the news.
	 */
	private class NewsListAsync extends AsyncTask<Void, Void, List<News>> {

		@Override
		protected List<News> doInBackground(Void... params) {
			try {
				Response response = new OkHttpClient().newCall(new Request.Builder()
						.url(EventNewsManager.getNewsUrlXML(NewsActivity.this)).build()).execute();
				if (response.isSuccessful()) {
					News[] news = new Gson().fromJson(new InputStreamReader(response.body().byteStream(), "UTF-8"), News[].class);
					if (news != null)
						return new ArrayList<News>(Arrays.asList(news));
				}
				Log.e(TAG, "news list: " + response.code());
			} catch (IOException | JsonParseException e) {
				Log.e(TAG, e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			if (isFinishing())
				return;
			if (result == null) {
				Toast.makeText(NewsActivity.this, R.string.net_err, Toast.LENGTH_LONG).show();
				result = new ArrayList<News>();
			}
			newsList = result;
			findViewById(R.id.news_loading).setVisibility(View.GONE);
			list.setAdapter(new NewsAdapter(NewsActivity.this, R.layout.news_list_item, newsList));
			markNewsOfNotification();
		}
	}
}
