package jalvelor.collector.sea;

import a.b.g.a.t;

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

/**
 * Hosts one SeaFragment and passes it the search text and the month of the selected tab.
 */
public class SeaActivity extends BaseAdActivity implements TabLayout.c_2{

    private MaterialSearchView searchView;
    private SeaFragment fragment;
    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sea);

        initToolbar(R.id.toolbar);


        g().d(true);
        g().e(true);

        setTitle(R.string.collector_sea);

        // loadAdMobBanner creates the search view, the tabs and the fragment. It must run before
        // loadKakaoBanner, which colors tabLayout and does nothing while tabLayout is null.
        loadAdMobBanner();
        loadKakaoBanner();
    }

    private void loadKakaoBanner() {
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(com.afollestad.materialdialogs.internal.d_2.a().g);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabLayout.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is assigned in loadAdMobBanner during onCreate, so the menu cannot be built
        // before that runs.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (searchView.c())
            searchView.a();
        else
            super.onBackPressed();
    }

    protected void loadAdMobBanner() {
        searchView = (MaterialSearchView)findViewById(R.id.search_view);
        // Both callbacks pass the text straight to the fragment and differ only in the value they
        // return.
        searchView.setOnQueryTextListener(new MaterialSearchView.h() {
            @Override
            public boolean a(String s) {
                fragment.setSearchQuery(s);
                return true;
            }

            @Override
            public boolean b(String s) {
                fragment.setSearchQuery(s);
                return false;
            }
        });
        searchView.setHintTextColor(Color.GRAY);

        tabLayout = (TabLayout)findViewById(R.id.tabs);

        // One tab is added per entry in AnimalUtils.tabNames, in that order, and c() turns the
        // tab's text back into a month filter.
        for (String tabName : AnimalUtils.tabNames) {
            tabLayout.a(tabLayout.a().b(tabName));
        }
        tabLayout.a(this);


        fragment = new SeaFragment();
        t transaction = getSupportFragmentManager().a();
        transaction.a(R.id.content, fragment);
        transaction.b();
    }

    @Override
    public void a(TabLayout.f tab) {

    }

    @Override
    public void b(TabLayout.f tab) {

    }

    @Override
    public void c(TabLayout.f tab) {
        Logger.info("SeaActivity", "onTabSelected:" + tab.f() + ":" + tab.d());
        if (fragment != null) {
            // The "all" tab clears the month filter. Any other tab has the month suffix dropped,
            // so a label of 5 followed by that suffix filters by "5".
            String month = tab.f().toString();
            if (month.equals(getString(R.string.all))) {
                month = "";
            } else {
                month = month.replace(getString(R.string.month), "");
            }

            fragment.setMonthFilter(month);
        }
    }
}
