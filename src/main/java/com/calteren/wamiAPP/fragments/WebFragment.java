/*
 * Shows an HTML page taken from the ItemChildren parcelable that the host activity's intent
 * carries under the extra "itemChildren". onCreateView reads the item and its content, inflates
 * the layout and hands the WebView to setWebView. setWebView sets the WebView's settings, then has
 * setWebPageContent rewrite the markup held in the webPage field before loading it as text/html.
 * onDetach blanks the WebView and drops the reference.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import java.io.IOException;

public class WebFragment extends Fragment {
	
	private static final String TAG = "WebFragment";
	
	protected WebView webView;
	protected String webPage;
	
	// Riceve gli argomenti dall'activity
    private ItemChildren ic;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//Recupero l'intent dall'Activity (stesso concetto del bundle)
        ic = (ItemChildren)getActivity().getIntent().getParcelableExtra("itemChildren");
        // The intent must carry the "itemChildren" extra, because getParcelableExtra returns null
        // when it is absent and this call would then throw.
        webPage = ic.getContent();
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.web_ui, null);
		webView = (WebView)root.findViewById(R.id.storage_web_view);

		setWebView(webView);
		
		return root;
	}
	
	
	private void setWebView(WebView view) {
		WebSettings webSet = view.getSettings();
		webSet.setAllowFileAccess(true);
		webSet.setBuiltInZoomControls(false);
		
		setJS(webSet);
		webSet.setDefaultTextEncodingName("UTF-8");
		
		// Rewrites the webPage field in place, so the load below sees the rewritten markup.
		setWebPageContent(this.webPage, webView);
			
		// The base URL is null, so links are not resolved against any page, while the prefixes
		// inserted above are absolute.
		view.loadDataWithBaseURL(null, this.webPage, "text/html", "UTF-8", null);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setJS(WebSettings webSet) {
		webSet.setJavaScriptEnabled(true);
	}
	
	
	protected void setWebPageContent(String page, WebView view) {
		
		String appName = this.getString(R.string.app_name).replace(" ", "_");
		// Se l'immagine è presente negli asset, i percorsi '../system/' puntano agli asset;
		// altrimenti i percorsi '../system/' oppure 'original/' vengono rimandati
		// alla cartella dei file dell'app.
		if (ic.hasImage()) {
			AssetManager am= getActivity().getAssets();
			AssetFileDescriptor afd = null;
			try {
				// If openFd succeeds, the image is present under assets/original/. If it fails,
				// the exception is printed, afd stays null and the files-directory branch is
				// taken.
				afd = am.openFd("original/"+ic.getImage());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (afd != null) {
				this.webPage = this.webPage.replace("../system/", "file:///android_asset/");
			}
			else {
				// Only one prefix is rewritten here: when '../system/' is present, any 'original/'
				// paths are left unchanged.
				if (this.webPage.contains("../system/")) {
					this.webPage = this.webPage.replace("../system/", "content://"+appName+"/"+
							getActivity().getFilesDir().getAbsolutePath() + "/");
				} else if (this.webPage.contains("original/")) {
					this.webPage = this.webPage.replace("original/", "content://"+appName+"/"+
							getActivity().getFilesDir().getAbsolutePath() + "/original/");
				}
			}	 
		}
		else {
			if (this.webPage.contains("../system/")) {
				this.webPage = this.webPage.replace("../system/", "content://"+appName+"/"+
						getActivity().getFilesDir().getAbsolutePath() + "/");
			} else if (this.webPage.contains("original/")) {
				this.webPage = this.webPage.replace("original/", "content://"+appName+"/"+
						getActivity().getFilesDir().getAbsolutePath() + "/original/");
			}
		}
		Log.d("webpage risultante",this.webPage);
		
		// I file di stile vengono rimandati alla cartella dei file dell'app.
		this.webPage = this.webPage.replace("../stylesheets/",
								"content://"+appName+"/"+getActivity().getFilesDir().getAbsolutePath()+
								"/stylesheets/");
		
		
		// Imposta font-size e line-height in base alle dimensioni definite nelle risorse.
		int fontSize = getResources().getDimensionPixelSize(R.dimen.font_size);
		Log.d(TAG, "font-size: " + fontSize);
		int lineHeight = getResources().getDimensionPixelSize(R.dimen.line_height);
		Log.d(TAG, "line-height: " + lineHeight);
		// The style goes just before </head>, so a page without </head> gets none. For example,
		// font_size 16px and line_height 24px give p font-size 16px, line-height 24px and body
		// margin-bottom 24px.
		this.webPage = this.webPage.replace("</head>",
						"<style type='text/css'>"+
						" p{ font-size: "+fontSize+"px; line-height: "+lineHeight+"px; }" +
						" body{ margin-bottom: "+lineHeight+"px;}"+
						" iframe{ min-height: 500px; }"+
						"</style>"+
						"</head>");
	}
	
	
	@Override
    public void onDetach() {
		// Loads an empty URL into the WebView, then drops the reference so the fragment no longer
		// holds it.
		webView.loadUrl("");
		this.webView = null;
        super.onDetach();
    }
}
