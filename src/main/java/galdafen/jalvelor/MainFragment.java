/*
 * Hosts a town fragment and a wish fragment inside a scrollable layout, and lets the owner reload
 * both or reach the scroll view. onCreateView inflates the ScreenshottableScrollView,
 * onActivityCreated then places new children in content_town and content_wish, and refresh
 * forwards to both.
 */
package galdafen.jalvelor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.jalvelor.common.ScreenshottableScrollView;
import galdafen.jalvelor.townhome.TownFragment;
import galdafen.jalvelor.wish.WishFragment;

public class MainFragment extends Fragment {

  private TownFragment townFragment;
  private WishFragment wishFragment;
  private ScreenshottableScrollView scrollView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Opts this fragment into options menu callbacks.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    scrollView = (ScreenshottableScrollView) inflater.inflate(
        R.layout.fragment_main, container, false);
    return scrollView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Children are created only once the layout holding content_town and content_wish exists.
    // They replace any children restored with a rebuilt activity, so refresh reaches the shown ones.
    townFragment = new TownFragment();
    wishFragment = new WishFragment();
    FragmentTransaction tx = getFragmentManager().beginTransaction();
    tx.replace(R.id.content_town,townFragment);
    tx.commit();
    // Each child goes in its own transaction; commit only schedules the change, so the children
    // attach after this method returns.
    tx = getFragmentManager().beginTransaction();
    tx.replace(R.id.content_wish,wishFragment);
    tx.commit();
  }

  /**
   * Calls reloadTownInfo on both children; before onActivityCreated the fields are null and this
   * throws.
   */
  public void refresh(){
    townFragment.reloadTownInfo();
    wishFragment.reloadTownInfo();
  }

  /**
   * Null until onCreateView has run.
   */
  public ScreenshottableScrollView getScrollView(){
    return scrollView;
  }
}
