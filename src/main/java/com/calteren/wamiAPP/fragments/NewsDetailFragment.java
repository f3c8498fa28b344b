/*
 * Shows one news item: its title, its markdown description rendered through Bypass, its date, and
 * an image loaded with Picasso, plus a share action and an optional "more info" button that opens
 * the news item's category. A news item arrives either directly through loadNews or by row number
 * through loadNewsFromNotification. The latter runs NewsAsync, which fetches "<news
 * url>/<row>.json" with OkHttp, parses it with Gson into selectedNews, and then calls updateView
 * on the UI thread. selectedNews and news_row are the shared state and are kept in the instance
 * Bundle. The hosting activity must implement NewsDetailFragmentInterface, and the
 * ShareContentInterface getters, each of which reads selectedNews, need a news item loaded first.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.announcements.News;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

import settings.General;

public class NewsDetailFragment extends Fragment implements
        ShareManager.ShareContentInterface, View.OnClickListener {
    private static final String TAG = "NewsDetailFragment";

    /**
     * Menu item id that onCreateOptionsMenu adds and onOptionsItemSelected matches to start
     * sharing.
     */
    public static final int SHARE = 6;
    protected News selectedNews;
    /**
     * Row number used in the download URL; -1 until a row is requested, and restored from the
     * Bundle after recreation.
     */
    protected int news_row = -1;
    private static final String BUNDLE_SELECTED_NEWS = "sel_news";
    private static final String BUNDLE_NEWS_ROW = "news_row";
    /**
     * Category id value that hides the more-info button in handleLinkToLeafButton.
     */
    private static final int NO_LINK_DEFINED = -1;


    /**
     * Kept so handleLinkToLeafButton can inflate into the menu later, when updateView runs outside
     * onCreateOptionsMenu.
     */
    protected MenuInflater menuInflater;
    protected Menu optionsMenu;

    private GoogleAnalytics gAn;
    private Tracker tracker;

    protected NewsDetailFragmentInterface listener;
    /**
     * Kept so onStop can cancel a running download and onStart can see the cancellation and start
     * it again.
     */
    private AsyncTask<String, String, Void> newsAsyncTask;
    /**
     * Starts false, so no share item is added until a caller reports the fragment visible through
     * onVisibilityChanged.
     */
    private boolean isFragmentVisible = false;

    public interface NewsDetailFragmentInterface {
        void onListNewsRetrieved(News news);
        void onNewsRetrieved(News news);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Only a recreated fragment has a Bundle; a first start leaves selectedNews null and
        // news_row at -1.
        if (savedInstanceState != null) {
            selectedNews = savedInstanceState.getParcelable(BUNDLE_SELECTED_NEWS);
            news_row = savedInstanceState.getInt(BUNDLE_NEWS_ROW);
        }

        setHasOptionsMenu(true);
        // A retained instance keeps its fields, including the running task, across activity
        // recreation on configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_fragment, container, false);

        // Analytics are set up only outside debug mode; if getting the tracker throws, tracker
        // stays null and onStart skips sending.
        if (!(((General) getActivity().getApplication()).isDebugOn())) {
            gAn = GoogleAnalytics.getInstance(getActivity());
            gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
            try {
                tracker = gAn.getTracker(((General) getActivity().getApplication()).getTrackingID());
            } catch (NullPointerException e) {
                Log.e(TAG, "impossible to instantiate tracker from general");
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (NewsDetailFragmentInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement .NewsDetailFragmentInterface");
        }
    }

    @Override
    public void onStop() {
        // A cancelled AsyncTask skips onPostExecute, so its getView() and getActivity() calls
        // never run after the fragment has stopped. onStart fetches the row again.
        if (newsAsyncTask != null && newsAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            newsAsyncTask.cancel(true);
        super.onStop();
    }

    /**
     * Only records the flag; the menu reflects it the next time onCreateOptionsMenu runs.
     */
    public void onVisibilityChanged(boolean visible) {
        Log.d(TAG, "onVisibilityChanged: " + visible);
        isFragmentVisible = visible;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        menuInflater = inflater;
        optionsMenu = menu;
        // Menu and inflater are stored even when nothing is added, so a later updateView can still
        // place the category items.
        if (isFragmentVisible) {

            MenuItemCompat.setShowAsAction(menu.add(Menu.FIRST, SHARE, 0,
                            getString(R.string.share)).setIcon(R.drawable.condividi_light),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
            );

            // handleLinkToLeafButton dereferences selectedNews, so it is only called once a news
            // item exists.
            if (selectedNews != null) {
                handleLinkToLeafButton();
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        boolean result;
        switch (item.getItemId()) {
            // ShareManager pulls its texts back through this fragment's ShareContentInterface
            // getters.
            case SHARE:
                ShareManager sm = new ShareManager(getActivity());
                sm.share(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Lets a caller hand over the menu when onCreateOptionsMenu was not called on this fragment.
     */
    public void setMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "setMenu");
        optionsMenu = menu;
        menuInflater = inflater;
    }

    /**
     * The row must be stored before execute, because doInBackground reads the news_row field to
     * build its URL.
     */
    public void loadNewsFromNotification(int news_row) {
        this.news_row = news_row;


        Log.d(TAG, "News row: " + this.news_row);
        newsAsyncTask = new NewsAsync();
        newsAsyncTask.execute(((General) getActivity().getApplication()).getNewsXMLURL());

    }

    /**
     * Needs the view already created, since updateView looks up its widgets through getView().
     */
    public void loadNews(News news) {
        selectedNews = news;
        updateView();
    }

    /**
     * Redraws the current selectedNews without fetching anything.
     */
    public void reloadNews() {

        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A download cancelled in onStop is restarted with the same saved news_row.
        if (newsAsyncTask != null && newsAsyncTask.isCancelled())
            loadNewsFromNotification(news_row);
        // Reports a screen view with the news title to both the in-app tracker and Google
        // Analytics, where "&cd" sets the screen name.
        if (!(((General) getActivity().getApplication()).isDebugOn())) {
            if (tracker != null && selectedNews != null) {
                Log.w(TAG, "invio al tracker: " + selectedNews.getTitle());
                WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics.getInstance(getActivity(), ((General) getActivity().getApplication()).getWamiID());
                wamiTracker.send(selectedNews.getTitle(), "news", selectedNews.getCategoryId());
                tracker.set("&cd", selectedNews.getTitle());
                tracker.send(MapBuilder.createAppView().build());
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void handleLinkToLeafButton() {
        // The menu is null until onCreateOptionsMenu or setMenu has stored one.
        if (optionsMenu == null) {
            Log.d(TAG, "handleLinkToLeafButton - Menu == NULL");
        } else {
            if (selectedNews != null) {
                Log.d(TAG, "handleLinkToLeaf " + selectedNews.getCategoryId());

            }
            // inflated once, however many news the menu sees
            if (optionsMenu.findItem(R.id.action_home) == null)
                menuInflater.inflate(R.menu.nlevel_menu, optionsMenu);

            // The view must exist here; this runs from updateView or from the menu callback.
            Button btnMoreInfo = (Button) getView().findViewById(R.id.btnMoreInfo);

            // For example, a category id of -1 hides the button, while 42 shows it, and a click
            // then opens category 42.
            if (selectedNews.getCategoryId() == NO_LINK_DEFINED) {
                btnMoreInfo.setVisibility(View.GONE);
            } else {
                btnMoreInfo.setVisibility(View.VISIBLE);
                btnMoreInfo.setOnClickListener(this);
            }
        }
    }


    @Override
    public void onClick(View v) {
        Utilities.performHapticFeedBack(getActivity(), v);
        switch (v.getId()) {
            case R.id.btnMoreInfo:
                // Resolves the category id to its ItemChildren entry and opens it through
                // NewsActivity.
                NewsActivity.startLinkToLeaf(getActivity(), ItemChildren.getItemChildren(getActivity(),
                        selectedNews.getCategoryId()));
                break;

            default:

                break;
        }
    }


    /**
     * Notifies the listener before filling the widgets; selectedNews and the view must both be
     * non-null.
     */
    protected void updateView() {
        Log.d(TAG, "UpdateView - News row " + news_row);
        listener.onNewsRetrieved(selectedNews);

        TextView txt = (TextView) getView().findViewById(R.id.newsDetail_title);
        txt.setText(selectedNews.getTitle());

        final Bypass bypass = new Bypass();
        txt = (TextView) getView().findViewById(R.id.newsDetail_description);
        txt.setText(bypass.markdownToSpannable(selectedNews.getDescription()));
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        txt = (TextView) getView().findViewById(R.id.newsDetail_date);
        txt.setText(selectedNews.getPrintableDate());
        ImageView riv = (ImageView) getView().findViewById(R.id.remoteImage);
        // The image URL is the root URL followed directly by the image path, with no separator
        // added between them; the default icon serves as placeholder and error image.
        if (selectedNews.hasImage()) {
            //Carica l'immagine della notizia
            StringBuilder imgUrl = new StringBuilder();
            imgUrl.append(((General) getActivity().getApplication())
                    .getRootURL()).append(selectedNews.getImage());

            Picasso.with(getActivity()).load(imgUrl.toString())
                    .placeholder(R.drawable.default_icon_events_big).
                    error(R.drawable.default_icon_events_big).
                    into(riv);
        } else {
            Picasso.with(getActivity()).load(R.drawable.default_icon_events_big).into(riv);
        }
        // setHasOptionsMenu(true) in onCreate makes this true, so the button and category menu are
        // refreshed for each news item shown.
        if (hasOptionsMenu())
            handleLinkToLeafButton();
    }

    @Override
    public String getFacebookTitle() {
        return selectedNews.getTitle();
    }

    @Override
    public String getLink() {
        StringBuilder sb = new StringBuilder();
        // With a category id of 42 the link ends in "<language path>/show/42"; without one it
        // points to the general "/news" page.
        if (selectedNews.hasCategoryId()) {
            sb
                    .append(((General) getActivity().getApplication())
                            .getHTMLUrl())
                    .append(Utilities.getLanguageURLPath())
                    .append("/show/")
                    .append(selectedNews.getCategoryId());
        } else {
            sb
                    .append(((General) getActivity().getApplication())
                            .getHTMLUrl())
                    .append(Utilities.getLanguageURLPath())
                    .append("/news");
        }

        return sb.toString();
    }

    @Override
    public String getFacebookImageURL() {
        // The base here is the HTML URL, not the root URL that updateView uses for the same image
        // path.
        StringBuilder sb = new StringBuilder();
        sb.append(((General) getActivity().getApplication())
                .getHTMLUrl())
                .append(selectedNews.getImage());
        Log.d(TAG, sb.toString());
        return sb.toString();
    }

    @Override
    public String getFacebookDescription() {
        // Converting to a spannable and then calling toString drops the markdown syntax and keeps
        // the plain text.
        final Bypass bypass = new Bypass();
        return bypass.markdownToSpannable(selectedNews.getDescription()).toString();
    }

    @Override
    public String getTwitterMsg() {
        StringBuilder msg = new StringBuilder();
        // Builds the title, a space, the "found" string filled with the app name, and then the app
        // name as a hashtag.
        msg.append(selectedNews.getTitle())
                .append(" ")
                .append(getString(R.string.found, getString(R.string.app_name)))
                .append(" #").append(getString(R.string.app_name));
        return msg.toString();
    }

    @Override
    public String getGenericShareMsg() {
        StringBuilder sb = new StringBuilder();
        // Uses the raw description, markdown included, followed by a newline and the "found"
        // string.
        sb.append(selectedNews.getDescription())
                .append(" \n")
                .append(getString(R.string.found, getString(R.string.app_name)));
        return sb.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate; news_row lets onStart fetch again after recreation.
        outState.putParcelable(BUNDLE_SELECTED_NEWS, selectedNews);
        outState.putInt(BUNDLE_NEWS_ROW, news_row);
        super.onSaveInstanceState(outState);
    }

    public class NewsAsync extends AsyncTask<String, String, Void> {

        private Response response = null;

        /**
         * Shows the loading layout and hides the content until onPostExecute reverses both.
         */
        protected void onPreExecute() {
            ((LinearLayout) getView().findViewById(R.id.ll_loading)).setVisibility(LinearLayout.VISIBLE);
            ((ScrollView) getView().findViewById(R.id.scrollviewNewsDetail)).setVisibility(ScrollView.INVISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(String... urls) {
            // For row 15 this becomes "<news url>/15.json"; the execute argument plays no part in
            // the URL.
            String url = EventNewsManager.getNewsUrl(getActivity());
            url += "/" + news_row + ".json";

            Log.d(TAG, "doInBackground: " + url);

            OkHttpClient httpclient = new OkHttpClient();
            try {
                Request request = new Request.Builder().url(new URL(url)).build();

                response = httpclient.newCall(request).execute();
                // On a non-success status selectedNews keeps its previous value, so onPostExecute
                // shows the old news or, if there was none, the error.
                if (response.isSuccessful()) {

                    InputStreamReader reader = new InputStreamReader(response.body().byteStream());
                    // Gson reads the body stream straight into a News; the listener is called here
                    // on the worker thread, not the UI thread.
                    selectedNews = new Gson().fromJson(reader, News.class);
                    if (selectedNews != null)
                        listener.onListNewsRetrieved(selectedNews);
                } else {
                    Log.d(TAG, "Risposta server STATUS CODE: " + response.code());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(Void object) {
            ((LinearLayout) getView().findViewById(R.id.ll_loading)).setVisibility(LinearLayout.GONE);
            ((ScrollView) getView().findViewById(R.id.scrollviewNewsDetail)).setVisibility(ScrollView.VISIBLE);
            // With no news item, the user gets a network-error toast and the activity goes back.
            if (selectedNews != null) {
                updateView();
            } else {
                Log.d(TAG, "onPostExecute - selectedNews == null");
                Toast.makeText(getActivity(),
                        getString(R.string.net_err),
                        Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        }

    }
}
