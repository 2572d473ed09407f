/*
 * Lists the art pieces with a search box and a line showing collection progress. initViews binds
 * the views and attaches an ArtAdapter to the items list, and loadItems then fills that same list
 * with pieces 1 to 33. The progress text is read from stored preferences on load, and again
 * whenever the event bus delivers "UPDATE_ACHIEV", which ArtAdapter posts after a piece's
 * collected state is toggled. Typing in the search box filters the adapter and swaps the list for
 * an empty view when nothing matches.
 */
package galdafen.jalvelor.art;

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

public class ArtActivity extends BaseAdActivity
{
    private MaterialSearchView searchView;
    private RecyclerView artList;
    private ArtAdapter adapter;

    private TextView emptyView, achieveText;

    /**
     * This is the same list object the adapter holds, so filling it here reaches the adapter once
     * it is notified.
     */
    private ArrayList<ArtItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);
        initToolbar(R.id.toolbar);

        // enable top left back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.artList);

        // Order matters. initViews creates the adapter over the still-empty shared items
        // list and binds achieveText. loadItems then fills that list and notifies.
        initViews();
        loadItems();

        // Registered after achieveText is bound, because onReceiver writes to it.
        AppEvents.getInstance().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        AppEvents.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Do event chain break if search view is showing
        // Hide it instead of quitting activity
        if(searchView.isSearchOpen())
            searchView.closeSearch();

        else super.onBackPressed();
    }

    protected void initViews()
    {
        // Search view
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String newText) { filterItems(newText); return true; }
            @Override
            public boolean onQueryTextChange(String newText) { filterItems(newText); return false; }
        });
        searchView.setHintTextColor(Color.GRAY);

        // Empty view
        emptyView = ((TextView) findViewById(R.id.txt_empty));

        // Init list
        artList = (RecyclerView) findViewById(R.id.list_art);

        achieveText = ((TextView) findViewById(R.id.txt_achieve));

        adapter = new ArtAdapter(this, items);
        artList.setAdapter(adapter);
    }

    private void loadItems()
    {
        // Builds ids 1 through 33, and each ArtItem reads its text from the art data for its id.
        // The count matches the total used by CollectionProgress.
        for(int index = 1; index <= 33; ++index)
            items.add(new ArtItem(index));

        // Needed because the adapter was attached while the list was still empty.
        adapter.notifyDataSetChanged();

        updateAchievement();
    }

    /**
     * Any String posted on the bus arrives here, but only "UPDATE_ACHIEV" refreshes the progress
     * line.
     */
    @Subscribe
    public void onReceiver(String message)
    {
        if("UPDATE_ACHIEV".equals(message))
            updateAchievement();
    }

    private void updateAchievement()
    {
        // Reloads from preferences on each call rather than caching, so the text matches what the
        // adapter last saved.
        CollectionProgress tracker = AppPreferences.loadArtCollection(AnimalApplication.getInstance());
        achieveText.setText(tracker.getProgressText());
    }

    /**
     * An empty query brings back the full list, so the list view returns and the empty view hides.
     */
    private void filterItems(String query)
    {
        if(adapter != null)
        {
            adapter.filter(query);

            boolean isEmpty = adapter.getItemCount() == 0;

            artList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
