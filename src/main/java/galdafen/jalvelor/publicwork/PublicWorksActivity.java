/*
 * Lists public works with a search bar and a progress line for the collection. onCreate calls
 * initViews to find the views and connect search input to applyFilter. loadPublicWorks then copies
 * the works from the application into a local list, builds the adapter and fills the progress
 * text, and onCreate finally registers the activity with the event bus. Taps in the adapter post
 * UPDATE_ACHIEV, which onReceiver turns into a fresh progress read, and onDestroy unregisters from
 * the bus.
 */
package galdafen.jalvelor.publicwork;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.events.AppEvents;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

public class PublicWorksActivity extends BaseAdActivity {

    private TextView achievText;
    private TextView emptyText;
    private RecyclerView publicWorksList;
    private MaterialSearchView searchView;
    private PublicWorkAdapter adapter;
    /**
     * Filled by loadPublicWorks and handed to the adapter, which keeps this same list instance.
     */
    private ArrayList<PublicWork> publicWorks = new ArrayList<>();

    private void applyFilter(String query) {
        // Search callbacks that arrive while no adapter exists are ignored.
        if (adapter != null) {
            adapter.filter(query);
            // Counted after filtering, so the empty message follows the current query; an empty
            // query counts every item.
            boolean isEmpty = adapter.getItemCount() == 0;

            publicWorksList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    private void loadPublicWorks() {
        // Appends each work from the application to the local list.
        for (PublicWork publicWork : AnimalApplication.getInstance().getPublicWorks()) {
            publicWorks.add(publicWork);
        }

        adapter = new PublicWorkAdapter(this, publicWorks);
        publicWorksList.setAdapter(adapter);

        // Load achievement.
        updateAchievement();
    }

    private void updateAchievement() {
        AnimalApplication app = AnimalApplication.getInstance();
        // Reads the saved collection on each call, so the text reflects the latest toggle.
        CollectionProgress progress = AppPreferences.loadPublicWorkCollection(app);
        achievText.setText(progress.getProgressText());
    }

    /**
     * Binds the search view and the list views. This must run before loadPublicWorks and before
     * the options menu is created, because both use these fields.
     */
    protected void initViews() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applyFilter(query);
                // Submitting a query and each text change both run the same filter.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applyFilter(newText);
                return false;
            }
        });
        searchView.setHintTextColor(Color.GRAY);

        publicWorksList = (RecyclerView) findViewById(R.id.list_public_works);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        achievText = (TextView) findViewById(R.id.txt_achieve);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first and leaves the activity only when no search is open.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_works);
        initToolbar(R.id.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.public_works);
        initViews();
        loadPublicWorks();
        // Registered after the views exist, because onReceiver writes to achievText.
        AppEvents.getInstance().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Uses the searchView bound in initViews, which onCreate has already run.
        searchView.setMenuItem(searchItem);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEvents.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called through the event bus for posted strings; only UPDATE_ACHIEV changes anything.
     */
    @Subscribe
    public void onReceiver(String event) {
        if ("UPDATE_ACHIEV".equals(event))
            updateAchievement();
    }

}
