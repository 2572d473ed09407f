/*
 * Supplies the pages of the screenshot guide to a FragmentPagerAdapter. Each page is a
 * ScreenShotInfoFragment whose "position" argument is its zero-based index, and the fragment turns
 * that into page 1 to 5.
 */
package app.jalvelor.screenshot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.util.SparseArray;

public class ScreenShotPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Caches one fragment per position, so getItem returns the same instance on every call for that
	 * position.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<>();

	public ScreenShotPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		// Five pages, one for each case the fragment maps to a text resource.
		return 5 ;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			fragment = new ScreenShotInfoFragment();
			fragment.setArguments(bundle);
			fragments.put(position, fragment);
		}
		return fragment;
	}

}
