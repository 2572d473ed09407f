/*
 * Hosts a two-tab list screen with a search bar. initViews builds the search view, adds two tabs
 * and commits a CoffeeFragment into R.id.content; the activity then passes tab positions and typed
 * queries on to that fragment. Tab position 0 selects the first list and 1 selects the second, and
 * the fragment decides what to show for each. The search view is bound to its toolbar menu item
 * only once the options menu is created, and a back press closes an open search before it leaves
 * the screen.
 */
package app.jalvelor.coffee;

import android.support.v4.app.FragmentTransaction;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class CoffeeActivity extends BaseAdActivity implements TabLayout.OnTabSelectedListener {

    private CoffeeFragment fragment;

    private MaterialSearchView searchView;

    private TabLayout tabLayout;

    /**
     * Paints the tab strip in the theme's widget color. The null check keeps this harmless if it
     * is called before initViews has found the tabs.
     */
    private void tintTabs() {
        if (tabLayout != null)
            tabLayout.setBackgroundColor(ThemeSingleton.get().widgetColor);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.info("CoffeeActivity", "onTabSelected:" + tab.getText() + ":" + tab.getPosition());
        // The fragment field is set in initViews, and the fragment itself ignores the call until
        // its adapter exists.
        if (fragment != null)
            fragment.setCategory(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    protected void initViews() {

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // Both callbacks pass every change to the fragment, so the list narrows while the user
        // types. The return values report which of the two events this listener handled.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String filter) {
                fragment.filter(filter);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String filter) {
                fragment.filter(filter);
                return true;
            }
        });
        searchView.setHintTextColor(Color.GRAY);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        TabLayout.Tab animal = tabLayout.newTab();
        animal.setText(R.string.animalList);
        tabLayout.addTab(animal);
        TabLayout.Tab npc = tabLayout.newTab();
        npc.setText(R.string.npcList);
        tabLayout.addTab(npc);

        // Registered after both tabs are added, so selecting the first tab while they are added
        // does not reach onTabSelected.
        tabLayout.addOnTabSelectedListener(this);

        fragment = new CoffeeFragment();
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.content, fragment);
        // commit is asynchronous, so the fragment's views and adapter may not exist yet when this
        // returns. The fragment's filter and setCategory guard on the adapter for that reason.
        mFragmentTransaction.commit();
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
        // setContentView must come before initToolbar and initViews, which look up views in this
        // layout. tintTabs runs last because tabLayout is assigned in initViews.
        setContentView(R.layout.activity_coffee);
        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.coffee);
        initViews();
        tintTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is assigned in onCreate, which runs before the options menu is created, so it
        // is non-null here.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the tab listener list and from the shared AppEvents instance
        // when the screen is destroyed.
        tabLayout.removeOnTabSelectedListener(this);
        AppEvents.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate arrives here as android.R.id.home and simply finishes
        // the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
