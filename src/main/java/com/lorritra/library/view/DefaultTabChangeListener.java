/*
 * Switches tab content between fragments. On each tab change it detaches every fragment registered
 * under a map key, then shows the fragment mapped to the new tab id. The first time, that fragment
 * is added to the tab host's content container with the tab id as its tag; later it is reattached.
 * All of this runs in one transaction.
 */
package com.lorritra.library.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import java.util.Map;

public class DefaultTabChangeListener implements TabHost.OnTabChangeListener {
	
	private FragmentManager fm;
	
	private Map<String, Fragment> fragmentMap;
	
	public DefaultTabChangeListener(FragmentManager fm, Map<String, Fragment> fragmentMap) {
		this.fm = fm;
		this.fragmentMap = fragmentMap;
	}

	@Override
	public void onTabChanged(String tabId) {
		Fragment df = getFragment(tabId);
		// A tab id with no mapped fragment leaves the current content as it is.
		if (df == null) {
			return;
		}

		FragmentTransaction ft = fm.beginTransaction();
		for (String tag : fragmentMap.keySet()) {
			Fragment fragment = fm.findFragmentByTag(tag);
			if (fragment != null) {
				ft.detach(fragment);
			}
		}
		Fragment f = fm.findFragmentByTag(tabId);
		if (f == null) {
			ft.add(android.R.id.tabcontent, df, tabId);
		} else {
			ft.attach(f);
		}
		ft.commit();
	}

	public Fragment getFragment(String tabId) {
		return fragmentMap.get(tabId);
	}
}
