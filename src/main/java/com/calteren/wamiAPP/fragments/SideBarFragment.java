/*
 * Shows the top-level menu entries as a list and turns a tap on an entry into an activity launch.
 * load() fetches the root-level ItemChildren on a background thread, drops those whose group is 1,
 * and hands the rest to a SideBarCustomAdapter built with the application's root URL.
 * onListItemClick sends non-leaf entries to OfflineNavigationActivity with a one-element route.
 * Leaf entries go through selectAction, which picks a target activity from the entry's description
 * tag. load() must be called after the view exists, because onPostExecute sets the adapter on
 * getListView().
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.PromotionsGridActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.adapter.SideBarCustomAdapter;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import settings.General;

public class SideBarFragment extends ListFragment {
	
	private static final String TAG = "SideBarFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sidebar_fragment, container, false);
		return view;
		
	}
	
	@SuppressLint("NewApi")
	public void load() {
		
		AsyncTask<Void, Void, ArrayList<ItemChildren>> asyncTask = new AsyncTask<Void, Void, ArrayList<ItemChildren>>() {
			
			@Override
			protected ArrayList<ItemChildren> doInBackground(Void... params) {
				// Runs off the main thread. The cast assumes getChildren returns an ArrayList,
				// since the list is changed in place below.
				ArrayList<ItemChildren> listIc = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), ItemChildren.NO_PARENT_ID);
				// Walks from the last index down so that removing an element does not shift
				// indices still to be visited. For example, with size 3 and entries 2 and 1 in
				// group 1, index 2 and then index 1 are removed and index 0 is still checked.
				int i = listIc.size() - 1;
				for (; i >= 0; i--) {
					if (listIc.get(i).getGroup() == 1) {
						listIc.remove(i);
					}
				}
				return listIc;
			}
			
			@Override
			protected void onPostExecute(ArrayList<ItemChildren> listIc) {
				// Runs on the main thread, so touching the list view is allowed here. Each load()
				// call replaces the adapter.
				getListView().setAdapter(
						new SideBarCustomAdapter(getActivity(),
								R.layout.sidebar_menu_item, listIc,
								((General) getActivity().getApplication()).getRootURL()));
			}
			
		};
		
		// From API 11 on, executeOnExecutor with the thread pool lets this task run in parallel
		// with other AsyncTasks instead of on the default serial executor. Older versions only
		// have execute().
		if (Build.VERSION.SDK_INT >= 11)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else asyncTask.execute();
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Utilities.performHapticFeedBack(getActivity(), v);
		// The item comes from the adapter, so it is the filtered ItemChildren shown at that row.
		ItemChildren ic = (ItemChildren) getListView().getItemAtPosition(position);
		if (ic.isLeaf()) {
			selectAction(ic);
		} else {
			showNext(ic);
		}
	}
	
	protected void showNext(ItemChildren ic) {
		Intent navigation = new Intent(getActivity(), OfflineNavigationActivity.class);
		
		// The route starts with just the tapped entry's id and travels under the "route" key,
		// which the receiving activity must read under the same name.
		ArrayList<Integer> route = new ArrayList<Integer>();
		route.add(ic.getId());
		navigation.putExtra("route", route);
		
		startActivity(navigation);
		// Called right after startActivity so the slide animation applies to this transition. Each
		// launcher below repeats the same pair of calls.
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
		
	}
	
	protected void selectAction(ItemChildren itemChildren) {
		Log.d(TAG, itemChildren.toString());
		// The description doubles as a routing tag. An exact, case-sensitive match with one of the
		// bracketed strings picks a dedicated screen, and anything else falls back to WebActivity.
		String subtitle = itemChildren.getDescription();
		
		if (subtitle.equals("[amerigo]")) {
			startHomeActivity(itemChildren);
		} else if (subtitle.equals("[events]")) {
			startEventsActivity(itemChildren);
		} else if (subtitle.equals("[news]")) {
			startNewsActivity(itemChildren);
		} else if (subtitle.equals("[browser]")) {
			startWebExternalActivity(itemChildren);
		} else if (subtitle.equals("[promotions]")) {
			startPromotionsActivity(itemChildren);
		} else {
			startWebActivity(itemChildren);
		}
	}
	
	protected void startHomeActivity(ItemChildren itemChildren) {
		Intent home = new Intent(getActivity(), ((General) getActivity().getApplication()).getHomeClass());
		// CLEAR_TOP with SINGLE_TOP returns to an existing home instance in the task. It finishes
		// the activities above that instance and delivers the intent to it rather than creating a
		// new one.
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startEventsActivity(ItemChildren itemChildren) {
		Intent eventi = new Intent(getActivity(), EventActivity.class);
		eventi.putExtra("itemChildren", itemChildren);
		startActivity(eventi);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	public void startPromotionsActivity(ItemChildren ic) {
		Intent promotionIntent = new Intent(getActivity(), PromotionsGridActivity.class);
		// Only title and color are passed here, not the whole entry as the other launchers do.
		promotionIntent.putExtra("title", ic.getTitle());
		promotionIntent.putExtra("color", ic.getColor());
		startActivity(promotionIntent);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startNewsActivity(ItemChildren itemChildren) {
		Intent news = new Intent(getActivity(), NewsActivity.class);
		news.putExtra("itemChildren", itemChildren);
		startActivity(news);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startWebActivity(ItemChildren itemChildren) {
		Intent web = new Intent(getActivity(), WebActivity.class);
		web.putExtra("itemChildren", itemChildren);
		startActivity(web);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void startWebExternalActivity(ItemChildren itemChildren) {
		Intent web = new Intent(getActivity(), WebExternalActivity.class);
		web.putExtra("title", itemChildren.getTitle());
		String sito = itemChildren.getExtraFields().getSitoWeb();
		if (!sito.contains("http")) {
			sito = "http://" + sito;
		}
		
		web.putExtra("url", sito);
		getActivity().startActivity(web);
		getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
}
