package app.jalvelor.screenshot;

import a.b.g.a.i;
import a.b.g.a.n;
import a.b.g.a.r;

import android.os.Bundle;
import android.util.SparseArray;

public class ScreenShotPagerAdapter extends r {

	/**
	 * Caches one fragment per position, so c returns the same instance on every call for that
	 * position.
	 */
	private SparseArray<i> fragments = new SparseArray<>();

	public ScreenShotPagerAdapter(n fm) {
		super(fm);
	}

	@Override
	public int a() {
		// Must match the five text cases in ScreenShotInfoFragment.
		return 5 ;
	}

	@Override
	public i c(int position) {
		i fragment = fragments.get(position);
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
