/*
 * Hosts a FishFragment and drives it from two inputs: tabs built from AnimalUtils.monthTabs set
 * the month filter, and a MaterialSearchView sets the search text. onCreate lays out the screen,
 * then initViews wires the search view, adds the tabs and commits the fragment. That order means
 * searchView already exists when onCreateOptionsMenu attaches the search menu item to it. Pressing
 * back first closes an open search before leaving the screen.
 */
package galdafen.jalvelor.collector.fish;

import android.support.v4.app.FragmentTransaction;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.Logger;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class FishActivity extends BaseAdActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private MaterialSearchView searchView;
    private FishFragment fishFragment;

    private void applyThemeColor() {
        if (tabLayout != null) {
            // The tab strip takes the widget color from the materialdialogs theme singleton.
            tabLayout.setBackgroundColor(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        }
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        Logger.info("FishActivity", "onTabSelected:" + tab.getText() + ":" + tab.getPosition());
        if (fishFragment != null) {
            String tabString = tab.getText().toString();
            // The "all" tab maps to an empty filter, which keeps every fish; any other tab has the
            // month string removed, so a label made of a number followed by that string yields
            // just the number.
            String monthFilter = tabString.equals(getString(R.string.all)) ? "" : tabString.replace(getString(R.string.month), "");
            fishFragment.setMonthFilter(monthFilter);
        }
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }

    protected void initViews() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // If the fragment's adapter does not exist yet, applySearchFilter only stores the
                // text.
                fishFragment.applySearchFilter(query);
                // Returning true marks the submit as handled, while onQueryTextChange returns
                // false.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                fishFragment.applySearchFilter(newText);
                return false;
            }
        });
        searchView.setHintTextColor(Color.GRAY);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (String month : AnimalUtils.monthTabs) {
            tabLayout.addTab(tabLayout.newTab().setText(month));
        }
        // The listener is added after the tabs, so selections made while the tabs are being added
        // never reach onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        fishFragment = new FishFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fishFragment);
        // Because commit is asynchronous, fishFragment is not yet attached when initViews returns.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish);
        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.collector_fish);
        initViews();
        applyThemeColor();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addOnTabSelectedListener in initViews.
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, but the item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
