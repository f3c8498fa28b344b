package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.log.Log;

public class WebExternalFragment extends Fragment {
	
	private static final String TAG = "WebExternalFragment";
	
	private WebView webView;
	private String url;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.web_external_fragment,
				 container, false);
		
		webView = (WebView)view.findViewById(R.id.web_view);
		
		setWebView();
		
		return view;
	}
	
	
	/**
	 * Carica nel WebView la pagina indicata.
	 * 
	 * @param url  l'indirizzo web da caricare
	 */
	public void loadURL(String url) {
		Log.d(TAG, "LoadURL - url: " + url);
		this.url = url;
		webView.loadUrl(this.url);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// Settaggio del javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// Affinché un link o un reindirizzamento all'interno del browser
		// non si apra con il browser di sistema.
		webView.setWebViewClient(new WebViewClient() {
			
			/**
			 * Ogni link viene aperto in una nuova Activity di tipo WebExternalActivity.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				startExternalWebActivity(url);
				return true;	
			}
			
			
			/**
			 * Evento eseguito quando la pagina web ha terminato
			 * il caricamento.
			 * Viene quindi nascosto il layout di caricamento.
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				// La vista del fragment potrebbe essere già stata distrutta.
				if(getView() != null && getView().findViewById(R.id.loading_layout) != null) {
					getView().findViewById(R.id.loading_layout).setVisibility(View.GONE);
					view.clearCache(true);
			    	view.clearHistory();
				}
			}
		});
	}
	
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		
		// Interrompe il caricamento della webView.
		webView.stopLoading();
	}
	
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		
		webView.stopLoading();
	}
	
	
	/**
	 * Invocato da shouldOverrideUrlLoading(), questo metodo si occupa di far partire
	 * una nuova WebExternalActivity. Passa l'url per poter far caricare la pagina
	 * web.
	 * 
	 * @param url  la pagina web da voler caricare.
	 */
	protected void startExternalWebActivity(String url) {
		Intent intent = new Intent(getActivity(), WebExternalActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

}
