/*
 * Hosts a searchable, month-tabbed list screen. initViews builds the search view, adds one tab per
 * label in AnimalUtils.monthTabs, and commits a BugsFragment into R.id.content. Tab selections are
 * turned into a month filter string and typed queries into a search filter, and both are passed on
 * to that fragment. The search view is bound to its menu item when the options menu is created,
 * and a back press closes an open search before leaving.
 */
package app.jalvelor.collector.bugs;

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

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class BugsActivity extends BaseAdActivity implements TabLayout.OnTabSelectedListener {

    private MaterialSearchView searchView;
    private TabLayout tabLayout;
    private BugsFragment fragment;

    private void tintTabs() {
        if (tabLayout != null)
            tabLayout.setBackgroundColor(ThemeSingleton.get().widgetColor);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.info("BugsActivity", "onTabSelected:" + tab.getText() + ":" + tab.getPosition());
        // The fragment field is assigned in initViews.
        if (fragment != null) {
            // Example: a tab labelled "5" plus the month suffix becomes "5", since replace removes
            // every occurrence of the suffix. The tab matching R.string.all becomes the empty
            // string.
            String month = tab.getText().toString();
            if (!month.equals(getString(R.string.all))) {
                month = month.replace(getString(R.string.month), "");
            } else {
                month = "";
            }
            fragment.setMonthFilter(month);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    protected void initViews() {

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // Each keystroke and each submit forwards the text to applySearchFilter. The return values
        // report which of the two events this listener handled.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String filter) {
                fragment.applySearchFilter(filter);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String filter) {
                fragment.applySearchFilter(filter);
                return true;
            }
        });
        searchView.setHintTextColor(Color.GRAY);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs follow the order of AnimalUtils.monthTabs, and their labels are what onTabSelected
        // parses.
        for (String monthLabel : AnimalUtils.monthTabs) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(monthLabel);
            tabLayout.addTab(tab);
        }
        // Added after the tabs, so the automatic selection of the first tab during addTab does not
        // call onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        fragment = new BugsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        // commit is asynchronous, so the fragment's content may not be ready when the first tab
        // events arrive.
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
        // The layout comes first so initToolbar and initViews can find their views. tintTabs runs
        // last because tabLayout is set in initViews.
        setContentView(R.layout.activity_bugs);
        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.collector_bugs);
        initViews();
        tintTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // searchView was set in onCreate, which runs before the menu is created.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the tab listener so the destroyed activity is no longer called.
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
