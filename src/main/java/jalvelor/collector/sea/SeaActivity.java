/*
 * Hosts a SeaFragment under a search bar and a row of month tabs, and forwards both into the
 * fragment's filters. Every search text change or submit goes to SeaFragment.setSearchQuery. Each
 * tab selection becomes a month string passed to SeaFragment.setMonthFilter, where an empty string
 * means no month filter. The search view, the tabs and the fragment are all set up during
 * onCreate, and the back, menu and tab callbacks rely on those fields being set.
 */
package jalvelor.collector.sea;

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

public class SeaActivity extends BaseAdActivity implements TabLayout.OnTabSelectedListener{

    private MaterialSearchView searchView;
    private SeaFragment fragment;
    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sea);

        initToolbar(R.id.toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.collector_sea);

        // initViews creates the search view, the tabs and the fragment. It must run before
        // tintTabs, which colors tabLayout and does nothing while tabLayout is null.
        initViews();
        tintTabs();
    }

    private void tintTabs() {
        if (tabLayout != null) {
            // Uses the widget color from the material-dialogs theme singleton as the tab bar
            // background.
            tabLayout.setBackgroundColor(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener that initViews attached to the tabs during onCreate.
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is assigned in initViews during onCreate, so the menu cannot be built
        // before that runs.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first, so a second back press is needed to leave the screen.
        if (searchView.isSearchOpen())
            searchView.closeSearch();
        else
            super.onBackPressed();
    }

    protected void initViews() {
        searchView = (MaterialSearchView)findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and each text change both re-filter the fragment; onQueryTextSubmit
                // reports the event as handled and onQueryTextChange does not.
                fragment.setSearchQuery(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                fragment.setSearchQuery(s);
                return false;
            }
        });
        searchView.setHintTextColor(Color.GRAY);

        tabLayout = (TabLayout)findViewById(R.id.tabs);

        // One tab is added per entry in AnimalUtils.monthTabs, in that order, and onTabSelected turns the
        // tab's text back into a month filter.
        for (String tabName : AnimalUtils.monthTabs) {
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }
        tabLayout.addOnTabSelectedListener(this);


        // The transaction is committed asynchronously, so a search callback can reach the fragment
        // before its adapter exists; SeaFragment.setSearchQuery then only stores the text for
        // later.
        fragment = new SeaFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.info("SeaActivity", "onTabSelected:" + tab.getText() + ":" + tab.getPosition());
        // The All tab maps to an empty month, which filterByMonth treats as no filter. Any other
        // tab has every occurrence of the R.string.month text removed, and the rest becomes the
        // month; if a tab's text is 5 followed by that text, the filter becomes 5.
        if (fragment != null) {
            String month = tab.getText().toString();
            if (month.equals(getString(R.string.all))) {
                month = "";
            } else {
                month = month.replace(getString(R.string.month), "");
            }

            fragment.setMonthFilter(month);
        }
    }
}
